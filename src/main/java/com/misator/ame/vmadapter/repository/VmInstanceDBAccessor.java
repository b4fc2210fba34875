/*
 * Reads and writes VM instance rows in the vminstance table, joining stack_resource_relation to
 * tie instances to stacks and to a create order, and joining vmtemplate to reach template resource
 * keys. Row-level work goes through a TableOperator that getTableOperator builds once and caches
 * in the table field. Hand-built SQL goes through QueryOperator and UpdateOperator objects or the
 * shared DBCommonUtil. Template child rows (nic, command, disk, software) are written or removed
 * through VmTemplateDBAccessor, keyed by the template id read from the instance row. The save and
 * update methods address an existing row by vmid, as inserted by saveVmInstanceBasicInfo or
 * insert, and list-taking methods build IN clauses from one "? ," per id with the trailing comma
 * dropped.
 */
package com.misator.ame.vmadapter.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.service.ResourceDBUpdateUtils;
import com.misator.ame.common.util.DBCommonUtil;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResAttributeBean;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.repository.db.model.CommandBean;
import com.misator.ame.vmadapter.repository.db.model.DiskBean;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.persistence.dao.DaoFactoryException;

public class VmInstanceDBAccessor {
    
    private final AppLogger LOGGER = AppLogger.getInstance(VmInstanceDBAccessor.class);
    
    /**
     * Cached vminstance table operator; null until getTableOperator first builds it successfully,
     * and left null when construction fails.
     */
    private TableOperator<VMInstanceBean> table;
    
    /**
     * Builds the operator lazily on the default data source, mapped to VMInstanceBean, and reuses
     * it afterwards. On any construction failure it logs and returns null while leaving the field
     * null, so the next call tries to build it again.
     */
    private TableOperator<VMInstanceBean> getTableOperator()
    {
        if (null != this.table)
        {
            return this.table;
        }
        
        try
        {
            this.table = new TableOperator<VMInstanceBean>(
                    "SYSDATASOURCE_DEFAULT",
                    "vminstance",
                    VMInstanceBean.class); 
        }
        catch (DaoFactoryException de)
        {
            LOGGER.error("new TableOperator<VMInstanceBean> failed!", de);
            this.table = null;
        }
        catch (Exception e)
        {
            LOGGER.error("new TableOperator<VMInstanceBean> failed!", e);
            this.table = null;
        }
        
        return this.table;
    }
    
    /**
     * Shared helper for plain parameterized updates, fetched from DaoFactory when this accessor is
     * constructed; used by batchUpdateVmsStatus, saveVMInstanceAttrData and saveNicData.
     */
    private final DBCommonUtil commonDbAccess = (DBCommonUtil)DaoFactory.getDaoObject(DBCommonUtil.class);
    
    /**
     * Ends with "in " so getResourceKeyByVmIds can append its own parenthesized placeholder list;
     * each result row pairs a vmid with its template's resourcekey.
     */
    private final String SELECT_VMTEMP_RESOURCEIDS_BY_VM_IDS = "SELECT a.resourcekey, b.vmid from vmtemplate a, vminstance b where a.vmtemplateid=b.vmtemplateid and b.vmid in "; 
    
    /**
     * Two parameters: the stack id, then the vmid, which must also appear as the relation's
     * resourceid.
     */
    private final String SELECT_PHY_JOIN_STACK = "select a.* from vminstance a, stack_resource_relation b "
    		+"where b.stackid = ? and b.resourceid = ? and b.resourceid = a.vmid";
    
    private final String INSERT_SQL = "insert into vminstance ";
    
    /**
     * The single parameter is the stack id; only relation rows typed GM::Instance are joined.
     */
    private final String SELECT_VM_BY_APPID = "select a.* from vminstance a, stack_resource_relation b where "
    		+ "a.vmid=b.resourceid and b.resourcetype='GM::Instance' and b.stackid=?";
    
    /**
     * Leaves two parentheses open, the subquery and its IN list, so the caller closes with "))".
     */
    private final String DELETE_VM_APP_RELATION_BY_INSTANCEID = "delete from stack_resource_relation where resourceid in "
    		+ "(select vmid from vminstance where vminstanceid in (";
    
    private final String DELETE_VM_BY_INSTANCEID = "delete from vminstance where vminstanceid in (";
    
    /**
     * Parameters: the new createorder, then the vminstanceid whose vmid identifies the relation
     * row to change.
     */
    private final String UPDATE_VM_CREATEORDER = "update stack_resource_relation set createorder=? where "
    		+ "resourceid in (select vmid from vminstance where vminstanceid=?)";
    
    /**
     * Parameters: the stack id, then a LIKE pattern for vmids to exclude; ordering by createorder
     * puts the earliest created instance first.
     */
    private final String SELECT_DB_VM_INSTANCEID = "select a.vminstanceid from vminstance a, stack_resource_relation b where "
    		+ "a.vmid=b.resourceid and b.resourcetype='GM::Instance' and b.stackid=? and a.vmid not like ? "
    		+ "and a.vminstanceid is not null order by b.createorder";
    
    /**
     * Left open after "in(" for an appended placeholder list and its closing parenthesis.
     */
    private final String QUERY_VM_RESOURCE_BY_VMINSTANCEIDS = "select b.vminstanceid, a.createorder from stack_resource_relation a, vminstance b where "
    		+ "a.resourceid=b.vmid and b.vminstanceid in(";
    
    //columns
    private final String COL_VMINSTANCE_NAME = "vmname";
    private final String COL_VMTEMP_RESOURCEKEY = "resourcekey";
    private final String COL_VMINSTANCE_ID = "vmid";
    /**
     * Typed Object, so selectByPhysicalID casts it to String before reading the column.
     */
    private final Object COL_STATUS_ERROR_CODE = "statuserrorcode";
    
