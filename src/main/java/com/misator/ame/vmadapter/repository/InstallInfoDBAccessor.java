/*
 * Data access for the softwareinstallinfo table, whose rows record a software installation on a VM
 * and are addressed by the vmrid and softwareid columns. One shared instance from getInstance runs
 * every statement against the SYSDATASOURCE_DEFAULT data source, building a fresh UpdateOperator
 * or QueryOperator per call. Writes come in single and batch forms; reads turn each result row
 * into a SoftwareInstallInfoBean through getInstallBeanFromRowValue. checkInstallInfo loads stored
 * rows for the requested VMs and rejects a request that clashes with an ongoing install or the
 * same software. Database failures are logged and rethrown as StackException with a numeric code.
 */
package com.misator.ame.vmadapter.repository;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.vmadapter.itfc.model.BatchInstallInfos;
import com.misator.ame.vmadapter.itfc.model.InstallStatus;
import com.misator.ame.vmadapter.itfc.model.SoftwareInfo;
import com.misator.ame.vmadapter.itfc.model.SoftwareInstallInfoBean;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.SqlParameterSet;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

/**
 * InstallInfoDBAccessor
 */
public final class InstallInfoDBAccessor
{
    /**
     * An instance field, but with a single instance it is in effect shared by every caller.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(InstallInfoDBAccessor.class);
    
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final InstallInfoDBAccessor dao = new InstallInfoDBAccessor();
    
    /**
     * Placeholder order must match the binding order in insert: starttime as BIGINT first, then
     * twelve VARCHAR columns ending with applysystem.
     */
    private static final String INSERT_SQL =
        "insert into softwareinstallinfo (starttime, vmrid, status, softwaretype, installcmd, "
            + "stopcmd, startcmd, version, softwareid, "
            + "uninstallcmd, path, errorcode, applysystem) " + "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Left open; checkInstallInfo appends one placeholder per VM and the closing parenthesis.
     */
    private static final String SELECT_VM_INSTALL_INFO =
        "select * from softwareinstallinfo where vmrid in(";
    
    private static final String SELECT_VM_INSTALL_INFO_BY_KEY =
        "select * from softwareinstallinfo where " + "vmrid = ? and softwareid=?";
    
    private static final String SELECT_VM_INSTALL_ALL = "select * from softwareinstallinfo";
    
    private static final String UPDATE_VM_INSTALL_STATUS =
        "update softwareinstallinfo set status=? where " + "vmrid=? and softwareid=?";
    
    private static final String DELET_VM_INSTALL_BY_ID =
        "delete from softwareinstallinfo where " + "vmrid=? and softwareid=?";
    
    /**
     * The bound value is compared directly with starttime, so callers pass a cutoff in the same
     * units as stored start times.
     */
    private static final String DELET_VM_INSTALL_TIMEOUT =
        "delete from softwareinstallinfo where " + "starttime <= ?";
    
    private InstallInfoDBAccessor()
    {
    }
    
    /**
     * getInstance
     */
    public static InstallInfoDBAccessor getInstance()
    {
        return dao;
    }
    
