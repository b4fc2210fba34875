package com.misator.ame.installing.itfc.model;

/**
 * Status of a software package on a node; the names are stored in the install table.
 */
public enum SoftwareStatus {
    NOTINSTALL,
    UPLOADING,
    UPLOADSUCCESS,
    UPLOADFAILED,
    INSTALLING,
    INSTALLSUCCESS,
    INSTALLFAILED,
    UNINSTALLING,
    UNINSTALLSUCCESS,
    CMDEXECUTING
}
