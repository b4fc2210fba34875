/*
 * Reads and updates stack resource rows held in the vmtemplate, vminstance and ame_portgroup
 * tables. getResourceByKey joins a stack with its related resources of one table and returns raw
 * column maps. convertDBResourceToResourceInfo turns those maps into StackResourceInfo objects,
 * attaching an error-derived status reason to resources that have not completed. updateDBStatus
 * writes status, error code and message parameters back to one resource row by its id.
 */
package com.misator.ame.common.service;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.impl.DBUpdate;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

/**
 * 资源DB更新公共类
 * 
 */
public class ResourceDBUpdateUtils
{
    private static final AppLogger LOGGER = AppLogger.getInstance(ResourceDBUpdateUtils.class);
    
    /**
     * Column names appended by updateDBStatus: status, statuserrorcode and errormessageparameters
     * go in the SET clause, and the three id columns go in the WHERE clause according to the table
     * name.
     */
    private final String COL_STATUS = "status";
    
    private final Object COL_STATUS_ERROR_CODE = "statuserrorcode";
    
    private final String COL_PORTGROUP_ID = "portgroupid";
    
    private final String COL_VMINSTANCE_ID = "vmid";
    
    private final String COL_VMTEMPLATE_ID = "vmtemplateid";
    
    private final Object COL_ERROR_MESSAGE_PARAMETERS = "errormessageparameters";
    
    /**
     * Each query joins stack a to stack_resource_relation b and a resource table c, binds the
     * stack id as its only placeholder, and ends inside a WHERE clause so getResourceByKey can
     * append "and c.column = ?" filters. The template query selects no status or time columns.
     */
    private static final String QUERY_VMTEMPLATE_INFO_SQL = "select a.stackid, a.stackstatus, c.statuserrorcode, c.errormessageparameters, b.resourcetype, c.vmtemplateid, c.vmtemplatename, c.vmtemplaterid, "
            + "c.vmtemplatebody, c.resourcekey, c.description "
            + "from stack a, stack_resource_relation b, vmtemplate c where a.stackid=? and a.stackid=b.stackid and b.resourceid=c.vmtemplateid";
    
    private static final String QUERY_VMINSTANCE_INFO_SQL = "select a.stackid, a.stackstatus, c.statuserrorcode, c.errormessageparameters, b.resourcetype, c.vmid, c.vmname, c.status, "
            + "c.vminstanceid, c.creationbegintime, c.creationendtime, c.description, c.resourcekey "
            + "from stack a, stack_resource_relation b, vminstance c where a.stackid=? and a.stackid=b.stackid and b.resourceid=c.vmid ";
    
    private static final String QUERY_PORTGROUP_INFO_SQL = "select a.stackid, a.stackstatus, c.statuserrorcode, c.errormessageparameters, b.resourcetype, c.portgroupid, c.portgroupname, c.status, c.createdtime, "
            + "c.resourcekey, c.description "
            + "from stack a, stack_resource_relation b, ame_portgroup c where a.stackid=? and a.stackid=b.stackid and b.resourceid=c.portgroupid";
    
    /**
     * Description : 按stackId及附加列条件查询指定资源表的数据
     * 
     * @param stackId
     * @return
     * @throws StackException 
     */
    public static List<Map<String, Object>> getResourceByKey(String stackId, String tableName, List<String> paramName, List<String> params) throws StackException
    {
        LOGGER.debug("[AME]ResourceDBUpdateUtils.getResourceByKey: stackId={},  tableName={}, paramName={}, params={}", new Object[]{stackId, tableName, paramName, params});
        
        if (StringUtils.isEmpty(stackId))
        {
            LOGGER.error("getResourceByKey failed, invalid stackId : {}", stackId);
            throw new StackException(5100003, "stackId is invalid.");
        }
        
        // The table name only selects one of the three fixed queries; any other value, null
        // included, throws 5100003 before the database is touched.
        StringBuilder sql = null;
        if ("vmtemplate".equals(tableName))
        {
            sql = new StringBuilder(QUERY_VMTEMPLATE_INFO_SQL);
        }
        else if ("vminstance".equals(tableName))
        {
            sql = new StringBuilder(QUERY_VMINSTANCE_INFO_SQL);
        }
        else if ("ame_portgroup".equals(tableName))
        {
            sql = new StringBuilder(QUERY_PORTGROUP_INFO_SQL);
        }
        else
        {
            LOGGER.error("query db failed, invalid tableName : {}", tableName);
            throw new StackException(5100003, "query tableName is invalid.");
        }
        
        QueryOperator query = DBHelper.createQueryOperator();
        // The stack id is bound first because it fills the base query's placeholder; the extra
        // filter values follow in list order.
        query.addParameter(stackId);
        
        // paramName and params are parallel lists, so params needs at least as many entries as
        // paramName. For example, names ["vmname"] and values ["vm1"] append " and c.vmname = ?"
        // and bind "vm1".
        int size = paramName.size();
        for (int i = 0; i < size; i++)
        {
            sql.append(" and c.").append(paramName.get(i)).append(" = ?");
            query.addParameter(params.get(i));
        }
        
        query.setSql(sql.toString());
        
        try 
		{
			// A DBAccessException is logged with its cause and replaced by StackException 5100007.
			query.access();
		} catch (DBAccessException e) 
		{
			LOGGER.error("[AME]getResourceByKey: db access exception. ", e);
			throw new StackException(5100007);
		}
        
        List<Map<String, Object>> result = query.getSqlResultSet();
        
        return result;
    }
    
