package com.misator.ame.vlb.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to a check whether a VM is binding or unbinding load balancers.
 */
public class QueryVMBindingVLBResp extends Response {

    private static final long serialVersionUID = -6777467554372792428L;

    private boolean binding;

    public QueryVMBindingVLBResp() {
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    @Override
    public String toString() {
        return "QueryVMBindingVLBResp [binding=" + binding + ", " + super.toString() + "]";
    }
}
