/*
 * Rewrites stored paths in the software tables down to their last path segment, as an upgrade run
 * from main. Each public step runs one select and turns the rows into SoftwareAttributeBean
 * objects through a row-mapping helper. It then issues one parameterized update for each usable
 * row. updateSoftAttachFiles works on software_attribute rows named SubFilePath, and
 * updateSoftWare works on software rows of type Software; main runs them in that order through a
 * proxy looked up from ServiceProxyFactory. Any database error becomes a StackException that stops
 * the current step, and in main it also stops the second step.
 */
package com.misator.ame.upgrade;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.software.repository.db.model.SoftwareAttributeBean;
import com.huawei.goku.common.exception.OperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

public class AmeUpgradeServiceImpl implements AmeUpgradeService
{
    // 日志对象
    private static final AppLogger LOGGER =
        AppLogger.getInstance(AmeUpgradeServiceImpl.class);
    
    /**
     * Sets the value of one SubFilePath attribute row; parameters are bound in order, new value
     * first and then row id, as updateupdateSoftAttachFile does.
     */
    private final String UPDATE_SQL =
        "update ame.software_attribute set value = ? where name ='SubFilePath' and id = ?;";
    
    /**
     * Selects every SubFilePath attribute row; the name, value, type and id columns read in
     * getResourceAttributes come from this result.
     */
    private static final String QUERY_ATTACH_FILES_SQL =
        "select * from ame.software_attribute where name ='SubFilePath';";
    
    /**
     * Only rows whose softwaretype is Software are rewritten; other software types keep their
     * URLs.
     */
    private final String QUERY_SOFTWARE_SQL =
        "select * from ame.software where softwaretype='Software';";
    
    /**
     * Parameter order is new URL, then software id, as bound in updateSoftFile.
     */
    private final String UPDATE_SOFTWARE_SQL =
        "update ame.software set softwareurl = ? where softwareid =?;";
    
    // 表字段
    private final String TBL_FIELD_NAME = "name";
    
    private final String TBL_FIELD_VALUE = "value";
    
    private final String TBL_FIELD_TYPE = "type";
    
    private final String TBL_ID = "id";
    
    /**
     * Column names of the software table read by getSoftAttributes.
     */
    private final String SOFTWARE_ID = "softwareid";
    
    private final String SOFTWARE_URL = "softwareurl";
    
    /**
     * 更新附件
     * 
     * @throws StackException
     */
    @Override
    public void updateSoftAttachFiles()
        throws StackException
    {
        LOGGER.debug("updateSoftAttachFiles() start");
        // 中间变量
        StringBuilder idBuilder = new StringBuilder();
        
        List<SoftwareAttributeBean> result = null;
        
        QueryOperator query = DBHelper.createQueryOperator();
        
        // SQL语句初始化
        idBuilder.append(QUERY_ATTACH_FILES_SQL);
        
        // The select has no parameters; the builder only copies the constant.
        query.setSql(idBuilder.toString());
        
        try
        {
            // Any exception from the select, not only SQL errors, becomes a StackException, so no
            // row is updated when the query fails.
            query.access();
            
        }
        catch (Exception e)
        {
            LOGGER.error("updateSoftAttachFiles() query error");
            // DB Exception;
            throw new StackException(5100003, "DB Exception");
        }
        
        result = getResourceAttributes(query);
        
        // An empty list also comes back when the operator reports no result set, so both cases end
        // the step quietly without updates.
        if (null == result || result.isEmpty())
        {
            LOGGER.debug("updateSoftAttachFiles() end.result is null!");
            return;
        }
        for (SoftwareAttributeBean soft : result)
        {
            // Rows with no id or no value cannot be targeted or shortened, so they are logged at
            // info and skipped while the loop moves on to the next row.
            if (null == soft || StringUtils.isEmpty(soft.getSoftwareId())
                || StringUtils.isEmpty(soft.getValue()))
            {
                LOGGER.info("updateSoftAttachFiles() end.soft is null!");
                continue;
            }
            
            // Keeps the text after the last slash: 'files/v1/readme.txt' becomes 'readme.txt'. A
            // value with no slash is kept whole, so a second run leaves already-shortened rows
            // unchanged. split drops trailing empty strings first, so 'files/v1/' becomes 'v1'.
            String value = soft.getValue()
                .split("/")[soft.getValue().split("/").length - 1];
            // Each row is written with its own update; an exception here ends the loop, so later
            // rows are left unprocessed.
            updateupdateSoftAttachFile(soft.getSoftwareId(), value);
            
        }
        LOGGER.debug("updateSoftAttachFiles() end");
        
    }
    