    /**
     * 插入安装信息
     * insert
     * @param installInfoList
     * @throws StackException
     */
    public void insert(List<SoftwareInstallInfoBean> installInfoList)
        throws StackException
    {
        
        LOGGER.debug("insert start, installInfoList={}", installInfoList);
        // Only null is rejected; an empty list goes on to access() with no batch rows.
        if (installInfoList == null)
        {
            LOGGER.error("insert error, input para is null.");
            throw new StackException(5100003);
        }
        
        // A new operator per call keeps statement state from being shared between callers of the
        // single instance.
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql(INSERT_SQL);
        SqlParameterSet sqls = null;
        // Null entries are skipped; each remaining bean becomes one batch row, and all rows are
        // sent together by the single access() call below.
        for (SoftwareInstallInfoBean installInfo : installInfoList)
        {
            if (installInfo == null)
            {
                continue;
            }
            
            sqls = new SqlParameterSet();
            // Parameters follow the column order of INSERT_SQL; changing either side alone would
            // put values in the wrong columns.
            sqls.addParameter(new SqlParameter(Types.BIGINT, installInfo.getStartTime()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getVmid()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getStatus()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getSoftwareType()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getInstallCmd()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getStopCmd()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getStartCmd()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getVersion()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getSoftwareID()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getUninstallCmd()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getPath()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getErrorCode()));
            sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getApplySystem()));
            update.addBatchParameter(sqls);
        }
        
        try
        {
            update.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("insert error, DBOperatorException is", e);
            throw new StackException(5100003);
        }
        
        LOGGER.debug("insert end");
    }
    
    /**
     * 清除超时的安装任务
     * clearTimeoutInstallTask
     * @param timeout
     * @throws StackException
     */
    public void clearTimeoutInstallTask(long timeout)
        throws StackException
    {
        
        LOGGER.debug("clearTimeoutInstallTask start, timeout={}", timeout);
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql(DELET_VM_INSTALL_TIMEOUT);
        // Bound to the starttime <= ? placeholder; e.g. a cutoff of 1000 removes rows with
        // starttime 999 or 1000 and keeps 1001.
        update.addParameter(timeout);
        try
        {
            update.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("clearTimeoutInstallTask error, DBOperatorException is", e);
            LOGGER.error("clearTimeoutInstallTask error, timeout={}", timeout);
            throw new StackException(5100003);
        }
        
        LOGGER.debug("clearTimeoutInstallTask end");
    }
    
    /**
     * select
     */
    public List<SoftwareInstallInfoBean> select()
        throws StackException
    {
        LOGGER.debug("select start");
        QueryOperator query = new QueryOperator();
        query.setDataSourceName("SYSDATASOURCE_DEFAULT");
        query.setSql(SELECT_VM_INSTALL_ALL);
        
        try
        {
            query.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("selectByPrimaryKey error, DBAccessException is ", e);
            throw new StackException(5100003);
        }
        // With no result set the method returns null rather than an empty list, so callers have to
        // handle null.
        if (!query.resultSetAvailable())
        {
            return null;
        }
        
        LOGGER.debug("select end");
        // The raw result set is wrapped in RsDataSet so it can be mapped row by row.
        return transformInstallBean(new RsDataSet(query.getSqlResultSet()));
    }
    
    /**
     * 根据主键查询，主键为虚拟机ID和软件Id
     * selectByPrimaryKey
     * @param vmRid
     * @param softwareID
     * @throws StackException
     */
    public SoftwareInstallInfoBean selectByPrimaryKey(String vmRid, String softwareID)
        throws StackException
    {
        LOGGER.debug("selectByPrimaryKey start");
        QueryOperator query = new QueryOperator();
        query.setDataSourceName("SYSDATASOURCE_DEFAULT");
        query.setSql(SELECT_VM_INSTALL_INFO_BY_KEY);
        // Bind order follows the vmrid = ? and softwareid = ? placeholders.
        query.addParameter(vmRid);
        query.addParameter(softwareID);
        
        try
        {
            query.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("selectByPrimaryKey error, DBAccessException is ", e);
            throw new StackException(5100003);
        }
        if (!query.resultSetAvailable())
        {
            return null;
        }
        // Only the first row is used, even when several rows match the pair.
        Map<String, Object> rsRowValue = (Map<String, Object>)query.getSqlResultSet().get(0);
        LOGGER.debug("selectByPrimaryKey end");
        return getInstallBeanFromRowValue(rsRowValue);
    }
    
    /**
     * 根据主键删除
     * deleteByPrimaryKey
     * @param vmRid
     * @param softwareID
     * @throws StackException
     */
    public void deleteByPrimaryKey(String vmRid, String softwareID)
        throws StackException
    {
        LOGGER.debug("deleteByPrimaryKey start, vmRid={}, softwareID={}", vmRid, softwareID);
        
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql(DELET_VM_INSTALL_BY_ID);
        
        // Bind order follows the vmrid=? and softwareid=? placeholders of the delete.
        update.addParameter(vmRid);
        update.addParameter(softwareID);
        
        try
        {
            update.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("deleteByPrimaryKey error, DBOperatorException is", e);
            LOGGER.error("deleteByPrimaryKey error, vmRid={}, softwareID={}", vmRid, softwareID);
            throw new StackException(5100003);
        }
        
        LOGGER.debug("deleteByPrimaryKey end");
    }
    
    /**
     * updateInstallStatus 更新安装状态
     * @throws StackException
     */
    public void updateInstallStatus(String vmrid, String softwareid, InstallStatus status)
        throws StackException
    {
        
        LOGGER.error("updateInstallStatus start, vmrid={}, softwareid={}, status={}", vmrid, softwareid, status);
        // A null status is rejected before any database work because status.toString() is bound
        // below.
        if (status == null)
        {
            LOGGER.error("updateInstallStatus error, status is null, vmrid={}, softwareid={}", vmrid, softwareid);
            throw new StackException(5100003);
        }
        
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql(UPDATE_VM_INSTALL_STATUS);
        // The status is stored as its toString() text, which checkVmInstallStatus later compares
        // with InstallStatus.INSTALLING.toString().
        update.addParameter(status.toString());
        update.addParameter(vmrid);
        update.addParameter(softwareid);
        try
        {
            update.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("updateInstallStatus error, DBOperatorException is", e);
            LOGGER.error("updateInstallStatus error, vmrid={}, softwareid={}, status={}", vmrid, softwareid,
                status);
            throw new StackException(5100003);
        }
        LOGGER.debug("updateInstallStatus end");
    }
    
    /**
     * 批量删除
     * batchDelete
     * @param installInfoList
     * @throws StackException
     */
    public void batchDelete(List<BatchInstallInfos> installInfoList)
        throws StackException
    {
        LOGGER.debug("batchDelete start");
        // Null or empty input returns without touching the database, unlike insert, which throws
        // on null.
        if (installInfoList == null || installInfoList.isEmpty())
        {
            LOGGER.debug("batchDelete end, installInfoList is null or empty.");
            return;
        }
        
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql(DELET_VM_INSTALL_BY_ID);
        SqlParameterSet sqls = null;
        // Each entry expands into one delete per listed software, all using the entry's id as
        // vmrid; e.g. id "vm1" with softwares A and B gives batch rows (vm1, A) and (vm1, B).
        for (BatchInstallInfos installInfo : installInfoList)
        {
            if (installInfo == null)
            {
                continue;
            }
            List<SoftwareInfo> vmSoftwareInfos = installInfo.getVmSoftwareInfos();
            if (vmSoftwareInfos == null || vmSoftwareInfos.isEmpty())
            {
                continue;
            }
            
            for (SoftwareInfo softwareInfo : vmSoftwareInfos)
            {
                sqls = new SqlParameterSet();
                sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getId()));
                sqls.addParameter(new SqlParameter(Types.VARCHAR, softwareInfo.getSoftwareID()));
                update.addBatchParameter(sqls);
            }
        }
        
        try
        {
            // If every entry was skipped above, access() still runs, with no batch rows.
            update.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("batchDelete error, DBOperatorException is", e);
            throw new StackException(5100003);
        }
        
        LOGGER.debug("batchDelete end");
    }
    
    /**
     * 批量更新安装信息
     * batchUpdateStatus
     * @param installInfoList
     * @param status
     * @throws StackException
     */
    public void batchUpdateStatus(List<BatchInstallInfos> installInfoList, InstallStatus status)
        throws StackException
    {
        LOGGER.debug("batchUpdateStatus start, status={}", status);
        // The status is checked before the list, so a null status fails even when there is nothing
        // to update.
        if (status == null)
        {
            LOGGER.error("batchUpdateStatus error, status is null");
            throw new StackException(5100003);
        }
        
        if (installInfoList == null || installInfoList.isEmpty())
        {
            LOGGER.debug("batchUpdateStatus end, installInfoList is null or empty.");
            return;
        }
        
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql(UPDATE_VM_INSTALL_STATUS);
        SqlParameterSet sqls = null;
        for (BatchInstallInfos installInfo : installInfoList)
        {
            if (installInfo == null)
            {
                continue;
            }
            List<SoftwareInfo> vmSoftwareInfos = installInfo.getVmSoftwareInfos();
            if (vmSoftwareInfos == null || vmSoftwareInfos.isEmpty())
            {
                continue;
            }
            
            // Parameter order is status, vmrid, softwareid, matching UPDATE_VM_INSTALL_STATUS.
            for (SoftwareInfo softwareInfo : vmSoftwareInfos)
            {
                sqls = new SqlParameterSet();
                sqls.addParameter(new SqlParameter(Types.VARCHAR, status.toString()));
                sqls.addParameter(new SqlParameter(Types.VARCHAR, installInfo.getId()));
                sqls.addParameter(new SqlParameter(Types.VARCHAR, softwareInfo.getSoftwareID()));
                update.addBatchParameter(sqls);
            }
        }
        
        try
        {
            update.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("insert error, DBOperatorException is", e);
            throw new StackException(5100003);
        }
        
        LOGGER.debug("batchUpdateStatus end, status={}", status);
    }
    
    /**
     * 传入已接受的安装信息列表installBeanList，检查install_info表中是否存在待安装的安装信息项，若存在，则抛出异常
     * 
     * checkInstallInfo
     * @param installBeanList
     * @throws StackException
     */
    public void checkInstallInfo(List<SoftwareInstallInfoBean> installBeanList)
        throws StackException
    {
        LOGGER.debug("checkInstallInfo start");
        // With no requests there is nothing to clash, so the check passes.
        if (installBeanList == null || installBeanList.isEmpty())
        {
            LOGGER.debug("checkInstallInfo end, installBeanList is null or empty.");
            return;
        }
        
        QueryOperator query = new QueryOperator();
        query.setDataSourceName("SYSDATASOURCE_DEFAULT");
        StringBuilder sql = new StringBuilder(SELECT_VM_INSTALL_INFO);
        // One placeholder and one bound VM id per bean, duplicates included; e.g. beans on vm1,
        // vm1 and vm2 build "in(?,?,?)" with three parameters.
        for (SoftwareInstallInfoBean bean : installBeanList)
        {
            sql.append("?,");
            query.addParameter(bean.getVmid());
        }
        // Removes the trailing comma left by the loop; this relies on the list being non-empty,
        // since with no beans it would strip the opening parenthesis instead.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(')');
        
        query.setSql(sql.toString());
        
        try
        {
            query.access();
        }
        catch (DBOperatorException e)
        {
            
            LOGGER.error("checkInstallInfo error, DBAccessException is ", e);
            // Uses a different error code from the other methods, so callers can tell a failed
            // lookup here from other database failures.
            throw new StackException(5100007);
        }
        // No stored rows for these VMs means no clash, so the request passes.
        if (!query.resultSetAvailable())
        {
            return;
        }
        
        List<SoftwareInstallInfoBean> vmInstalledInfoList =
            transformInstallBean(new RsDataSet(query.getSqlResultSet()));
        // Throws StackException on the first clash between a request and a stored row.
        checkVmInstallStatus(vmInstalledInfoList, installBeanList);
        LOGGER.debug("checkInstallInfo end");
    }
    
    /**
     * 传入已接受的安装信息installBeanList，检查已有安装信息中是否存在同一虚拟机正在安装或相同软件的安装信息项，若存在，则抛出异常
     * checkVmInstallStatus
     * @param vmInstalledInfoList
     * @param installBeanList
     * @throws StackException
     */
    private void checkVmInstallStatus(List<SoftwareInstallInfoBean> vmInstalledInfoList,
        List<SoftwareInstallInfoBean> installBeanList)
        throws StackException
    {
        LOGGER.debug("checkVmInstallStatus start");
        // A null list on either side means nothing to compare, so the check passes.
        if (vmInstalledInfoList == null || installBeanList == null)
        {
            return;
        }
        for (SoftwareInstallInfoBean softwareBean : installBeanList)
        {
            if (softwareBean == null)
            {
                continue;
            }
            
            for (SoftwareInstallInfoBean softwareInstalled : vmInstalledInfoList)
            {
                if (softwareInstalled == null)
                {
                    continue;
                }
                
                // A stored row clashes only when it is on the same VM and either has status
                // INSTALLING or is for the same software; e.g. request (vm1, A) passes against
                // stored (vm1, B) with any other status, but throws against (vm1, B, INSTALLING)
                // or (vm1, A) in any status.
                if (!softwareBean.getVmid().equals(softwareInstalled.getVmid())
                    || (!InstallStatus.INSTALLING.toString().equals(softwareInstalled.getStatus()) && !softwareBean
                        .getSoftwareID().equals(softwareInstalled.getSoftwareID())))
                {
                    continue;
                }
                LOGGER.error("checkVmInstallStatus error, vm is installing. softwareInstalled={}", softwareInstalled);
                // The first clash ends the whole check; no later pairs are examined.
                throw new StackException(5400004);
            }
        }
        
        LOGGER.debug("checkVmInstallStatus end");
    }
    
    /**
     * 从结果集获取安装信息
     * transformInstallBean
     */
    private List<SoftwareInstallInfoBean> transformInstallBean(RsDataSet rs)
    {
        LOGGER.debug("transformInstallBean start");
        List<SoftwareInstallInfoBean> vmInstalledInfo = new ArrayList<SoftwareInstallInfoBean>();
        Map<String, Object> rsRowValue = null;
        SoftwareInstallInfoBean installedInfo = null;
        // rowCount is read as a field of RsDataSet; null rows are skipped, so the returned list
        // can be shorter than rowCount.
        for (int i = 0; i < rs.rowCount; i++)
        {
            rsRowValue = rs.getRowValues(i);
            // Each row is logged at info level, so large result sets produce one log line per row.
            LOGGER.info("transformInstallBean, rsRowValue={}", rsRowValue);
            if (rsRowValue == null)
                continue;
            
            installedInfo = getInstallBeanFromRowValue(rsRowValue);
            vmInstalledInfo.add(installedInfo);
        }
        
        LOGGER.debug("transformInstallBean end");
        return vmInstalledInfo;
    }
    
    /**
     * getInstallBeanFromRowValue 将一行查询结果转换为安装信息
     * @param rsRowValue
     * @return
     */
    private SoftwareInstallInfoBean getInstallBeanFromRowValue(Map<String, Object> rsRowValue)
    {
        // Column names are the lower-case names used in the SQL above; a column missing from the
        // map gives null like a null value.
        SoftwareInstallInfoBean installedInfo = new SoftwareInstallInfoBean();
        // A null column stays a null field.
        installedInfo.setApplySystem(valueOrNull(rsRowValue.get("applysystem")));
        installedInfo.setInstallCmd(valueOrNull(rsRowValue.get("installcmd")));
        installedInfo.setPath(valueOrNull(rsRowValue.get("path")));
        installedInfo.setSoftwareID(valueOrNull(rsRowValue.get("softwareid")));
        installedInfo.setSoftwareType(valueOrNull(rsRowValue.get("softwaretype")));
        installedInfo.setStartCmd(valueOrNull(rsRowValue.get("startcmd")));
        installedInfo.setStatus(valueOrNull(rsRowValue.get("status")));
        installedInfo.setStopCmd(valueOrNull(rsRowValue.get("stopcmd")));
        installedInfo.setUninstallCmd(valueOrNull(rsRowValue.get("uninstallcmd")));
        installedInfo.setVersion(valueOrNull(rsRowValue.get("version")));
        // The vmrid column fills the bean's vmid field, the reverse of the binding in insert.
        installedInfo.setVmid(valueOrNull(rsRowValue.get("vmrid")));
        installedInfo.setErrorCode(valueOrNull(rsRowValue.get("errorcode")));
        try
        {
            // starttime is expected as a Long; a value of another type raises ClassCastException,
            // which is logged and leaves the start time unset while the bean is still returned.
            installedInfo.setStartTime((Long)rsRowValue.get("starttime"));
        }
        catch (ClassCastException e)
        {
            LOGGER.warn("getInstallBeanFromRowValue error, NumberFormatException is ", e);
        }
        return installedInfo;
    }
    
    private static String valueOrNull(Object value)
    {
        // String.valueOf alone would turn null into the text "null", so null is passed through;
        // any other value, numbers included, becomes its string form.
        return value == null ? null : String.valueOf(value);
    }
}
