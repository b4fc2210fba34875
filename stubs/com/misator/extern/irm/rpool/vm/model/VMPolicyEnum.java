// Stand-in for the infrastructure resource manager (another server): the policy a VM is applied for
// or removed under.
package com.misator.extern.irm.rpool.vm.model;

/**
 * The policy a VM is applied for or removed under.
 */
public enum VMPolicyEnum
{
    ManageOne
}
