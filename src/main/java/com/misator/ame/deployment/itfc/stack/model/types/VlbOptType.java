package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Operation on the binding of a VM to a virtual load balancer listener.
 */
public enum VlbOptType {
    BIND,
    UNBIND
}
