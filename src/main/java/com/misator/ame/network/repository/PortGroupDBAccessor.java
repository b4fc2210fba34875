/*
 * Reads and writes port group rows in the ame_portgroup table. Inserts go through one
 * TableOperator, which is created on first use and then cached. Queries and deletes build a fresh
 * QueryOperator or UpdateOperator from DBHelper on each call and bind positional parameters in the
 * order of the ? marks. Lookups scoped to a stack join stack_resource_relation on resourceid =
 * portgroupid, so they only see port groups the stack lists as its resources. Bad input or a
 * failure is reported as null or -1 by some methods and as a StackException code by others.
 */
package com.misator.ame.network.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.service.ResourceDBUpdateUtils;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.network.repository.db.model.PortGroupBean;

import java.util.ArrayList;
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
import org.wcc.framework.persistence.dao.DaoFactoryException;

/**
 * PortGroupDBAccessor
 */
public class PortGroupDBAccessor
{
	
	private final AppLogger LOGGER = AppLogger.getInstance(PortGroupDBAccessor.class);

	/**
	 * Built by getTableOperator on first use and reused by later inserts. It stays null while
	 * creation fails, so the next call tries again.
	 */
	private TableOperator<PortGroupBean> table;
	
    /**
     * Fetches a single port group by its primary id, selecting a fixed list of columns rather than
     * all of them.
     */
    private final String QUERY_BY_KEY_SQL = "select resourcekey, errormessageparameters, status, portgroupinstanceid, description, portgroupname, createdtime, statuserrorcode, portgroupid from ame_portgroup where portgroupid = ?";
	/**
	 * The parameters are bound as portgroupinstanceid first, then stackid. The join keeps only
	 * port groups that the given stack lists as its resources.
	 */
	private final String QUERY_BY_NETWORKID_SQL = "select a.* from ame_portgroup a, stack_resource_relation b where a.portgroupinstanceid=? and b.stackid=? and a.portgroupid=b.resourceid";
	/**
	 * Goes from the port group through stack_resource_relation to its owning stack row in order to
	 * read vdcid.
	 */
	private final String QUERY_VDC_ID_BY_PORTGROUP_ID_SQL = "select a.vdcid from stack a, stack_resource_relation b, ame_portgroup c where a.stackid=b.stackid and b.resourceid=c.portgroupid and c.portgroupid=?;";
	private final String COL_VDC_ID = "vdcid";
	
	private final String DELETE_BY_KEY_SQL = "delete from ame_portgroup where portgroupid = ?";
	/**
	 * Removes every port group row whose id is listed as a resource of the given stack. The
	 * relation rows themselves are left in place.
	 */
	private final String DELETE_BY_APP_SQL = "delete from ame_portgroup where portgroupid in (select resourceid from stack_resource_relation where stackid=?)";

	/**
	 * A row matches only when the id is both the port group's id and a resource of the given
	 * stack, so an id that belongs to another stack returns nothing.
	 */
	private final String SELECT_PHY_JOIN_STACK = 
	        "select a.* from ame_portgroup a, stack_resource_relation b where b.stackid = ? and b.resourceid = ? and b.resourceid = a.portgroupid";

	// 根据appId查询所有关联portGroup
	private final String SELECT_PG_BY_APP = "select a.* from ame_portgroup a, stack_resource_relation b"
			+ " where a.portgroupid=b.resourceid and b.resourcetype='GM::Network' and b.stackid=?";

	private final String COL_PORTGROUP_NAME = "portgroupname";

    private final String COL_PORTGROUP_ID = "portgroupid";

	/**
	 * Typed as Object, so selectByPhysicalID casts it back to String before reading the column.
	 */
	private final Object COL_STATUS_ERROR_CODE = "statuserrorcode";