    /**
     * Builds one StackResourceInfo per row, in row order, and an empty list gives an empty result.
     * Id, name and time columns are chosen by the row's resourcetype. Rows of any other type are
     * still added, with null id, name and times.
     */
    public static List<StackResourceInfo> convertDBResourceToResourceInfo(String aResourceType,
            List<Map<String, Object>> result)
    {
        
        List<StackResourceInfo> resources = new ArrayList<StackResourceInfo>();
        
        for (Map<String, Object> e : result)
        {
            String stackId = (String)e.get("stackid");
            String stackStatus = (String)e.get("stackstatus");
            String statusErrorCode = (String)e.get("statuserrorcode");
            String errorMsgParameters = (String)e.get("errormessageparameters");
            String resourceType = (String)e.get("resourcetype");
            String id = null;
            String name = null;
            if ("GM::Instance".equals(resourceType))
            {
                id = (String)e.get("vmid");
                name = (String)e.get("vmname");
            }
            else if ("GM::Network".equals(resourceType))
            {
                id = (String)e.get("portgroupid");
                name = (String)e.get("portgroupname");
            }
            else if ("GM::VmTemplate".equals(resourceType))
            {
                id = (String)e.get("vmtemplateid");
                name = (String)e.get("vmtemplatename");
            }
            
            String status = (String)e.get("status");
            String creationBeginTime = null;
            String creationEndTime = null;
            if ("GM::Instance".equals(resourceType))
            {
                creationBeginTime = (String)e.get("creationbegintime");
                creationEndTime = (String)e.get("creationendtime");
            }
            else if ("GM::Network".equals(resourceType))
            {
                creationBeginTime = (String)e.get("createdtime");
                creationEndTime = (String)e.get("createdtime");
            }
            
            String description = (String)e.get("description");
            String resourceKey = (String)e.get("resourcekey");
            
            StackResourceInfo stackResourceInfo = null;
            
            // Templates are always CREATE_COMPLETE with no times, since their rows carry no status
            // column. Other types get their status from the resource status and the stack status
            // together through getStatusEnum.
            if ("GM::VmTemplate".equals(resourceType))
            {
                stackResourceInfo = new StackResourceInfo(name, id, StackResourceStatus.CREATE_COMPLETE, resourceType, null, null);
            }
            else
            {
                stackResourceInfo = new StackResourceInfo(name, id, StackResourceStatus.getStatusEnum(status, stackStatus), resourceType, creationBeginTime, creationEndTime);
            }
            stackResourceInfo.setStackID(stackId);
            stackResourceInfo.setDescription(description);
            stackResourceInfo.setStackResourceKey(resourceKey);
            
            // Error details are attached only to resources that are neither complete nor in
            // progress, and only when the row holds a non-empty error code.
            if (StackResourceStatus.CREATE_COMPLETE != stackResourceInfo.getResourceStatus() && StackResourceStatus.CREATE_IN_PROGRESS != stackResourceInfo.getResourceStatus())
            {
                if (!StringHelper.isNullOrEmpty(statusErrorCode)){
                    int errorCode = 0;
                    try 
                    {
                        // A non-numeric code is logged and leaves errorCode at 0, so neither the
                        // code nor a reason is set. A code of 0 is stored but yields no reason.
                        errorCode = Integer.valueOf(statusErrorCode);
                        stackResourceInfo.setStackStatusErrorCode(errorCode);
                        if (errorCode != 0)
                        {
                            stackResourceInfo.setResourceStatusReason(ErrorMsgHelper.getErrorMsg(errorCode)); 
                        }
                    }
                    catch (NumberFormatException  nfe) 
                    {
                        LOGGER.error("[AME]convertDBResourceToResourceInfo: Tranform formate failed!", nfe);
                    }
                    
                    // For a non-zero code the reason is set again. With a non-empty
                    // errormessageparameters string, the parsed parameter array fills the message
                    // and replaces the plain one set above. With an empty string, the same plain
                    // message is simply set a second time.
                    if (errorCode != 0)
                    {
                        if (!StringHelper.isNullOrEmpty(errorMsgParameters))
                        {
                            String[] params = ErrorMsgHelper.parseMsgParamString(errorMsgParameters); 
                            stackResourceInfo.setResourceStatusReason(ErrorMsgHelper.getErrorMsg(errorCode, params));
                        }
                        else 
                        {
                            stackResourceInfo.setResourceStatusReason(ErrorMsgHelper.getErrorMsg(errorCode)); 
                        }
                        
                    }
                }
            }
                            
            
            resources.add(stackResourceInfo);
        }
       return resources;
    }
    