    /**
     * 更新附件为文件名
     * 
     * @param id
     *            id
     * @param value
     *            文件名称
     * @throws StackException
     */
    private void updateupdateSoftAttachFile(String id, String value)
        throws StackException
    {
        LOGGER.debug("updateupdateSoftAttachFile() start");
        // A fresh operator is made for each row; the two addParameter calls must follow the
        // placeholder order in UPDATE_SQL, value before id.
        UpdateOperator update = DBHelper.createUpdateOperator();
        
        update.setSql(UPDATE_SQL);
        update.addParameter(value);
        update.addParameter(id);
        
        try
        {
            update.access();
        }
        catch (Exception e)
        {
            LOGGER.error("updateupdateSoftAttachFile() update error.id is {},value is {}",
                id,
                value);
            // DB Exception;
            throw new StackException(5100003, "DB Exception");
        }
        LOGGER.debug("updateupdateSoftAttachFile() end");
    }
    
    /**
     * 从查询结果组装为属性对象
     * 
     * @param query
     *            QueryOperator
     * @return 返回属性列表 attributeList
     */
    private List<SoftwareAttributeBean> getResourceAttributes(
        QueryOperator query)
    {
        LOGGER.debug("getResourceAttributes() start");
        // Without a result set there is nothing to map; callers treat the returned empty list as
        // nothing to do.
        if (!query.resultSetAvailable())
        {
            LOGGER.error(
                "input query is not available then return emptyLIst!");
            return Collections.emptyList();
        }
        
        RsDataSet rs = new RsDataSet(query.getSqlResultSet());
        // 循环取每条记录
        SoftwareAttributeBean parameter = null;
        // rowCount sizes the list and bounds the loop. Fields are read from the data set's current
        // row, and next is called only after the bean is built, so each row is mapped once.
        List<SoftwareAttributeBean> attributeList =
            new ArrayList<SoftwareAttributeBean>(rs.rowCount);
        for (int i = 0; i < rs.rowCount; i++)
        {
            // 取每条属性值，并加入到列表中
            parameter = new SoftwareAttributeBean(rs.getFieldValueAsString(
                TBL_FIELD_NAME),
                rs.getFieldValueAsString(TBL_FIELD_VALUE),
                rs.getFieldValueAsString(TBL_FIELD_TYPE),
                rs.getFieldValueAsString(TBL_ID));
            attributeList.add(parameter);
            // 移动到下一条
            rs.next();
        }
        
        // 释放
        rs.clearAll();
        LOGGER.debug("getResourceAttributes() end");
        return attributeList;
    }
    
    
    /**
     * 从查询结果组装为属性对象
     * 
     * @param query
     *            QueryOperator
     * @return 返回属性列表 attributeList
     */
    private List<SoftwareAttributeBean> getSoftAttributes(
        QueryOperator query)
    {
        LOGGER.debug("getSoftAttributes() start");
        if (!query.resultSetAvailable())
        {
            LOGGER.error(
                "input query is not available then return emptyLIst!");
            return Collections.emptyList();
        }
        
        RsDataSet rs = new RsDataSet(query.getSqlResultSet());
        // 循环取每条记录
        SoftwareAttributeBean parameter = null;
        List<SoftwareAttributeBean> attributeList =
            new ArrayList<SoftwareAttributeBean>(rs.rowCount);
        // Name and type are left null. The URL goes in the position where getResourceAttributes
        // passes the value column, and the software id goes where it passes the id column, so
        // updateSoftWare can reuse the same getValue and getSoftwareId checks.
        for (int i = 0; i < rs.rowCount; i++)
        {
            // 取每条软件路径和ID，并加入到列表中
            parameter = new SoftwareAttributeBean(null,
                rs.getFieldValueAsString(SOFTWARE_URL),
                null,
                rs.getFieldValueAsString(SOFTWARE_ID));
            attributeList.add(parameter);
            // 移动到下一条
            rs.next();
        }
        
        // 释放
        rs.clearAll();
        LOGGER.debug("getSoftAttributes() end");
        return attributeList;
    }
    
