/*
 * Read-only queries over the VM template store. They give an existence count by template id, an
 * exact lookup by key converted to StackResourceInfo records, and a lookup by stack and physical
 * id. Each reads through the VM_TEMPLATE_DAO inherited from the common base class and changes no
 * state.
 */
package com.misator.ame.vmtemplate.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.service.ResourceDBUpdateUtils;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class DescribeVmTemplateService extends VmTemplateCommonService {
    private final AppLogger LOGGER = AppLogger.getInstance(CreateVmTemplateService.class);

    /**
     * 
     *          根据vmTemplateId在数据库中查询匹配的vmTemplate资源总数
     * @param vmTemplateId 需要检查的vmTemplateId值
     * @return 匹配的资源数，0或1
     * @throws StackException 入参非法或数据库查询失败
     */
    public int getCountsByResourceId(String vmTemplateId) throws StackException {
        // StringUtils.isEmpty treats null and the empty string alike; both are rejected with
        // 5100003 before the DAO is called.
        if (StringUtils.isEmpty(vmTemplateId)) {
            LOGGER.error("getCountsByResourceId failed, invalid vmTemplateId : {}", vmTemplateId);
            throw new StackException(5100003, "vmTemplateId is invalid.");
        }
        VMTemplateBean vmTemplateBean = null;
        try {
             vmTemplateBean = VM_TEMPLATE_DAO.select(vmTemplateId);
        } catch (DBOperatorException e) {
            // The DB exception is logged and mapped to 5100007 without being kept as the cause.
            LOGGER.error("getCountsByResourceId failed, vmTemplateId:" + vmTemplateId);
            throw new StackException(5100007, "getCountsByResourceId failed.");
        }

        //一个vmTemplateId只会对应一个vmtemplate模板
        if (null == vmTemplateBean) {
            // The count comes from presence alone: a found bean gives 1 and a null result gives 0.
            return 0;
        } else {
            return 1;
        }

    }
    
    /**
     * 通过资源的key精确查询资源
     */
    public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey)
            throws StackException {
        LOGGER.info("[AME]getResourceByKey: stackId={}, resourceKey={}", new Object[]{stackId, resourceKey});
        // The DAO receives the stack id, resource id and key with a null fourth argument, and the
        // rows it returns are converted as type GM::VmTemplate.
        List<Map<String,Object>> result = VM_TEMPLATE_DAO.getResourceByKey(stackId,
                resourceId, resourceKey, null);
        List<StackResourceInfo> list = ResourceDBUpdateUtils.convertDBResourceToResourceInfo(
                "GM::VmTemplate", result);
        return list;
    }

    public StackResourceInfo selectByPhysicalID(String stackID, String phyID) {
        // A null or empty stack id or physical id returns null instead of throwing, unlike
        // getCountsByResourceId.
        if(StringHelper.isNullOrEmpty(stackID) || StringHelper.isNullOrEmpty(phyID)){
            LOGGER.error("stackID or phyID is null");
            return null;
        }
        return VM_TEMPLATE_DAO.selectByPhysicalID(stackID,phyID);
    }
}