    /**
     * Builds "update <table> set ... where <idcolumn>=?" from the fields of resourceParam that are
     * present. It returns the affected-row count, or -1 for an unknown table name, in which case
     * nothing is executed. A null or empty resource id throws 5100003 before any SQL is built.
     */
    public int updateDBStatus(String tableName,ResourceUpdateParamsInfo resourceParam) throws StackException
    {
        LOGGER.debug("enter the method updateDBStatus(). tableName is : {}, resourceParam is : {}", new Object[] {tableName, resourceParam});
        
        if (StringHelper.isNullOrEmpty(resourceParam.getResourceId()))
        {
            LOGGER.error("Update " + tableName + " Status failed, invalid resourceId : {}", resourceParam.getResourceId());
            throw new StackException(5100003, "resourceId is invalid.");
        }
        
        StringBuilder builder = new StringBuilder();
        builder.append("update ");
        builder.append(tableName);
        builder.append(" set ");
        
        
        UpdateOperator update = DBHelper.createUpdateOperator();
        // paraList mirrors every value bound to update, in the same order, so that the exact
        // statement and its values can be passed to DBUpdate if a forced update fails.
        List<Object> paraList = new ArrayList<Object>();
        
        if (!StringHelper.isNullOrEmpty(resourceParam.getResourceStatus()))
        {
            builder.append(COL_STATUS).append("=?, ");
            update.addParameter(resourceParam.getResourceStatus());
            paraList.add(resourceParam.getResourceStatus());
        }
        
        // 错误码为负值（默认-1）时不更新状态错误码
        if (resourceParam.getErrorCode() >= 0)
        {
            builder.append(COL_STATUS_ERROR_CODE).append("=?, ");
            update.addParameter(Integer.valueOf(resourceParam.getErrorCode()));
            paraList.add(Integer.valueOf(resourceParam.getErrorCode()));
        }
        
        // The parameters are joined into one string by genMsgParamString. When there are none, the
        // column is set to SQL null instead of being left unchanged, which clears earlier
        // parameters.
        if (null != resourceParam.getParams() && resourceParam.getParams().length > 0)
        {
            builder.append(COL_ERROR_MESSAGE_PARAMETERS).append("=?, ");
            update.addParameter(ErrorMsgHelper.genMsgParamString(resourceParam.getParams()));
            paraList.add(ErrorMsgHelper.genMsgParamString(resourceParam.getParams()));
        }
        else
        {
            builder.append(COL_ERROR_MESSAGE_PARAMETERS).append("=null, ");
        }
        
        
        // The clause ends with ", " from the last column appended, and deleting from that comma
        // trims it. For example, "set status=?, errormessageparameters=null, " becomes "set
        // status=?, errormessageparameters=null". If no comma were found, the method would return
        // 0 without running anything.
        int index = builder.lastIndexOf(",");
        if (index <= 0)
        {
            LOGGER.info("Update finish, no need to update");
            return 0;
        }
        
        builder.delete(index, builder.length());
        builder.append(" where ");
        if ("ame_portgroup".equals(tableName))
        {
        	builder.append(COL_PORTGROUP_ID);
        }
        else if ("vminstance".equals(tableName))
        {
        	builder.append(COL_VMINSTANCE_ID);
        }
        else if ("vmtemplate".equals(tableName))
        {
        	builder.append(COL_VMTEMPLATE_ID);
        }
        else
        {
        
        	LOGGER.error("Unkown resource type to update. ");
            return -1;
        }
        builder.append("=?");

        // The id is bound last because the WHERE placeholder follows every SET placeholder.
        // Binding order must match placeholder order: status, error code, parameters, id.
        update.addParameter(resourceParam.getResourceId());
        update.setSql(builder.toString());
        paraList.add(resourceParam.getResourceId());
        
        // In force mode, a DBOperatorException passes the statement text and paraList to
        // DBUpdate.addDbUpdateDao and is then rethrown, so the caller still sees the failure.
        // Without force, the exception propagates directly.
        if (resourceParam.isForce())
        {
            try
            {
                update.access();
            }
            catch (DBOperatorException e)
            {
                LOGGER.warn("DBUpdate.addDbUpdateDao({}, {})", new Object[] {builder.toString(), paraList});
                
                DBUpdate.addDbUpdateDao(builder.toString(), paraList, null);
                throw e;
            }
        }
        else
        {
            update.access();
        }
        LOGGER.debug("leave the method updatePortGroupStatus().");
        
        return update.getEffectCounts();
    }

}