    /**
     * Deletes the stack relation rows of the given instances and then the instance rows, one
     * statement each. A null or empty list is logged and ignored rather than raised; a database
     * failure in either statement raises StackException 5100007.
     */
    public void deleteVMByInstanceIds(List<String> vmInstanceIds) throws StackException 
    {
    	LOGGER.debug("deleteVMByInstanceIds: vmInstanceIds={}", vmInstanceIds);
    	
    	if (vmInstanceIds==null || vmInstanceIds.isEmpty()) 
    	{
    		LOGGER.error("deleteVMByInstanceIds: vmInstanceIds null or empty");
    		return;
    	}
    	
    	// delete from stack_resource_relation
    	UpdateOperator update = DBHelper.createUpdateOperator();
    	// Relation rows go first because their subquery finds vmids through vminstance; deleting
    	// the instances first would leave the subquery empty and the relation rows in place.
    	StringBuilder sql = new StringBuilder(DELETE_VM_APP_RELATION_BY_INSTANCEID);
    	
		for (String id : vmInstanceIds) {
			sql.append("? ,");
			update.addParameter(id);
		}
		
		// Trims the comma of the last "? ,"; for ids [x, y] the text ends "in (? ,? " before "))"
		// closes the IN list and the subquery.
		sql.deleteCharAt(sql.length() - 1);
		sql.append("))");
		update.setSql(sql.toString());
    	
		try {
			update.access();
		} catch (DBAccessException e) {
			LOGGER.error("deleteVMByInstanceIds: vmInstanceIds={}", vmInstanceIds);
			LOGGER.error("deleteVMByInstanceIds: DBAccessException e", e);
			throw new StackException(5100007);
		}
    	
		// delete from vminstance
		update = DBHelper.createUpdateOperator();
		// A second operator and builder carry the same ids for the vminstance delete, closed with
		// a single parenthesis.
		sql = new StringBuilder(DELETE_VM_BY_INSTANCEID);
		
		for (String id : vmInstanceIds) {
			sql.append("? ,");
			update.addParameter(id);
		}
		
		sql.deleteCharAt(sql.length() - 1);
		sql.append(")");
		update.setSql(sql.toString());
    	
		try {
			update.access();
		} catch (DBAccessException e) {
			LOGGER.error("deleteVMByInstanceIds: vmInstanceIds={}", vmInstanceIds);
			LOGGER.error("deleteVMByInstanceIds: DBAccessException e", e);
			throw new StackException(5100007);
		}
		
		LOGGER.debug("deleteVMByInstanceIds: vmInstanceIds deleted succeed");
    }
    
    /**
     * Returns the VM instance rows linked to the stack whose id is passed as appId. Null or empty
     * input raises StackException 5100002 and a failed query raises 5100007.
     */
    public List<VMInstanceBean> getVMListByAppId(String appId) throws StackException
    {
    	if (StringHelper.isNullOrEmpty(appId)){
    		
    		LOGGER.error("getVMListByAppId: appId is null or empty");
    		throw new StackException(5100002);
    	}
    	
    	QueryOperator query = DBHelper.createQueryOperator();
    	query.setSql(SELECT_VM_BY_APPID);
    	query.addParameter(appId);
    	
 		try {
 			query.access();
 		} catch (DBAccessException e) {
 			LOGGER.error("getVMListByAppId: appId={}", appId);
 			LOGGER.error("getVMListByAppId: DBAccessException e", e);
 			throw new StackException(5100007);
 		}
 		
 		return query.getResultList(VMInstanceBean.class);
    }
    
