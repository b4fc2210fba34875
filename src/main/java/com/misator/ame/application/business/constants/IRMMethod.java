/*
 * Lists the VM operation names supported by IRM: create, modify, start, stop, reboot and removal
 * of VMs, ISO handling, task queries and template discovery.
 */
package com.misator.ame.application.business.constants;

/**
 * IRM的vmAPI的支持列表
 */
public enum IRMMethod {
    REMOVEAPP,
    ATTACHISO,
    DETTACHISO,
    CREATEVM,
    DESCRIBEVMINFO,
    REMOVEVM,
    MODIFYVM,
    REBOOTVM,

    STOPVM,GETRESOURCECLUSTERSINUSER,STARTVM,

    REPAIRVMOS,
    QUERYVMISO,
    QUERYREPAIRTASK,
    QUERYTASK,
    GETEXTERNALWORK,
    GETVNC,
    DISCOVERVMTEMPLATE,
    DESCRIBEVMLISTINFO
}
