// Stand-in for the infrastructure resource manager (another server): the state of the PVM of a VPC.
package com.misator.extern.irm.rpool.pvm.model.enums;

/**
 * The state of the PVM (the command runner) of a VPC.
 */
public enum PVMStateEnum
{
    SUCCESS
}