    /**
     * Builds parallel lists of column names and values from whichever filters are non-empty, then
     * lets ResourceDBUpdateUtils query vminstance under the stack and convert the rows to resource
     * infos typed GM::Instance. For example resourceId "r1" and resourceName "web" give columns
     * [vmid, vmname] and values [r1, web]; a resourceKey adds the resourcekey column between them.
     */
    public List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, 
       		 String resourceKey, String resourceName) throws StackException
    {
    	LOGGER.info("[AME]getResourceByKey: stackId={}, resourceId={}, resourceKey={}", stackId, resourceId, resourceKey);
    	List<String> paraName = new ArrayList<String>();
    	List<String> params = new ArrayList<String>();
    	
    	if(!StringUtils.isEmpty(resourceId)){//get physi resource instance under stack
       	 paraName.add(COL_VMINSTANCE_ID);
       	 params.add(resourceId);
        }
        if(!StringUtils.isEmpty(resourceKey)){//get vm instance under stack
       	 paraName.add(COL_VMTEMP_RESOURCEKEY);
       	 params.add(resourceKey);
        }
        
        if(!StringUtils.isEmpty(resourceName)) {//get vm instance by name under stack
        	 paraName.add("vmname");
        	 params.add(resourceName);
        }
    	
    	List<Map<String, Object>> result = ResourceDBUpdateUtils.getResourceByKey(stackId, "vminstance", paraName, params);
    	List<StackResourceInfo> retur = ResourceDBUpdateUtils.convertDBResourceToResourceInfo("GM::Instance", result);
    	
    	LOGGER.info("[AME]getResourceByKey: stackId={}, resourceKey={}", stackId, resourceKey);
    	return retur;
    }
    
    /**
     * The instance ID of the stack's database VM: the first VM of the stack, in create order, that
     * runs on the platform rather than on the hybrid cloud ("aws-" ids) and has an instance. Null
     * when there is none.
     */
    public String getDBVMInstanceID(String stackID) throws StackException
    {
    	QueryOperator query = DBHelper.createQueryOperator();
    	query.setSql(SELECT_DB_VM_INSTANCEID);
    	query.addParameter(stackID);
    	// Feeds the "not like" condition, so instances whose vmid starts with "aws-" are skipped.
    	query.addParameter("aws-%");
 		try {
 			query.access();
 		} catch (DBAccessException e) {
 			LOGGER.error("getDBVMInstanceID: DBAccessException e", e);
 			throw new StackException(5100007);
 		}
 		// Only the first row is used, which the createorder ordering makes the earliest; no row
 		// gives null.
 		return query.resultSetAvailable() ? (String) query.getSqlResultSet().get(0).get("vminstanceid") : null;
    }
    
    /**
     * Primary-key lookup on vmid through the cached table operator; the result is returned as
     * selectByPrimaryKey gives it, with no check here.
     */
    public VMInstanceBean getVMInstanceByResourceId(String resId)
    {
    	LOGGER.info("[AME]getVMInstanceByResourceId: resId={}", resId);
    	VMInstanceBean retur = getTableOperator().selectByPrimaryKey(resId);
    	LOGGER.info("[AME]getVMInstanceByResourceId: return={}", retur);
    	return retur;
    }
    
    /**
     * Looks up the instance by vminstanceid and answers from its vmid prefix: true only when it
     * starts with "aws-". An unknown instance id raises StackException 5602005 and a failed query
     * raises 5100007. Example: a row with vmid "aws-123" gives true, one with "vm-7" gives false.
     */
    public boolean isVMInstanceIDForEC2(String vmInstanceId) throws StackException {
    	QueryOperator query = DBHelper.createQueryOperator();
    	query.setSql("select * from vminstance where vminstanceid=?");
    	query.addParameter(vmInstanceId);
    	
 		try {
 			query.access();
 			List<Map<String, Object>> results = query.getSqlResultSet();
 			
 			if ( results.isEmpty() ) {
 				LOGGER.error("isVMInstanceIDForEC2: vmInstanceId={}", vmInstanceId);
 				throw new StackException(5602005);
 			}
 			
 			// Only the first matching row is examined.
 			Map<String, Object> record = results.get(0);
 			String vmId = (String)record.get("vmid");
 			LOGGER.info("isVMInstanceIDForEC2: vmId={}", vmId);
 			
 			if ( !vmId.startsWith("aws-") ) {
 				return false;
 			}
 			
 			return true;
 		} catch (DBAccessException e) {
 			LOGGER.error("[AME]getVMInstanceListByResourceIds: db access exception ", e );
 			throw new StackException(5100007);
 		}
    }
    
    /**
     * Returns the instance rows whose vmid is in the list. The "1=1" base lets the IN clause be
     * appended with "and"; a null or empty list adds no clause, so every vminstance row is
     * returned.
     */
    public List<VMInstanceBean> getVMInstanceListByResourceIds(List<String> resIdList) throws StackException
    {
    	LOGGER.info("[AME]getVMInstanceListByResourceIds: resIdList={}", resIdList);
    	StringBuilder sql = new StringBuilder("select * from vminstance where 1=1");
    	
    	QueryOperator query = DBHelper.createQueryOperator();
    	if ( resIdList==null || resIdList.isEmpty() ) 
    	{
    		LOGGER.debug("[AME]getVMInstanceListByResourceIds: resIdList null or empty");
    	} 
    	else 
    	{
    		sql.append(" and vmid in(");
    		for (String id : resIdList) 
    		{
    			sql.append("? ,");
    			query.addParameter(id);
    		}
    		// Drops the last comma and closes the list: [a, b] gives " and vmid in(? ,? )".
    		sql.deleteCharAt(sql.length()-1).append(')');
    	}
    	
    	query.setSql(sql.toString());
    	try {
 			query.access();
 		} catch (DBAccessException e) {
 			LOGGER.error("[AME]getVMInstanceListByResourceIds: db access exception ", e );
 			throw new StackException(5100007);
 		}
    	
    	return query.getResultList(VMInstanceBean.class);
    }
    
    /**
     * Same construction as getVMInstanceListByResourceIds but filtered on vminstanceid; a null or
     * empty list again returns every row.
     */
    public List<VMInstanceBean> getVMInstanceListByVMInstanceIds(List<String> vmInstanceIds) throws StackException
    {
        LOGGER.info("[AME]getVMInstanceListByVMInstanceIds: vmInstanceIds={}", vmInstanceIds);
        StringBuilder sql = new StringBuilder("select * from vminstance where 1=1");
        
        QueryOperator query = DBHelper.createQueryOperator();
        if ( vmInstanceIds==null || vmInstanceIds.isEmpty() )
        {
            LOGGER.debug("[AME]getVMInstanceListByVMInstanceIds: resIdList null or empty");
        }
        else
        {
            sql.append(" and vminstanceid in(");
            for (String id : vmInstanceIds)
            {
                sql.append("? ,");
                query.addParameter(id);
            }
            sql.deleteCharAt(sql.length()-1).append(')');
        }
        
        query.setSql(sql.toString());
        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("[AME]getVMInstanceListByVMInstanceIds: db access exception ", e );
            throw new StackException(5100007);
        }
        
        return query.getResultList(VMInstanceBean.class);
    }
    
    /**
     * Returns the raw vmtemplate_software rows of one template as column maps; a failed query
     * raises StackException 5100003 and no rows gives the empty result list.
     */
    public List<Map<String, Object>> getVMSoftwareAttrData(String vmTemplateId) throws StackException
    {
    	LOGGER.info("[AME]getVMSoftwareAttrData: vmTemplateId={}", vmTemplateId);
    	QueryOperator query = DBHelper.createQueryOperator();
    	StringBuilder sql = new StringBuilder("select * from vmtemplate_software where vmtemplateid=?");
    	query.setSql(sql.toString());
    	query.addParameter(vmTemplateId);
		try {
			
			query.access();
		} catch (DBAccessException e) {
			LOGGER.error("[AME]getVMSoftwareAttrData: exception ", e);
			throw new StackException(5100003);
		}
		
		List<Map<String, Object>> retur = query.getSqlResultSet();
		if (retur.isEmpty()) {
			return retur;
		}

    	return retur;
    }
    
    /**
     * Deletes the instance row by vmid and, when needRemoveVmt is set, first removes its template
     * together with the template's nic, command, software and disk rows. stackId is only validated
     * and logged; either argument empty raises StackException 5100002.
     */
    public void deleteVMInstanceData(String stackId, String resId, boolean needRemoveVmt) throws StackException
    {
    	Object[] obj = {stackId, resId};
    	LOGGER.debug("[AME]deleteVMInstanceData: stackId={}, resId={}", obj);
    	
    	if ( StringUtils.isEmpty(stackId) || StringUtils.isEmpty(resId) )
    	{
    		LOGGER.error("[AME]deleteVMInstanceData: input params null or empty.");
    		throw new StackException(5100002);
    	}
    	
    	if(needRemoveVmt) {
    		// The row is loaded only to learn its template id; a missing row raises 5100003 before
    		// anything is deleted.
    		VMInstanceBean vmInstance = getTableOperator().selectByPrimaryKey(resId);
	    	if (vmInstance == null) {
	    		LOGGER.error("[AME]deleteVMInstanceData: no record with resId={}", resId);
	    		throw new StackException(5100003);
	    	}
	    	String templateId = vmInstance.getVmTemplateId();
	    	VmTemplateDBAccessor vmTemplateDbAccess = (VmTemplateDBAccessor)DaoFactory.getDaoObject(VmTemplateDBAccessor.class);
	    	// Child rows keyed by the template id are removed before the template row itself.
	    	vmTemplateDbAccess.deleteNicByTemplateId(templateId);
	    	vmTemplateDbAccess.deleteCommandByTemplateId(templateId);
	    	vmTemplateDbAccess.deleteSoftwareByTemplateId(templateId);
	    	vmTemplateDbAccess.deleteDiskByTemplateId(templateId);
	    	vmTemplateDbAccess.deleteTemplateById(templateId);
    	}
    	
    	// Runs in both branches; without needRemoveVmt the row's existence is not checked first.
    	getTableOperator().deleteByPrimaryKey(resId);
    	
    	LOGGER.debug("[AME]deleteVMInstanceData: delete successfully");
    }
    
    /**
     * Sets one status on every listed vmid in a single UPDATE. A null list or empty status raises
     * StackException 5100002; blank ids are skipped with a warning.
     */
    public void batchUpdateVmsStatus(List<String> vmIdList, String status) throws StackException
    {
        LOGGER.debug("batchUpdateVmsStatus start, vmIdList={}, status={}", vmIdList, status);
        if(vmIdList==null || StringHelper.isEmpty(status))
        {
            LOGGER.error("batchUpdateVmsStatus, input params null or empty.");
            throw new StackException(5100002);
        }
        
        List<Object> objList = new ArrayList<Object>();
        StringBuilder sqlBuilder = new StringBuilder("update vminstance set status=? where vmid in(");
        // Status is bound first because its placeholder precedes the IN list.
        objList.add(status);
        for(String vmId : vmIdList)
        {
            if(StringHelper.isEmpty(vmId))
            {
                LOGGER.warn("batchUpdateVmsStatus, vmId is null or empty");
                continue;
            }
            sqlBuilder.append("?");
            sqlBuilder.append(",");
            objList.add(vmId);
        }
        // The SQL prefix holds no comma, so a negative index means no id was appended (empty list
        // or all ids blank) and nothing runs. Example: ids ["", "v1"] give values [status, v1] and
        // "...vmid in(?)" once the trailing comma goes.
        int index = sqlBuilder.lastIndexOf(",");
        if(index < 0)
        {
            return;
        }
        sqlBuilder.deleteCharAt(index);
        sqlBuilder.append(")");
     
        this.commonDbAccess.commonSqlUpdateExecute(sqlBuilder.toString(), objList.toArray(new Object[0]));
        
        LOGGER.debug("batchUpdateVmsStatus end");
    }
    
    /**
     * Loads the row by vmid, sets the status and, for "running" only, stamps the creation end time
     * with the current UTC time, then writes the whole bean back. Empty resId or status raises
     * 5100002, a missing row 5100003, an update count other than 1 raises 5102700, and a
     * DBOperatorException becomes 5100003.
     */
    public void updateVMInstanceStatus(String resId, String status) throws StackException
    {
    	LOGGER.debug("[AME]updateVMInstanceStatus: resId={}, status={}", resId, status);
    	if ( StringUtils.isEmpty(resId)  || StringUtils.isEmpty(status))
    	{
    		LOGGER.error("[AME]deleteVMInstanceData: input params null or empty.");
    		throw new StackException(5100002);
    	}
    	
    	VMInstanceBean vmInstance = getTableOperator().selectByPrimaryKey(resId);
    	if(vmInstance == null) {
    		LOGGER.error("[AME]updateVMInstanceStatus: no record with resId={}", resId);
    		throw new StackException(5100003);
    	}
    	vmInstance.setStatus(status);
    	
    	if(status.equals("running")) {
    		vmInstance.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
    	}
    	
        try
        {
            int iRet = getTableOperator().update(vmInstance);
            if (1 != iRet)
            {
                LOGGER.error("[AME]updateVMInstanceStatus: resourceStatusDao.insert({}) failed({})", vmInstance, iRet);
                throw new StackException(5102700, "resourceStatusDao.insert failed.");
            }
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("[AME]updateVMInstanceStatus: vminstance.insert(vmInstance) exception. vmInstance=" + vmInstance, e);
            throw new StackException(5100003, "vminstance.insert DBOperatorException.", e);
        }
        
        LOGGER.debug("[AME]updateVMInstanceStatus: execute successfully");
    }
    
    /**
     * Error-reporting variant: errorCode is required and status may be empty. The end time is
     * stamped only for "software_installed"; setErrorInfo then receives code, message parameters
     * and status, and the bean is written back with the same exactly-one-row check and error codes
     * as the other overload.
     */
    public void updateVMInstanceStatus(String resId, String status,String errorCode,String errorMessageParameters) throws StackException
    {
    	LOGGER.debug("[AME]updateVMInstanceStatus: resId={}, status={}", resId, status);
    	if ( StringUtils.isEmpty(resId) || StringUtils.isEmpty(errorCode))
    	{
    		LOGGER.error("[AME]deleteVMInstanceData: input params null or empty.");
    		throw new StackException(5100002);
    	}
    	
    	VMInstanceBean vmInstance = getTableOperator().selectByPrimaryKey(resId);
    	if(vmInstance == null) {
    		LOGGER.error("[AME]updateVMInstanceStatus: no record with resId={}", resId);
    		throw new StackException(5100003);
    	}
    	
    	if(!StringUtils.isEmpty(status)&&"software_installed".equals(status)) {
    		vmInstance.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
    	}
    	vmInstance.setErrorInfo(errorCode,errorMessageParameters,status);
        try
        {
            int iRet = getTableOperator().update(vmInstance);
            if (1 != iRet)
            {
                LOGGER.error("[AME]updateVMInstanceStatus: resourceStatusDao.insert({}) failed({})", vmInstance, iRet);
                throw new StackException(5102700, "resourceStatusDao.insert failed.");
            }
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("[AME]updateVMInstanceStatus: vminstance.insert(vmInstance) exception. vmInstance=" + vmInstance, e);
            throw new StackException(5100003, "vminstance.insert DBOperatorException.", e);
        }
        
        LOGGER.debug("[AME]updateVMInstanceStatus: execute successfully");
    }
    
    /**
     * Writes the attributes gathered for a created VM. A PrivateIp or MainNic entry first produces
     * a nic row for vmTemplateUUID; then, if any of VmTaskUri, VmInstanceID, VmInstanceName,
     * VmNodeID or VmID is present, one UPDATE on the row with vmid resId sets the template id,
     * those values, resourcekey and the creation begin time.
     */
    public void saveVMInstanceAttrData(String resId, Map<String, VmResourceBean> attrData, String vmTemplateUUID, String resourceKey) throws StackException
    {
       	LOGGER.debug("[AME]saveVMInstanceAttrData: resId={}, attrData={}, vmTemplateUUID={}", resId, attrData, vmTemplateUUID );
       	
       	List<Object> objList = new ArrayList<Object>();
       	
       	VmResourceBean privateIpBean = attrData.get("PrivateIp");
       	VmResourceBean mainNicBean = attrData.get("MainNic");
       	
   		// Runs before the early return below, so a nic row is written even when no instance
   		// attributes are present.
   		saveNicData(privateIpBean, mainNicBean, vmTemplateUUID);
   		
    	VmResourceBean vmTaskUriBean = attrData.get("VmTaskUri");
    	VmResourceBean vmInstanceIdBean = attrData.get("VmInstanceID");
    	VmResourceBean vmInstanceNameBean = attrData.get("VmInstanceName");
    	VmResourceBean vmNodeIdBean = attrData.get("VmNodeID");
    	VmResourceBean vmIdBean = attrData.get("VmID");
    	
    	// With none of these five keys there is nothing to set on the instance row.
    	if(vmTaskUriBean == null && vmInstanceIdBean == null && vmNodeIdBean == null &&
    			vmIdBean == null && vmInstanceNameBean == null) 
    	{
    		return;
    	}
    	
		objList.clear();
		StringBuilder sqlBuilder = new StringBuilder("update vminstance set ");
		sqlBuilder.append(" vmtemplateid=?,");
		sqlBuilder.append(" vminstanceid=?,");
		sqlBuilder.append(" vmname=?,");
		sqlBuilder.append(" vmrid=?,");
		sqlBuilder.append(" vmnodeid=?,");
		sqlBuilder.append(" creationbegintime=?,");
		sqlBuilder.append(" creationendtime=?,");
		sqlBuilder.append(" vmtaskuri=?,");
		sqlBuilder.append(" resourcekey=?");
		sqlBuilder.append(" where vmid=?");
		
		// Values follow the column order of the SET list with vmid last; an absent key writes null
		// into its column rather than keeping the stored value, and creationbegintime gets the
		// current UTC time.
		objList.add(vmTemplateUUID);
		objList.add(vmInstanceIdBean == null ? null : vmInstanceIdBean.getValue());
		objList.add(vmInstanceNameBean == null ? null : vmInstanceNameBean.getValue());
		objList.add(vmIdBean == null ? null : vmIdBean.getValue());
		objList.add(vmNodeIdBean == null ? null : vmNodeIdBean.getValue());
		objList.add(DateTimeHelper.getCurrentUTCTime());
		objList.add(null); //TODO creationendtime needs to update after software installed
		objList.add(vmTaskUriBean == null ? null: vmTaskUriBean.getValue());
		objList.add(resourceKey);
		objList.add(resId);
		
		this.commonDbAccess.commonSqlUpdateExecute(sqlBuilder.toString(),
    			 objList.toArray(new Object[0]));
    }
    
    /**
     * Inserts one nic row for the template when either bean is present, flagged as the main nic
     * with no port group; an absent bean stores null in its column.
     */
    private void saveNicData(VmResourceBean privateIpBean, VmResourceBean mainNicBean, String vmTemplateUUID) throws StackException {
    	LOGGER.debug("saveNicData start");
    	if (privateIpBean != null || mainNicBean != null) {
    		List<Object> objList = new ArrayList<Object>();
    		String sql = "insert into nic(vmtemplateid, nicname, portgroupname, privateip, mainnicflg) values (?,?,?,?,?)";
    		objList.add(vmTemplateUUID);
    		objList.add(mainNicBean == null ? null : mainNicBean.getValue());
    		objList.add(null);
    		objList.add(privateIpBean == null ? null : privateIpBean.getValue());
    		objList.add(Boolean.TRUE);
    		this.commonDbAccess.commonSqlUpdateExecute(sql, objList.toArray(new Object[0]));
    	}
    	LOGGER.debug("saveNicData end");
    }
    
    /**
     * Loads the row by vmid and overwrites only fields whose keys are present: VmNodeID sets the
     * node id, VmID sets vmRid, VmInstanceID sets the instance id. Empty resId or attrData raises
     * 5100002, a missing row 5100003 (the handler below catches only DBOperatorException), and a
     * DBOperatorException 5100007. The update count is not checked.
     */
    public void updateVMInstance(String resId, Map<String, VmResourceBean> attrData) throws StackException
    {
    	LOGGER.debug("[AME]updateVMInstance: resId={}, attrData={}", resId, attrData );
    	if ( StringUtils.isEmpty(resId) || attrData==null || attrData.isEmpty()) 
    	{
    		LOGGER.error("[AME]updateVMInstance: resId empty or attrData empty");
    		throw new StackException(5100002);
    	}
    	
    	VMInstanceBean vmInstance = null;
        try
        {
            vmInstance = getTableOperator().selectByPrimaryKey(resId);
            if (vmInstance == null)
            {
                LOGGER.error("[AME]updateVMInstance: no record with resId={}", resId);
                throw new StackException(5100003);
            }

            VmResourceBean vmNodeIdBean = attrData.get("VmNodeID");
            if(vmNodeIdBean!=null){
            	vmInstance.setVmNodeId(vmNodeIdBean.getValue());
            }
            VmResourceBean vmVisibleIdBean = attrData.get("VmID");
            if(vmVisibleIdBean!=null){
            	vmInstance.setVmRid(vmVisibleIdBean.getValue());
            }
            VmResourceBean vmInstanceIdBean = attrData.get("VmInstanceID");
            if(vmInstanceIdBean!=null){
            	vmInstance.setVmInstanceId(vmInstanceIdBean.getValue());
            }
            

            // Writes back the whole bean, so fields not set above keep the values just read.
            getTableOperator().update(vmInstance);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("[AME]updateVMInstance: vminstance.insert(vmInstance) exception. vmInstance=" + vmInstance, e);
            throw new StackException(5100007, "vminstance.insert DBOperatorException.", e);
        }
        
        LOGGER.debug("[AME]updateVMInstance: execute successfully");
    }
    
    /**
     * Applies the instance attributes through updateVMInstance, which also rejects a missing row,
     * then reloads the bean for its template id, which keys the disk rows built from Volumes and
     * the command rows written by saveCommandsData.
     */
    public void saveVMInstanceData(String resId, Map<String, VmResourceBean> attrData) throws StackException
    {
       	LOGGER.debug("[AME]saveVMInstanceData: resId={}, saveVMInstanceData={}", resId, attrData );
       	if ( StringUtils.isEmpty(resId) || attrData==null || attrData.isEmpty())
    	{
    		LOGGER.error("[AME]saveVMInstanceData: resId empty or attrData empty");
    		throw new StackException(5100002);
    	}
       	
       	/*Add Bean data for disks and commands according to attribute data*/
        updateVMInstance(resId, attrData);
       	// updateVMInstance has already raised for a missing row, and this reload reflects its
       	// update.
       	VMInstanceBean vmInstance = getTableOperator().selectByPrimaryKey(resId);
       	VmTemplateDBAccessor vmTemplateDbAccess = (VmTemplateDBAccessor)DaoFactory.getDaoObject(VmTemplateDBAccessor.class);
       	
        VmResourceBean vmResourceBean = attrData.get("Volumes");
    	if ( vmResourceBean!=null ) {
    		try{
        		List<DiskBean> diskList = new ArrayList<DiskBean>();
        		List<VmResAttributeBean> volList = vmResourceBean.getMulRes();
        		// Each volume entry becomes a disk from its Name and Size attributes; Size is
        		// parsed as an integer, a missing Size becomes null, and a non-numeric Size throws
        		// NumberFormatException out of this method.
        		for(VmResAttributeBean vol : volList){
        			Map<String, String> mapAttr = vol.getMapAttr();
        			String diskName = mapAttr.get("Name");
        			Integer diskSize = mapAttr.get("Size")==null?null:Integer.parseInt(mapAttr.get("Size"));
        			DiskBean disk = new DiskBean(vmInstance.getVmTemplateId(), diskName, diskSize, false);
        			diskList.add(disk);
        		}
        		// Disks are inserted in one call, and only when the Volumes entry held at least
        		// one item.
        		if(!diskList.isEmpty()){
        			vmTemplateDbAccess.insertDisk(diskList);
        		}
        	} catch (DBOperatorException e) {
        		LOGGER.error("[AME]saveVMInstanceData: db operator exception ", e);
        		throw new StackException(5100007);
        	}
    	}
    	
    	saveCommandsData(attrData, vmInstance.getVmTemplateId());
    }
    
    /**
     * Collects command rows from VMReleaseCommands, VMStartCommands and VMStopCommands, pairing
     * each entry's "cmd" attribute with its key as the command type, and inserts them in one call.
     * Nothing is inserted when no key is present or all lists are empty; a DBOperatorException
     * raises StackException 5100007.
     */
    private void saveCommandsData(Map<String, VmResourceBean> attrData, String vmTemplateID) throws StackException {
    	VmTemplateDBAccessor vmTemplateDbAccess = (VmTemplateDBAccessor)DaoFactory.getDaoObject(VmTemplateDBAccessor.class);
    	
    	List<CommandBean> commandBeanList = new ArrayList<CommandBean>();
    	VmResourceBean vmRlsCommands = attrData.get("VMReleaseCommands");
    	if (vmRlsCommands!=null) {
			List<VmResAttributeBean> cmdList = vmRlsCommands.getMulRes();
			for (VmResAttributeBean cmdBean:cmdList) {
				Map<String, String> mapAttr = cmdBean.getMapAttr();
				String cmd = mapAttr.get("cmd");
				CommandBean commandBean = new CommandBean(vmTemplateID, "VMReleaseCommands",cmd);
				commandBeanList.add(commandBean);
			}
		}
    	
    	VmResourceBean vmStartCommands = attrData.get("VMStartCommands");
    	if (vmStartCommands!=null) {
			List<VmResAttributeBean> cmdList = vmStartCommands.getMulRes();
			for (VmResAttributeBean cmdBean:cmdList) {
				Map<String, String> mapAttr = cmdBean.getMapAttr();
				String cmd = mapAttr.get("cmd");
				CommandBean commandBean = new CommandBean(vmTemplateID, "VMStartCommands",cmd);
				commandBeanList.add(commandBean);
			}
		}
    	
    	VmResourceBean vmStopCommands = attrData.get("VMStopCommands");
    	if (vmStopCommands!=null) {
			List<VmResAttributeBean> cmdList = vmStopCommands.getMulRes();
			for (VmResAttributeBean cmdBean:cmdList) {
				Map<String, String> mapAttr = cmdBean.getMapAttr();
				String cmd = mapAttr.get("cmd");
				CommandBean commandBean = new CommandBean(vmTemplateID, "VMStopCommands",cmd);
				commandBeanList.add(commandBean);
			}
		}
    	
    	if (!commandBeanList.isEmpty()) {
			try{
				vmTemplateDbAccess.insertCommand(commandBeanList);
			} catch (DBOperatorException e) {
				LOGGER.error("[AME]saveVMInstanceData: db operator exception ", e);
				throw new StackException(5100007);
			}
		}
    }
    
    /**
     * Delegates to ResourceDBUpdateUtils.updateDBStatus for the vminstance table and returns its
     * affected-row count unchanged.
     */
    public int updateVmInstanceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException
    {
    	LOGGER.debug("enter the method updateVmInstanceStatus(). updateInfo : {}", updateInfo);
    	int effectCounts = 0;
    	ResourceDBUpdateUtils dbUtil = new ResourceDBUpdateUtils();
    	effectCounts = dbUtil.updateDBStatus("vminstance", updateInfo);
    	LOGGER.debug("leave the method updateVmInstanceStatus!");
    	return effectCounts;
    }
    
    /**
     * Changes the nic private IP of the template behind an instance: the row found by vmid
     * supplies the template id passed to VmTemplateDBAccessor. Empty arguments raise 5100002, a
     * missing row 5100003, and a DBOperatorException 5100007.
     */
    public void updateNicPrivateIpByResId(String phyResId, String ipAddr) throws StackException
    {
    	LOGGER.debug("[AME]updateNicPrivateIpByResId: phyResId={}, ipAddr={}", phyResId, ipAddr);
    	
    	if (StringUtils.isEmpty(phyResId) || StringUtils.isEmpty(ipAddr))
    	{
    		LOGGER.error("[AME]updateNicPrivateIpByResId: phyResId or ipAddr empty");
    		throw new StackException(5100002);
    	}
    	
    	try {
    		
    		VMInstanceBean vmInstance = getTableOperator().selectByPrimaryKey(phyResId);
    		if ( vmInstance==null ) {
    			LOGGER.error("[AME]updateNicPrivateIpByResId: vmInstance null");
    			throw new StackException(5100003);
    		} 
    		
    		VmTemplateDBAccessor vmTemplateDbAccess = (VmTemplateDBAccessor)DaoFactory.getDaoObject(VmTemplateDBAccessor.class);
        	vmTemplateDbAccess.updateNicPrivateIpByTemplateId(vmInstance.getVmTemplateId(), ipAddr);
		} catch (DBOperatorException e) {
			LOGGER.error("[AME]updateNicPrivateIpByResId: db operator exception ", e);
			throw new StackException(5100007);
		}
    	
    	LOGGER.debug("[AME]updateNicPrivateIpByResId: successfully");
    }
    
    /**
     * Builds a StackResourceInfo for one VM linked to the stack, with its name, vmid and the type
     * GM::Instance, plus the stack id and any stored error code. It returns null rather than
     * raising for empty arguments, for no matching row, or when the StackResourceInfo constructor
     * throws IllegalArgumentException.
     */
    public StackResourceInfo selectByPhysicalID(String stackID, String phyID)
    {
    	 if(StringHelper.isNullOrEmpty(stackID)||StringHelper.isNullOrEmpty(phyID))
         {
         	LOGGER.error("SelectByPhysicalID failed, invalid parameter, stackID:{}, phyID:{}",
         			stackID, phyID);
         	return null;
         }
    	//get physi resource instance under stack
    	 QueryOperator query = DBHelper.createQueryOperator();
         StringBuilder selectSqlBuilder = new StringBuilder(SELECT_PHY_JOIN_STACK);
         query.addParameter(stackID);
         query.addParameter(phyID);
         query.setSql(selectSqlBuilder.toString());
         query.access();
        
         if (!query.resultSetAvailable())
         {
             LOGGER.info("SelectByPhysicalID finish, response is empty");
             return null;
         }
         // construct the structure info.
         RsDataSet rds = new RsDataSet(query.getSqlResultSet());
         StackResourceInfo stackResourceInfo = null;
         try{
         	stackResourceInfo = new StackResourceInfo(
       		     rds.getFieldValueAsString(COL_VMINSTANCE_NAME),
       		     rds.getFieldValueAsString(COL_VMINSTANCE_ID),
       		  null,
       		   //This is the fixed type value for vm instance, in GM.
       		     "GM::Instance", 
                 null, null); 
         }catch(IllegalArgumentException e)
         {
        	 LOGGER.error("StackResourceStatus.valueOf exception", e);
        	 return null;
         }
         
         stackResourceInfo.setStackID(stackID);
        
         //Set error info if the status is create failed.
         String strErrCode = rds.getFieldValueAsString((String) COL_STATUS_ERROR_CODE);
         if(!StringHelper.isNullOrEmpty(strErrCode))
         {
             try
             {
            	 int errorCode=Integer.valueOf(strErrCode);
            	 stackResourceInfo.setStackStatusErrorCode(errorCode);
                 //Get error message from configuration
                 //No message for NO_ERROR
                 if(errorCode!=0)
                 {
    	            Map<String, String> errMsg=ErrorMsgHelper.getErrorMsg(errorCode);
    	       	    stackResourceInfo.setResourceStatusReason(errMsg);
    	         }
             }catch(NumberFormatException nfe)
             {
            	 LOGGER.error("Tranform formate failed!", nfe);
             }
         }
        
     
        return stackResourceInfo;
    }
    
    /**
     * Sets vminstanceid on the row with vmid resId in one UPDATE; the affected-row count is not
     * checked, and a DBAccessException raises StackException 5100003.
     */
    public void updateVMInstanceIDByResID(String resId, String vmInstanceId) throws StackException
    {
    	LOGGER.info("updateVMInstanceIDByResID: resId={}, vmInstanceId={}", resId, vmInstanceId);
    	UpdateOperator update = DBHelper.createUpdateOperator();
    	update.setSql("update vminstance set vminstanceid=? where vmid=?");
    	update.addParameter(vmInstanceId);
    	update.addParameter(resId);
    	
		try {
			update.access();
		} catch (DBAccessException e) {
			LOGGER.error("updateVMInstanceIDByResID: resId={}, vmInstanceId={}", resId, vmInstanceId);
			LOGGER.error("updateVMInstanceIDByResID: DBAccessException e", e);
			throw new StackException(5100003);
		}
    	
		LOGGER.info("updateVMInstanceIDByResID: succeed");
    }
    
    /**
     * Inserts a new vminstance row with id, template, name, description, resource key and status.
     * phyID, templateID and vmName must be non-empty or StackException 5100001 is raised; the
     * other three may be null. Any exception from the insert becomes 5100007.
     */
    public void saveVmInstanceBasicInfo(String phyID , String templateID, String vmName, String description, String resKey,
			String status) throws StackException
	{
    	LOGGER.debug("Enter saveBasicVmInstanceInfo");
    	if(StringHelper.isNullOrEmpty(phyID)||
    			StringHelper.isNullOrEmpty(templateID)||StringHelper.isNullOrEmpty(vmName))
    	{     		
    		LOGGER.error("saveBasicVmInstanceInfo miss required parameters, phyID : {}, templateID : {}, vmName : {}", 
    				phyID, templateID, vmName);
    		throw new StackException(5100001, "saveBasicVmInstanceInfo miss required parameters");
    	}
    	LOGGER.info("phyID : {}, templateID : {}, vmName : {}", phyID, templateID, vmName);

    	StringBuilder sqlBuilder = new StringBuilder(INSERT_SQL);
    	sqlBuilder.append(" (vmid, vmtemplateid, vmname, description, resourcekey, status)");
    	sqlBuilder.append(" values(?, ?, ?, ?, ?, ?)");
    	UpdateOperator opt = new UpdateOperator();
    	opt.setSql(sqlBuilder.toString());
    	opt.addParameter(phyID);
    	opt.addParameter(templateID);
    	opt.addParameter(vmName);
    	opt.addParameter(description);
    	opt.addParameter(resKey);
    	opt.addParameter(status);
    	try{
		opt.access();
    	}
    	catch(Exception e)
    	{
    		LOGGER.error("insert vminstance table DB exception!");
    		throw new StackException(5100007);
    	}	
    	
	}
    
    /**
     * Maps each given vmid to the resourcekey of its template. Null input raises StackException
     * 5100003, an empty list returns an empty map, and a vmid with no joined template is absent
     * from the result.
     */
    public Map<String, String> getResourceKeyByVmIds(List<String> vmIds)throws StackException
    {
        LOGGER.debug("[AME]getResourceKeyByVmIds: vmIds={}", vmIds);
        
        if ( vmIds==null ) 
        {
            LOGGER.error("getResourceKeyByVmIds, vmIds is null.");
            throw new StackException(5100003);
        }
        
        Map<String, String> retur = new HashMap<String, String>();
        
        if (vmIds.isEmpty()) {
            LOGGER.warn("[AME]getResourceKeyByVmIds: vmIds is empty");
            return retur;
        }
        
        StringBuilder sql = new StringBuilder(SELECT_VMTEMP_RESOURCEIDS_BY_VM_IDS);
        QueryOperator query = DBHelper.createQueryOperator();
        sql.append("(");
        for (String id : vmIds) {
            sql.append("? ,");
            query.addParameter(id);
        }
        // Same trailing-comma trim: [a, b] yields "... in (? ,? )".
        sql.deleteCharAt(sql.length()-1).append(')');
        
        query.setSql(sql.toString());
        try
        {    
            query.access();
        }
        catch (DBAccessException e) 
        {
            LOGGER.error("[AME]getResourceKeyByVmIds: db access exception ", e );
            throw new StackException(5100007);
        }
        List<Map<String, Object>> queryLst = query.getSqlResultSet();
        
        for (Map<String, Object> queryMap : queryLst)
        {
            retur.put((String)queryMap.get(COL_VMINSTANCE_ID), (String)queryMap.get(COL_VMTEMP_RESOURCEKEY));
        }
        
        LOGGER.debug("[AME]getResourceKeyByVmIds: retur={}", retur);
        return retur;
    }
    
    /**
     * 返回VM ResourceKey->VMTemplate ResourceKey的映射表
     * 
     * @param vmIds
     * @return VM ResourceKey对应的VMTemplate的ResourceKey
     */
    public Map<String, String> getVmToVmtReskeyMap(List<String> vmIds)
    {
        // Null or empty input returns the immutable empty map, so callers cannot add entries to
        // it.
        if(vmIds == null || vmIds.isEmpty())
        {
            LOGGER.error("getVmToVmtReskeyMap error, vmId is invalid.");
            return Collections.emptyMap();
        }
        LOGGER.debug("Enter getVmToVmtReskeyMap, vmIds:{}", vmIds);
        QueryOperator query = new QueryOperator();
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT a.resourcekey AS vmtreskey, b.resourcekey AS vmreskey ")
            .append("from vmtemplate AS a, vminstance AS b ")
            .append("WHERE a.vmtemplateid=b.vmtemplateid AND b.vmid in( ");
        
        for (String id : vmIds) 
        {
            sql.append("? ,");
            query.addParameter(id);
        }
        
        sql.deleteCharAt(sql.length()-1).append(')');
        query.setSql(sql.toString());
        query.access();
        // Keyed by the instance resourcekey rather than vmid; instances sharing a resourcekey keep
        // only the last row's template key.
        Map<String, String> vmToVmtKeyMap = new HashMap<String, String>();      
        List<Map<String, Object>> queryLst = query.getSqlResultSet();
        for (Map<String, Object> queryMap : queryLst)
        {
            String vmKey = (String)queryMap.get("vmreskey");
            String vmtKey = (String)queryMap.get("vmtreskey");
            vmToVmtKeyMap.put(vmKey, vmtKey);
        }
        LOGGER.debug("Leave getVmToVmtReskeyMap, {}", vmToVmtKeyMap);
        return vmToVmtKeyMap;
    }
    /**
     * getVMsNotStopped: status <> stoped
     * @return List<VMInstanceBean>
     * @throws StackException 
     */
    public List<VMInstanceBean> getVMsNotStopped() throws StackException
    {
    	LOGGER.info("[AME]Enter getVMsNotStopped.");
    	// The "<>" test also drops rows whose status is NULL, since SQL treats that comparison as
    	// unknown.
    	StringBuilder sql = new StringBuilder("select * from vminstance where status <> ('stoped');");
    	
    	QueryOperator query = DBHelper.createQueryOperator();
    	query.setSql(sql.toString());
    	try {
 			query.access();
 		} catch (DBAccessException e) {
 			LOGGER.error("[AME]getVMInstanceListByResourceIds: db access exception ", e );
 			throw new StackException(5100007);
 		}
    	
    	return query.getResultList(VMInstanceBean.class);
    }
    /**
     * Inserts the bean as given through the cached table operator; no field is checked here.
     */
    public void insert(VMInstanceBean bean){
    	this.getTableOperator().insert(bean);
    }
    
    /**
     * Writes createorder for each VM's relation row, one UPDATE per VM in list order, after
     * converting its VMInstanceID through StringHelper.getIdFromIrmLongId. Null or empty input
     * raises 5100001; the first DBAccessException ends the loop, so later VMs are not updated, and
     * raises 5100007.
     */
    public void updateVMStartOrder(List<VMInstanceInfo> vmInfos) throws StackException
    {
    	LOGGER.debug("updateVMStartOrder: vmInfos={}", vmInfos);
    	
    	if ( vmInfos==null || vmInfos.isEmpty() ) 
    	{
    		LOGGER.error("updateVMStartOrder: vmInfos null or empty");
    		throw new StackException(5100001);
    	}
    	
		try {
			for (VMInstanceInfo vm : vmInfos) {
				UpdateOperator update = DBHelper.createUpdateOperator();
				update.setSql(UPDATE_VM_CREATEORDER);
				update.addParameter(vm.getOrder());
				update.addParameter(StringHelper.getIdFromIrmLongId(vm.getVMInstanceID()));
				update.access();
			}
		} catch (DBAccessException e) {
			LOGGER.error("updateVMStartOrder: update failed. vmInfos={}", vmInfos);
			LOGGER.error("updateVMStartOrder: DBAccessException e", e);
			throw new StackException(5100007);
		}
    	
		LOGGER.debug("updateVMStartOrder: update succeed");
    }
    
    /**
     * Maps each vminstanceid to the createorder of its stack relation row. Null or empty input
     * raises 5100001 and a failed query 5100007; ids with no relation row are absent.
     */
    public Map<String, Integer> getVmInstanceIdCreateOrderMap(List<String> vmInstanceIdList) throws StackException
    {
    	LOGGER.debug("getVmInstanceIdCreateOrderMap: vmInstanceIdList={}", vmInstanceIdList);
    	
    	if ( vmInstanceIdList==null || vmInstanceIdList.isEmpty() ) 
    	{
    		LOGGER.error("getVmInstanceIdCreateOrderMap: vmInstanceIdList null or empty");
    		throw new StackException(5100001);
    	}
    	
    	QueryOperator query = DBHelper.createQueryOperator();
    	StringBuilder sql = new StringBuilder(QUERY_VM_RESOURCE_BY_VMINSTANCEIDS);
    	
    	for (String vmInstanceId : vmInstanceIdList) {
    		sql.append("? ,");
			query.addParameter(vmInstanceId);
		}
		
    	sql.deleteCharAt(sql.length() - 1);
    	sql.append(")");
		query.setSql(sql.toString());
		
		try {
			query.access();
		} catch (DBAccessException e) {
			LOGGER.error("getVmInstanceIdCreateOrderMap: vmInstanceIdList={}", vmInstanceIdList);
			LOGGER.error("getVmInstanceIdCreateOrderMap: DBAccessException e", e);
			throw new StackException(5100007);
		}
		
		Map<String, Integer> retur = new HashMap<String, Integer>();
		// An instance id with several relation rows keeps the last createorder read.
		for (Map<String, Object> record : query.getSqlResultSet() ) {
			String vmInstanceId = (String)record.get("vminstanceid");
			// createorder is cast to Integer and unboxed into an int.
			int order = (Integer)record.get("createorder");
			retur.put(vmInstanceId, order);
		}
		
		LOGGER.debug("getVmInstanceIdCreateOrderMap: retur={}", retur);
		return retur;
    }
}
