package com.misator.ame.common.constants;

/**
 * Kinds of deployment progress (percent) that are tracked.
 */
public enum PercentType
{
    /**
     * a whole stack
     */
    PERCENT_STACK,

    /**
     * applying for a VM
     */
    PERCENT_VM_APPLY,

    /**
     * preparing a VM for installing
     */
    PERCENT_PRE_INSTALL,

    /**
     * running a command on a VM
     */
    PERCENT_CMD_EXCUTE,

    /**
     * installing a software package
     */
    PERCENT_SOFTWARE_INSTALL
}
