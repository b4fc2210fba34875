package com.misator.ame.vmadapter.itfc.model;

/**
 * Status of the install of a software package on a VM; the names are stored in softwareinstallinfo.
 */
public enum InstallStatus {
    INSTALLING,
    SUCCESS,
    FAILED
}