	/**
	 * insert
	 * @param bean PortGroupBean
	 * @return int
	 */
	public int insert(PortGroupBean bean)
	{
	    // Returns -1 for a null bean and also when the table operator cannot be created. Otherwise
	    // the result comes from TableOperator.insert.
	    if (null == bean)
	    {
	        LOGGER.error("input para portGroupBean is null");
	        return -1;
	    }
		
		// getTableOperator stores the operator in table, so reading the field after a non-null
		// result uses the same instance.
		if (null != getTableOperator())
		{
			return table.insert(bean);
		}
		else
		{
			LOGGER.error("TableOperator is null");
			return -1;
		}
	}
	
	/**
	 * 依据APPID查询所有网络资源信息
	 * @param appId String
	 * @return List<Map<String, Object>>
	 * @throws StackException 栈异常
	 */
	public List<Map<String, Object>> getPGDBInfoByApp(String appId)
            throws StackException {
        LOGGER.debug("getPGDBInfoByApp: appId={}", appId);
        // An empty appId and a failed query both raise the same code, 5100001.
        if (StringHelper.isNullOrEmpty(appId)) {
            LOGGER.error("getPGDBInfoByApp: appId invalid");
            throw new StackException(5100001);
        }

        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_PG_BY_APP);
        query.addParameter(appId);
        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("getPGDBInfoByApp: appId={}", appId);
            LOGGER.error("getPGDBInfoByApp: DBAccessException e", e);
            throw new StackException(5100001);
        }

        return query.getSqlResultSet();
    }
	
	/**
	 * select PortGroupBean By NetworkId
	 * @param networkId String
	 * @param appId String
	 * @return PortGroupBean
	 */
	public PortGroupBean selectByNetworkId(String networkId, String appId)
	{
		// Returns null without querying when either id is empty.
		if(!StringUtils.isEmpty(networkId)&&!StringUtils.isEmpty(appId)){
			QueryOperator query = DBHelper.createQueryOperator();
			query.setSql(QUERY_BY_NETWORKID_SQL);
			query.addParameter(networkId);
			query.addParameter(appId);
			
			query.access();
			
			List<PortGroupBean> list = query.getResultList(PortGroupBean.class);
			
			if (null != list && !list.isEmpty())
			{
				// When several rows match, only the first is returned.
				return list.get(0);
			}
			else
			{
				LOGGER.warn("networkId is not exist.");
				return null;
			}
		}
		return null;
	}
	
	/**
	 * select PortGroupBean by ID
	 * @param id String
	 * @return PortGroupBean
	 */
	public PortGroupBean select(String id)
	{
		// An empty id yields null, the same result as an id with no row, so callers must check for
		// null.
		if (StringHelper.isNullOrEmpty(id))
		{
			LOGGER.error("input para portGroupId is null");
			return null;
		}

		QueryOperator query = DBHelper.createQueryOperator();
		query.setSql(QUERY_BY_KEY_SQL);
		query.addParameter(id);
		
		query.access();
		
		List<PortGroupBean> list = query.getResultList(PortGroupBean.class);
		
		if (null != list && !list.isEmpty())
		{
			// The id is the primary key here, so at most the first row is used.
			return list.get(0);
		}
		else
		{
			LOGGER.error("portGroupId is not exist.");
			return null;
		}
	}
	
	/**
	 * delete
	 * @param portGroupId String
	 * @return int
	 */
	public int delete(String portGroupId) 
	{
	    // Returns -1 for rejected input. After a delete the result is the affected row count, so 0
	    // means no row had that id.
	    if (StringUtils.isEmpty(portGroupId))
	    {
	        LOGGER.error("input para portGroupId is null");
	        return -1;
	    }

        UpdateOperator delete = DBHelper.createUpdateOperator();
        delete.setSql(DELETE_BY_KEY_SQL);
        delete.addParameter(portGroupId);
        delete.access();
		
		return delete.getEffectCounts();
	}
	
	/**
	 * 依据APPID删除所有网络资源信息
	 * @param appId String
	 * @exception StackException 栈异常
	 */
	public void deleteByAppId(String appId) throws StackException
	{
	    LOGGER.debug("deleteByAppId: appId={}", appId);
	    // Empty input throws code 5100001, while a failed delete throws 5100007.
	    if(StringUtils.isEmpty(appId)){
	        LOGGER.error("deleteByAppId: appId null or empty");
	        throw new StackException(5100001);
	    }
	    
        UpdateOperator update = DBHelper.createUpdateOperator();

        update.setSql(DELETE_BY_APP_SQL);
        update.addParameter(appId);
        
        try
        {
            update.access();
        }
        catch (DBAccessException e)
        {
            LOGGER.error("deleteByAppId: DBAccessException e", e);
            throw new StackException(5100007);
        }
         
        LOGGER.debug("deleteByAppId: pg removed succeed");
        
	}
	
	/**
	 * 更新PortGroup数据库状态信息
	 * @param updateInfo ResourceUpdateParamsInfo
	 * @return int
	 * @throws StackException 方法异常
	 */
	  public int updatePortGroupStatus(ResourceUpdateParamsInfo updateInfo)
	            throws StackException {
	        LOGGER.debug(
	                "enter the method updatePortGroupStatus(). updateInfo : {}",
	                updateInfo);
	        // Delegates to the shared status updater, passing the ame_portgroup table name, and
	        // returns the count that updater reports.
	        ResourceDBUpdateUtils dbUtil = new ResourceDBUpdateUtils();
	        int effectCounts=dbUtil.updateDBStatus("ame_portgroup", updateInfo);
	        LOGGER.debug("leave the method updatePortGroupStatus().");
			return effectCounts;
	    }
	
	/**
	 *  获取指定条件下的资源信息
	 * @param stackId String
	 * @param resourceId String 
	 * @param resourceKey String
	 * @param resourceName String
	 * @return List<Map<String, Object>>
	 * @throws StackException 获取资源失败
	 */
	public List<Map<String, Object>> getResourceByKey(String stackId,
            String resourceId, String resourceKey, String resourceName)
                    throws StackException {
        LOGGER.debug(
                "[AME]getResourceByKey: stackId={}, resourceId={}, resourceKey={}",
                stackId, resourceId, resourceKey);
        
        // paraName and params are parallel lists: entry i of paraName names the column for value i
        // of params. A criterion is added only when its argument is non-empty. For example,
        // resourceId "pg1" with resourceName "net" gives paraName [portgroupid, portgroupname] and
        // params [pg1, net].
        List<String> paraName = new ArrayList<String>();
        List<String> params = new ArrayList<String>();
        
        if (!StringUtils.isEmpty(resourceId)) {
            paraName.add(COL_PORTGROUP_ID);
            params.add(resourceId);
        }
        
        if (!StringUtils.isEmpty(resourceKey)) {
            paraName.add("resourcekey");
            params.add(resourceKey);
        }
        
        if (!StringUtils.isEmpty(resourceName)) {
            paraName.add(COL_PORTGROUP_NAME);
            params.add(resourceName);
        }

        // The shared helper receives the stack id, the table name and the collected criteria.
        List<Map<String, Object>> result = ResourceDBUpdateUtils
                .getResourceByKey(stackId, "ame_portgroup", paraName,
                        params);

        LOGGER.debug("[AME]getResourceByKey EXIT! result:{}", result);
        return result;
    }
	
	/**
	 * Builds the operator for ame_portgroup on the default data source only once. Both failure
	 * branches log the error and leave table null, so a later call retries and insert reports -1
	 * meanwhile.
	 */
	private TableOperator<PortGroupBean> getTableOperator()
	{
		if (null != table)
		{
			return table;
		}
		
		try
		{
			table = new TableOperator<PortGroupBean>("SYSDATASOURCE_DEFAULT",
					"ame_portgroup", PortGroupBean.class);
		}
		catch (DaoFactoryException de)
		{
			LOGGER.error("new TableOperator<PortGroupBean> failed!", de);
			table = null;
		}
		catch (Exception e)
		{
			LOGGER.error("new TableOperator<PortGroupBean> failed!", e);
			table = null;
		}
		
		return table;
	}	

    /**
     * 资源存在于本地DB时调用，通过存储库的物理ID得到资源的包装类实例，
     * @param stackID String
     * @param phyID String
     * @return StackResourceInfo
     */
    public StackResourceInfo selectByPhysicalID(String stackID, String phyID) {
        // If either id is empty, the method returns null before running any query.
        if (StringHelper.isNullOrEmpty(stackID)
                || StringHelper.isNullOrEmpty(phyID)) {
            LOGGER.error("SelectByPhysicalID failed, invalid parameter, stackID:{}, phyID:{}",
                    stackID,
                    phyID);
            return null;
        }

        QueryOperator query = DBHelper.createQueryOperator();

        StringBuilder selectSqlBuilder = new StringBuilder(SELECT_PHY_JOIN_STACK);
        query.addParameter(stackID);
        query.addParameter(phyID);

        query.setSql(selectSqlBuilder.toString());
        query.access();
        // A missing result set means no row matches this stack and id, and that is reported as
        // null.
        if (!query.resultSetAvailable()) {
            LOGGER.info("SelectByPhysicalID finish, response is empty");
            return null;
        }

        RsDataSet rds = new RsDataSet(query.getSqlResultSet());
        StackResourceInfo stackResourceInfo = null;
        try {
            // The name and id come from the row, the resource type is fixed to GM::PortGroup, and
            // the other constructor arguments are null.
            stackResourceInfo = new StackResourceInfo(
                    rds.getFieldValueAsString(COL_PORTGROUP_NAME),
                    rds.getFieldValueAsString(COL_PORTGROUP_ID),
                    null,
                    "GM::PortGroup",
                    null,
                    null);
        } catch (IllegalArgumentException e) {
            // If the constructor rejects its arguments, the whole lookup returns null.
            LOGGER.error("StackResourceStatus.valueOf exception", e);
            return null;
        }

        // The stack id is taken from the argument, not from the row.
        stackResourceInfo.setStackID(stackID);

        String strErrCode = rds
                .getFieldValueAsString((String) COL_STATUS_ERROR_CODE);
        // A blank error code leaves the error fields unset. A numeric code is stored, and only a
        // non-zero code also gets a reason text from ErrorMsgHelper; "0" stores 0 with no reason.
        // A non-numeric value is only logged, and the info is still returned without a code.
        if (!StringHelper.isNullOrEmpty(strErrCode)) {
            try {
                int errorCode = Integer.valueOf(strErrCode);
                stackResourceInfo.setStackStatusErrorCode(errorCode);
                if (0 != errorCode) {
                    stackResourceInfo.setResourceStatusReason(
                            ErrorMsgHelper.getErrorMsg(errorCode));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Tranform formate failed!", nfe);
            }
        }

        return stackResourceInfo;
    }
	
	/**
     * 依据PortGroup ID获取PortGroup所属的VDC id
     * @param portGroupId PortGroup id
	 * @return String
     */
	public String getVdcIdByPortGroupId(String portGroupId) {
		LOGGER.debug("Enter getVdcIdByPortGroupId, portGroupId is : {}", portGroupId);
    	  // Empty input returns null before any query.
    	  if(StringUtils.isEmpty(portGroupId)){
              LOGGER.error("Input param portGroupId is invalid");
              return null;
          }
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(QUERY_VDC_ID_BY_PORTGROUP_ID_SQL);
        query.addParameter(portGroupId);
        try {
            query.access();
        } catch (DBOperatorException e) {
            LOGGER.error("getVdcIdByPortGroupId failed, DBOperatorException is :{}", e);
            return null;
        }
        // Reads vdcid through RsDataSet from the stack row that the join links to this port group.
        RsDataSet rs  = new RsDataSet(query.getSqlResultSet());
        String vdcId = rs.getFieldValueAsString(COL_VDC_ID);
        LOGGER.debug("Leave getVdcIdByPortGroupId, vdcId is : {}", vdcId);
        return vdcId;
    }
}
