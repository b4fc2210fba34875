// Stand-in for the scaling service (another server): the applications whose groups hold some VMs.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.List;

/**
 * The ids of the applications, each once.
 */
public class QueryAppByVMIdResponse extends Response {
    private static final long serialVersionUID = 3189042764065963668L;

    private List<String> appId;

    public QueryAppByVMIdResponse() {
    }

    public List<String> getAppId() {
        return appId;
    }

    public void setAppId(List<String> appId) {
        this.appId = appId;
    }
}
