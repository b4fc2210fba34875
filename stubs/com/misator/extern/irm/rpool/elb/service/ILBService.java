// Stand-in for the infrastructure resource manager (another server): its load balancer service,
// which describes load balancers and their listeners and binds VMs to listeners and unbinds them.
package com.misator.extern.irm.rpool.elb.service;

import com.misator.extern.irm.rpool.elb.model.request.QueryLBListOnConditionReq;
import com.misator.extern.irm.rpool.elb.model.request.QueryLBListRequest;
import com.misator.extern.irm.rpool.elb.model.request.QueryListenerReq;
import com.misator.extern.irm.rpool.elb.model.response.AddVM2LBResp;
import com.misator.extern.irm.rpool.elb.model.response.DeleteVMfromLBResp;
import com.misator.extern.irm.rpool.elb.model.response.QueryLBListResponse;
import com.misator.extern.irm.rpool.elb.model.response.QueryListenerResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.request.AddVM2LBReq;
import com.huawei.goku.driver.virtualres.business.elb.model.request.DeleteVMfromLBReq;

/**
 * The load balancer service of the infrastructure resource manager.
 */
public interface ILBService
{
    QueryLBListResponse queryLB(QueryLBListRequest request) throws ResourceOperationException;

    QueryLBListResponse queryLBOnCondition(QueryLBListOnConditionReq request) throws ResourceOperationException;

    QueryListenerResp queryListener(QueryListenerReq request) throws ResourceOperationException;

    AddVM2LBResp addVM2LB(AddVM2LBReq request) throws ResourceOperationException;

    DeleteVMfromLBResp deleteVMfromLB(DeleteVMfromLBReq request) throws ResourceOperationException;
}
