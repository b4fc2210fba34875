/*
 * Persists a VM template after it is created. create validates the creation info and, in the
 * normal case, inserts the template row and then marks its status CREATE_COMPLETE. When the
 * resource key is tracked in the environment's VmToSG map, create instead writes the final JSON
 * into that tracked entry and re-keys it from resource key to physical id, writing nothing to the
 * database. createVmTemplate performs the insert and requires exactly one affected row.
 */
package com.misator.ame.vmtemplate.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class CreateVmTemplateService extends VmTemplateCommonService {
    private final AppLogger LOGGER = AppLogger.getInstance(CreateVmTemplateService.class);


    /**
     * 
     * 创建单个vmTemplate的后续流程
     * @param createInfo DAO方法的入参
     * @throws StackException 入参非法或数据库操作失败
     */
    public void create(ResourceCreateInfo createInfo) throws StackException {
        LOGGER.debug("enter create vmtemplate, createInfo:{}", createInfo);
        // Invalid input is reported with 5100003 before any field is read from createInfo.
        if (null == createInfo || !createInfo.check()) {
            LOGGER.error("input parameter createInfo is invalid.");
            throw new StackException(5100003,
                    "input parameter createInfo is invalid");
        }
        JSONObject properties = createInfo.getProperties();
        StackEnvironment stackEnv = createInfo.getStackEnv();
        String phyID = createInfo.getPhyID();
        String resourceKey = createInfo.getResourceKey();

        String propertiesBody = properties.toString();
        String stackID = stackEnv.getStackId();

        // Resources tracked in VmToSGMap take the else branch, where neither an insert nor a
        // status change happens in this method.
        if (!stackEnv.getVmToSGMap().containsKey(resourceKey)) {
            // On this path the vmName argument is null.
            createVmTemplate(propertiesBody, stackID, resourceKey, phyID, null);
            /* vmtemplate数据库插入成功后状态为create_complete */
            UpdateVmTemplateService updateService = new UpdateVmTemplateService();
            // The status is set only after the insert has succeeded, because createVmTemplate
            // throws on any failure; the remaining constructor arguments are 0, null and false.
            updateService.updateResourceStatus(new ResourceUpdateParamsInfo(phyID,
                    StackResourceStatus.CREATE_COMPLETE.toString(), 0, null, false));
        } else {
            TemplateResource tmp = (TemplateResource) stackEnv.getVmToSGMap().get(resourceKey);
            // The map value is cast to TemplateResource, and its current node is overwritten with
            // the properties text.
            tmp.getCur().setJson(propertiesBody);
            // Remove followed by put re-keys the entry; for example, key vm1 mapped to T becomes
            // physical id p-01 mapped to T, so later lookups must use the physical id.
            stackEnv.getVmToSGMap().remove(resourceKey);
            stackEnv.getVmToSGMap().put(phyID, tmp);
        }


        LOGGER.debug("leave create VmTemplate stackID({}), phyID({})", new Object[]{stackID, phyID});
    }


    /**
     * json, stackID, resourceKey and phyID must be non-empty, otherwise the call fails with
     * 5100001; vmName may be null. stackID appears only in logs and is not passed to the bean.
     */
    public void createVmTemplate(String json, String stackID, String resourceKey, String phyID, String vmName) throws StackException {
        //检查输入参数
        LOGGER.debug("Enter createVmTemplate.json : {}, stackID : {}, key : {}",
                new Object[]{json, stackID, resourceKey});
        if (StringHelper.isNullOrEmpty(json) || StringHelper.isNullOrEmpty(stackID)
                || StringHelper.isNullOrEmpty(resourceKey) || StringHelper.isNullOrEmpty(phyID)) {
            LOGGER.error("required parameter is null or empty. json : {}, stackID : {}, key : {}",
                    new Object[]{json, stackID, resourceKey});
            throw new StackException(5100001, "createVmTemplate failed.");
        }


        VMTemplateBean templateBean = new VMTemplateBean(phyID, resourceKey, json, vmName);
        try {
            //将vm模板信息存储至数据库
            int iRet = VM_TEMPLATE_DAO.insert(templateBean);
            // Any row count other than 1, including 0, fails with 5102700, while a DB exception
            // maps to 5100003 with its cause kept.
            if(1 != iRet) {
                LOGGER.error("IVMTemplateDao.insert({}) failed({}), stackID({}), phyID({}, resourceKey({}))",
                        new Object[]{templateBean, iRet, stackID, phyID, resourceKey});
                throw new StackException(5102700, "resouceBodyDao.insert failed.");
            }
        } catch (DBOperatorException e) {
            LOGGER.error("IVMTemplateDao.insert({}) exception, stackID({}), phyID({}, resourceKey({}))",
                    new Object[]{templateBean, stackID, phyID, resourceKey});
            throw new StackException(5100003, "resouceBodyDao.insert DBOperatorException.", e);
        }


        LOGGER.debug("leave create stackID({}), phyID({})", new Object[]{stackID, phyID});
    }
}
