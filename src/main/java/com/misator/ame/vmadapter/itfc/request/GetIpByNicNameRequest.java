package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.common.request.Request;

import java.util.List;

/**
 * Request for the IP of a named NIC of a VM of a stack.
 */
public class GetIpByNicNameRequest extends VmRequest {

    private static final long serialVersionUID = 2427013607930625140L;

    private String nicName;

    private List<String> listVms;

    public GetIpByNicNameRequest() {
    }

    /**
     * @param request the user who calls
     * @param stackID the stack ID
     * @param nicName the NIC name
     * @param listVms the VM to look in
     */
    public GetIpByNicNameRequest(Request request, String stackID, String nicName, List<String> listVms) {
        super(stackID, request.getUserID(), request.getUserRole());
        this.nicName = nicName;
        this.listVms = listVms;
    }

    public String getNicName() {
        return nicName;
    }

    public void setNicName(String nicName) {
        this.nicName = nicName;
    }

    public List<String> getListVms() {
        return listVms;
    }

    public void setListVms(List<String> listVms) {
        this.listVms = listVms;
    }

    @Override
    public String toString() {
        return "GetIpByNicNameRequest [nicName=" + nicName + ", listVms=" + listVms + ", " + super.toString() + "]";
    }
}