    /**
     * 
     * @param args args
     * @throws OperationException OperationException 
     */
    public static void main(String[] args)
    throws OperationException
    {
        LOGGER.debug("main() start");
        // The proxy is typed by the interface, so both steps below are called through
        // AmeUpgradeService rather than on a direct instance.
        AmeUpgradeService ameUpgradeService = ServiceProxyFactory.lookup(
            AmeUpgradeService.class, false);
        
        try
        {
            // Attachments are rewritten before packages; if this call throws, updateSoftWare never
            // runs.
            ameUpgradeService.updateSoftAttachFiles();
            ameUpgradeService.updateSoftWare();
        }
        catch (StackException e)
        {
            LOGGER.error("updateSoftAttachFiles StackException is e", e);
            // Rethrows with the StackException's numeric error code turned into a string, together
            // with its message.
            throw new OperationException(String.valueOf(e.getErrorCode()),
                e.getMessage());
        }
        
        
        LOGGER.debug("main() end");
        
    }
    
    /**
     * 更新软件包路径
     */
    @Override
    public void updateSoftWare()
        throws StackException
    {
        LOGGER.debug("updateSoftWare() start");
        // 中间变量
        StringBuilder idBuilder = new StringBuilder();
        
        List<SoftwareAttributeBean> result = null;
        
        QueryOperator query = DBHelper.createQueryOperator();
        
        // SQL语句初始化
        idBuilder.append(QUERY_SOFTWARE_SQL);
        
        query.setSql(idBuilder.toString());
        
        try
        {
            query.access();
            
        }
        catch (Exception e)
        {
            LOGGER.error("updateSoftWare() query error");
            // DB Exception;
            throw new StackException(5100003, "DB Exception");
        }
        
        // Maps software rows rather than attribute rows; an unavailable result set yields an empty
        // list and ends the step.
        result = getSoftAttributes(query);
        
        if (null == result || result.isEmpty())
        {
            LOGGER.debug("updateSoftWare() end.result is null!");
            return;
        }
        for (SoftwareAttributeBean soft : result)
        {
            // Rows missing an id or a URL are skipped one at a time without stopping the loop.
            if (null == soft || StringUtils.isEmpty(soft.getSoftwareId())
                || StringUtils.isEmpty(soft.getValue()))
            {
                LOGGER.info("updateSoftWare() end.soft is null!");
                continue;
            }
            
            // Uses the same last-segment rule as the attachment step: 'pkgs/app/app-1.0.zip'
            // becomes 'app-1.0.zip'.
            String value = soft.getValue()
                .split("/")[soft.getValue().split("/").length - 1];
            // The first failed update throws and stops the loop.
            updateSoftFile(soft.getSoftwareId(), value);
            
        }
        LOGGER.debug("updateSoftWare() end");
        
    }
    
    /**
     * 更新软件包路径为文件名
     * 
     * @param softwareId
     *            id
     * @param value
     *            文件名称
     * @throws StackException
     *             StackException
     */
    private void updateSoftFile(String softwareId, String value)
        throws StackException
    {
        LOGGER.debug("updateSoftFile() start");
        // Binds URL, then software id, matching the placeholder order in UPDATE_SOFTWARE_SQL.
        UpdateOperator update = DBHelper.createUpdateOperator();
        
        update.setSql(UPDATE_SOFTWARE_SQL);
        update.addParameter(value);
        update.addParameter(softwareId);
        
        try
        {
            update.access();
        }
        catch (Exception e)
        {
            LOGGER.error("updateSoftFile() update error.softwareId is {},value is {}",
                softwareId,
                value);
            // DB Exception;
            throw new StackException(5100003, "DB Exception");
        }
        LOGGER.debug("updateSoftFile() end");
    }
}
