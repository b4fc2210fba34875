/*
 * Internal VM adapter service that adds database and customization operations to VmAdapterImpl.
 * Apart from customization, each method passes its arguments straight to a single
 * VmInstanceDBAccessor and returns its result. Exceptions from these calls propagate as
 * StackException.
 */
package com.misator.ame.vmadapter.service;

import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;
import com.misator.ame.vmadapter.business.impl.CustomizeVmService;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;

import java.util.List;
import java.util.Map;

public class VmAdapterInnerServiceImpl extends VmAdapterImpl implements IVmAdapterInnerService {

    /**
     * One accessor is created per service instance and shared by all lookup, delete and update
     * calls.
     */
    private VmInstanceDBAccessor vmDBAccess = new VmInstanceDBAccessor();

    @Override
    public void customizeVm(CustomizeResourceInfo createInfo) throws StackException {
        // A new CustomizeVmService is made on every call, so no state is kept between
        // customizations.
        new CustomizeVmService().customizeVm(createInfo);
    }

    @Override
    public List<VMInstanceBean> getVMListByAppId(String appID) throws StackException {
        return vmDBAccess.getVMListByAppId(appID);
    }

    @Override
    public void deleteVMFromDBByInstanceID(List<String> vmInstanceIds) throws StackException {
        vmDBAccess.deleteVMByInstanceIds(vmInstanceIds);
    }

    @Override
    public void updateVMInstanceStartOrder(List<VMInstanceInfo> vmInfos) throws StackException {
        vmDBAccess.updateVMStartOrder(vmInfos);
    }

    @Override
    public Map<String, Integer> getVMInstanceIdOrderMap(List<String> vmInstanceIds)
            throws StackException {
        // Returns the accessor's map from VM instance id to its creation order.
        return vmDBAccess.getVmInstanceIdCreateOrderMap(vmInstanceIds);
    }

    @Override
    public List<VMInstanceBean> getVMListByIDs(List<String> vmIds) throws StackException {
        // The given ids are looked up as resource ids, not as VM instance ids; the method below
        // handles instance ids.
        return vmDBAccess.getVMInstanceListByResourceIds(vmIds);
    }

    @Override
    public List<VMInstanceBean> getVMListByVMInstanceIDs(List<String> vmInstanceIds)
            throws StackException {
        return vmDBAccess.getVMInstanceListByVMInstanceIds(vmInstanceIds);
    }
}
