/*
 * Registers an existing VM by copying the fields of a CustomizeResourceInfo into a new
 * VMInstanceBean and inserting it through VmInstanceDBAccessor, without creating or checking any
 * VM.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Manages the customized vm service
 */
public class CustomizeVmService {

    private AppLogger LOGGER = AppLogger
            .getInstance(CustomizeVmService.class);

    /**
     * Per-instance DAO, fetched from DaoFactory each time a CustomizeVmService is constructed.
     */
    private final VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor) DaoFactory
            .getDaoObject(VmInstanceDBAccessor.class);

    /**
     * customize an exist vm
     * 
     * @param createInfo
     */
    public void customizeVm(CustomizeResourceInfo createInfo) {
        LOGGER.debug("Enter customizeVm, {}", createInfo);
        VMInstanceBean vmBean = new VMInstanceBean();
        // Field mapping: phyID becomes vmId, irmID becomes vmInstanceId and irmRid becomes vmRid;
        // the other fields copy across by name.
        vmBean.setVmId(createInfo.getPhyID());
        vmBean.setVmName(createInfo.getName());
        vmBean.setVmInstanceId(createInfo.getIrmID());
        vmBean.setResourceKey(createInfo.getResourceKey());
        vmBean.setStatus(createInfo.getStatus());
        vmBean.setDescription(createInfo.getDescription());
        vmBean.setVmRid(createInfo.getIrmRid());
        VM_DB_ACCESS.insert(vmBean);
        LOGGER.debug("Leave customizeVm.");
    }

}
