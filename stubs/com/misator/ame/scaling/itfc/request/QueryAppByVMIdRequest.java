// Stand-in for the scaling service (another server): asks which applications' groups hold some VMs.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

import java.util.List;

/**
 * The VMs whose applications are wanted.
 */
public class QueryAppByVMIdRequest extends Request {
    private static final long serialVersionUID = 4185990606242004456L;

    private List<String> vmIdList;

    public QueryAppByVMIdRequest() {
    }

    public QueryAppByVMIdRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public List<String> getVmIdList() {
        return vmIdList;
    }

    public void setVmIdList(List<String> vmIdList) {
        this.vmIdList = vmIdList;
    }
}
