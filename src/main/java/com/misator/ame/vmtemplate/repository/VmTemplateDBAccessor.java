/*
 * Reads and writes VM template rows and their child rows (software, NICs, disks, commands) in the
 * SYSDATASOURCE_DEFAULT data source. Single-row lookups, deletes and updates build a one-off query
 * or update operator for each call. Software and NIC lists go through table operators that are
 * created on first use and kept in fields. Status updates and key lookups are passed to
 * ResourceDBUpdateUtils. Some methods answer bad input or missing operators with null or -1, while
 * the others throw StackException with a numeric code, so callers must handle both conventions.
 */
package com.misator.ame.vmtemplate.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.service.ResourceDBUpdateUtils;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.vmadapter.repository.db.model.CommandBean;
import com.misator.ame.vmadapter.repository.db.model.DiskBean;
import com.misator.ame.vminstance.itfc.VmInstanceInnerService;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateNicBean;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateSoftwareBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameterSet;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactoryException;

/**
 * This class contains the query operation for VMTemplate
 */
public class VmTemplateDBAccessor {

    /**
     * Logger for the whole class; each instance has its own field, set when the instance is built.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(VmTemplateDBAccessor.class);
    /**
     * The three table operators start as null and are filled by their getters on first use. A
     * failed creation leaves the field null, so a later call tries again.
     */
    private TableOperator<VMTemplateBean> table;
    private TableOperator<VMTemplateSoftwareBean> softwareTable;
    private TableOperator<VMTemplateNicBean> nicTable;

    /**
     * select maps rows to VMTemplateBean from exactly these columns, so a column added to the bean
     * must also be added here to be populated.
     */
    private final String QUERY_BY_KEY_SQL = "select vmtemplaterid, resourcekey, vmtemplateid, errormessageparameters, vmtemplatename, status, ostype, cpu, vmtemplatebody, osversion, memory, description, statuserrorcode from vmtemplate where vmtemplateid = ?";
    private final String DELETE_BY_KEY_SQL = "delete from vmtemplate where vmtemplateid = ?";
    private final String COL_VMTEMPLATE_ID = "vmtemplateid";
    /**
     * Declared as Object, so selectByPhysicalID casts it back to String before using it as a field
     * name.
     */
    private final Object COL_STATUS_ERROR_CODE = "statuserrorcode";
    private final String QUERY_COMMAND_SQL = "select * from command where vmtemplateid = ?";
    /**
     * The join returns a template only when stack_resource_relation links it to the given stack.
     * Because resourceid is compared both to the parameter and to vmtemplateid, the physical id
     * passed in is the template id itself.
     */
    private final String SELECT_PHY_JOIN_STACK = "select a.* "
        + "from vmtemplate a, stack_resource_relation b " + "where b.stackid = ? and b.resourceid = ? and b.resourceid = a.vmtemplateid";
    private final String COL_VMTEMPLATE_NAME = "vmtemplatename";
    /**
     * The placeholders are positional, so the SqlParameterSet from DiskBean.transformForInsertDisk
     * must supply diskname, disksize, vmtemplateid, issimplify in this order.
     */
    private final String INSERT_INTO_DISK_STRING = "insert into disk (diskname, disksize, vmtemplateid, issimplify) values(?, ?, ?, ?)";
    /**
     * Filled from CommandBean.transformForInsertCommand in the order vmtemplateid, commandtype,
     * commandvalue.
     */
    private final String INSERT_INTO_COMMAND_STRING = "insert into command (vmtemplateid, commandtype, commandvalue) values(?, ?, ?)";

    /**
     * Returns -1 for a null bean or when the table operator cannot be created. Otherwise it
     * returns whatever TableOperator.insert reports.
     */
    public int insert(VMTemplateBean templateBean) {
        if (null == templateBean) {
            LOGGER.error("input para templateBean is null");
            return -1;
        }

        // The getter fills the table field as a side effect, so the next line can use the field
        // directly once the getter has returned non-null.
        if (null != getTableOperator()) {
            return table.insert(templateBean);
        } else {
            LOGGER.error("TableOperator is null");
            return -1;
        }
    }

    /**
     * Returns the affected row count, or -1 for a null id. Only the vmtemplate row is removed; the
     * disk, nic, command and software rows need their own delete methods.
     */
    public int delete(String id) {
        if (null == id) {
            LOGGER.error("input para id is null");
            return -1;
        }

        UpdateOperator delete = DBHelper.createUpdateOperator();
        delete.setSql(DELETE_BY_KEY_SQL);
        delete.addParameter(id);
        delete.access();

        return delete.getEffectCounts();
    }

    /**
     * Returns null both for a null id and for an id with no row. If several rows match, the first
     * one returned by the query is used.
     */
    public VMTemplateBean select(String id) {
        if (null == id) {
            LOGGER.error("input para id is null");
            return null;
        }

        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(QUERY_BY_KEY_SQL);
        query.addParameter(id);

        query.access();
        List<VMTemplateBean> list = query.getResultList(VMTemplateBean.class);
        if (null == list || list.isEmpty()) {
            LOGGER.error("vmTemplateId {} is not exist.", id);
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Caches the operator after it is created successfully. Every failure is logged and leaves
     * null, which callers treat as "unavailable" and do not treat as an exception.
     */
    private TableOperator<VMTemplateBean> getTableOperator() {
        if (null != table) {
            return table;
        }
        try {
            table = new TableOperator<VMTemplateBean>("SYSDATASOURCE_DEFAULT", "vmtemplate", VMTemplateBean.class);
        } catch (DaoFactoryException de) {
            LOGGER.error("new TableOperator<VMTemplateBean> failed!", de);
            table = null;
        } catch (Exception e) {
            LOGGER.error("new TableOperator<VMTemplateBean> failed!", e);
            table = null;
        }
        return table;
    }

    /**
     * Same lazy pattern as getTableOperator, bound to the vmtemplate_software table.
     */
    private TableOperator<VMTemplateSoftwareBean> getSoftWareTableOperator() {
        if (null != softwareTable) {
            return softwareTable;
        }
        try {
            softwareTable = new TableOperator<VMTemplateSoftwareBean>("SYSDATASOURCE_DEFAULT", "vmtemplate_software",
                VMTemplateSoftwareBean.class);
        } catch (DaoFactoryException de) {
            LOGGER.error("new TableOperator<VMTemplateBean> failed!", de);
            softwareTable = null;
        } catch (Exception e) {
            LOGGER.error("new TableOperator<VMTemplateBean> failed!", e);
            softwareTable = null;
        }
        return softwareTable;
    }

    /**
     * Same lazy pattern, bound to the nic table.
     */
    private TableOperator<VMTemplateNicBean> getNicTableOperator() {
        if (null != nicTable) {
            return nicTable;
        }
        try {
            nicTable = new TableOperator<VMTemplateNicBean>("SYSDATASOURCE_DEFAULT", "nic", VMTemplateNicBean.class);
        } catch (DaoFactoryException de) {
            LOGGER.error("new TableOperator<VMTemplateBean> failed!", de);
            nicTable = null;
        } catch (Exception e) {
            LOGGER.error("new TableOperator<VMTemplateBean> failed!", e);
            nicTable = null;
        }
        return nicTable;
    }

    /**
     * Thin logging wrapper; its null handling is that of select.
     */
    public VMTemplateBean getVMTemplateById(String resId) {
        LOGGER.debug("[R3C00]getVMTemplateById ENTER! resId:{}", resId);
        return select(resId);
    }

    /**
     * Returns null, not an empty list, when the id is null or the operator cannot be created, so
     * callers must check for null before iterating.
     */
    public List<VMTemplateSoftwareBean> getVMTemplateSoftwareByTemplateId(String resId) {
        LOGGER.debug("[R3C00]getVMTemplateSoftwareByTemplateId ENTER! resId:{}", resId);
        if (null == resId) {
            LOGGER.error("[R3C00]getVMTemplateSoftwareByTemplateId input para id is null");
            return null;
        }

        if (null != getSoftWareTableOperator()) {
            return softwareTable.selectByWhereCondition("where vmtemplateid = ?", new Object[] {resId});

        } else {
            LOGGER.error("[R3C00]getVMTemplateSoftwareByTemplateId TableOperator is null");
            return null;
        }
    }

    /**
     * Same contract as the software lookup: null for a null id or a missing operator, otherwise
     * all nic rows of the template.
     */
    public List<VMTemplateNicBean> getVMTemplateNicByTemplateId(String resId) {
        LOGGER.debug("[R3C00]getVMTemplateNicByTemplateId ENTER! resId:{}", resId);
        if (null == resId) {
            LOGGER.error("[R3C00]getVMTemplateNicByTemplateId input para id is null");
            return null;
        }

        if (null != getNicTableOperator()) {
            return nicTable.selectByWhereCondition("where vmtemplateid = ?", new Object[] {resId});
        } else {
            LOGGER.error("TableOperator is null");
            return null;
        }
    }

    /**
     * Queues every disk as one batch entry and runs them with a single access call. An empty list
     * returns before the database is touched, and the list itself must not be null.
     */
    public void insertDisk(List<DiskBean> diskList) throws StackException {
        LOGGER.debug("[R3C0]insertDisk ENTER!{}", diskList);
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        SqlParameterSet sqlParamSet = null;
        update.setSql(INSERT_INTO_DISK_STRING);
        if (diskList.isEmpty()) {
            LOGGER.info("[R3C0]insertDisk diskList isEmpty");
            return;
        }
        // For example, three DiskBeans add three parameter sets, and they are sent together by the
        // one access call below.
        for (DiskBean disk : diskList) {
            sqlParamSet = disk.transformForInsertDisk();
            update.addBatchParameter(sqlParamSet);
        }
        // Any exception from the batch becomes StackException 5100007; the caught exception is not
        // attached to it.
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C0]insertDisk DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C0]insertDisk EXIT!");
    }

    /**
     * Mirrors insertDisk for the command table: an empty list returns early, otherwise one batch
     * is run with a single access call.
     */
    public void insertCommand(List<CommandBean> commandBeanList) throws StackException {
        LOGGER.debug("[R3C0]insertCommand ENTER!{}", commandBeanList);
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        SqlParameterSet sqlParamSet = null;
        update.setSql(INSERT_INTO_COMMAND_STRING);
        if (commandBeanList.isEmpty()) {
            LOGGER.info("[R3C0]insertCommand diskList isEmpty");
            return;
        }
        for (CommandBean commandBean : commandBeanList) {
            sqlParamSet = commandBean.transformForInsertCommand();
            update.addBatchParameter(sqlParamSet);
        }
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C0]insertCommand DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C0]insertCommand EXIT!");
    }

    /**
     * A null id throws 5100002. An id that matches no nic rows completes without error, because
     * the affected count is not checked.
     */
    public void deleteNicByTemplateId(String templateId) throws StackException {
        LOGGER.debug("[R3C00]deleteNicByTemplateId ENTER! templateId:{}", templateId);
        if (null == templateId) {
            LOGGER.error("[R3C00]deleteNicByTemplateId input para is null");
            throw new StackException(5100002);
        }
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql("delete from nic where vmtemplateid = ?");
        update.addParameter(templateId);
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C00]deleteNicByTemplateId DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C00]deleteNicByTemplateId EXIT!");
    }

    /**
     * Removes every command row of the template; null and failure handling match
     * deleteNicByTemplateId.
     */
    public void deleteCommandByTemplateId(String templateId) throws StackException {
        LOGGER.debug("[R3C00]deleteCommandByTemplateId ENTER! templateId:{}", templateId);
        if (null == templateId) {
            LOGGER.error("[R3C00]deleteCommandByTemplateId input para is null");
            throw new StackException(5100002);
        }
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql("delete from command where vmtemplateid = ?");
        update.addParameter(templateId);
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C00]deleteCommandByTemplateId DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C00]deleteCommandByTemplateId EXIT!");
    }

    /**
     * Removes every vmtemplate_software row of the template, with the same null and failure
     * handling.
     */
    public void deleteSoftwareByTemplateId(String templateId) throws StackException {
        LOGGER.debug("[R3C00]deleteSoftwareByTemplateId ENTER! templateId:{}", templateId);
        if (null == templateId) {
            LOGGER.error("[R3C00]deleteSoftwareByTemplateId input para is null");
            throw new StackException(5100002);
        }
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql("delete from vmtemplate_software where vmtemplateid = ?");
        update.addParameter(templateId);
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C00]deleteSoftwareByTemplateId DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C00]deleteSoftwareByTemplateId EXIT!");
    }

    /**
     * Removes every disk row of the template, with the same null and failure handling.
     */
    public void deleteDiskByTemplateId(String templateId) throws StackException {
        LOGGER.debug("[R3C00]deleteDiskByTemplateId ENTER! templateId:{}", templateId);
        if (null == templateId) {
            LOGGER.error("[R3C00]deleteDiskByTemplateId input para is null");
            throw new StackException(5100002);
        }
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql("delete from disk where vmtemplateid = ?");
        update.addParameter(templateId);
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C00]deleteDiskByTemplateId DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C00]deleteDiskByTemplateId EXIT!");
    }

    /**
     * Unlike delete, this throws on a null id or a database failure and returns no row count.
     */
    public void deleteTemplateById(String templateId) throws StackException {
        LOGGER.debug("[R3C00]deleteTemplateById ENTER! templateId:{}", templateId);
        if (null == templateId) {
            LOGGER.error("[R3C00]deleteTemplateById input para is null");
            throw new StackException(5100002);
        }
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql("delete from vmtemplate where vmtemplateid = ?");
        update.addParameter(templateId);
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C00]deleteTemplateById DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C00]deleteTemplateById EXIT!");
    }

    /**
     * Sets the same private IP on every nic row of the template. A null template id or a null
     * address throws 5100002.
     */
    public void updateNicPrivateIpByTemplateId(String templateId, String ipAddr) throws StackException {
        LOGGER.debug("[R3C00]updateNicPrivateIpByTemplateId ENTER! templateId:{}-----ipAddr:{}", templateId, ipAddr);
        if (null == templateId || null == ipAddr) {
            LOGGER.error("[R3C00]updateNicPrivateIpByTemplateId input para is null");
            throw new StackException(5100002);
        }

        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql("update nic set privateip = ? where vmtemplateid = ?");
        // The address is added before the template id because it fills the first placeholder, in
        // the SET clause.
        update.addParameter(ipAddr);
        update.addParameter(templateId);
        try {
            update.access();
        } catch (Exception e) {
            LOGGER.error("[R3C00]updateNicPrivateIpByTemplateId DB exception!");
            throw new StackException(5100007);
        }
        LOGGER.debug("[R3C00]updateNicPrivateIpByTemplateId EXIT!");
    }

    /**
     * Passes the work to ResourceDBUpdateUtils.updateDBStatus with the vmtemplate table name and
     * returns the row count it reports.
     */
    public int updateVmTemplateStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
        LOGGER.debug("enter the method updateVmInstanceStatus(). updateInfo:{}", updateInfo);
        ResourceDBUpdateUtils dbUtil = new ResourceDBUpdateUtils();
        int effectCounts = dbUtil.updateDBStatus("vmtemplate", updateInfo);
        LOGGER.debug("leave the method updateVmInstanceStatus!");
        return effectCounts;
    }

    /**
     * A null or empty id throws 5100003 before any query runs. A DBOperatorException is wrapped
     * with its cause under the same code.
     */
    public List<CommandBean> getVMCommandByTemplateId(String vmTemplateId) throws StackException {
        LOGGER.debug("enter the method getVMCommandByTemplateId(). vmTemplateId is : {}", vmTemplateId);
        if (StringUtils.isEmpty(vmTemplateId)) {
            LOGGER.error("Update VMTemplate vmTemplateId failed, invalid vmTemplateId : {}", vmTemplateId);
            throw new StackException(5100003, "vmTemplateId is invalid.");
        }

        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(QUERY_COMMAND_SQL);
        query.addParameter(vmTemplateId);
        List<CommandBean> commands = null;
        try {
            query.access();
            commands = query.getResultList(CommandBean.class);
        } catch (DBOperatorException e) {
            LOGGER.error("getVMCommandByTemplateId() exception. vmTemplateId=" + vmTemplateId, e);
            throw new StackException(5100003, "getVMCommandByTemplateId() DBOperatorException.", e);
        }
        return commands;
    }

    /**
     * Builds two parallel lists, column names and values, and adds a pair only for a non-empty
     * argument, so the lists stay aligned by index. For example, resourceId "t1", resourceKey ""
     * and resourceName "web" give names [vmtemplateid, vmtemplatename] and values [t1, web].
     */
    public List<Map<String, Object>> getResourceByKey(String stackId, String resourceId, String resourceKey, String resourceName)
        throws StackException {
        LOGGER.debug("[AME]getResourceByKey: stackId={}, resourceId={}, resourceKey={}", stackId, resourceId, resourceKey);
        List<String> paraName = new ArrayList<String>();
        List<String> params = new ArrayList<String>();

        if (!StringUtils.isEmpty(resourceId)) {
            paraName.add(COL_VMTEMPLATE_ID);
            params.add(resourceId);
        }
        if (!StringUtils.isEmpty(resourceKey)) {
            paraName.add("resourcekey");
            params.add(resourceKey);
        }
        if (!StringUtils.isEmpty(resourceName)) {
            paraName.add(COL_VMTEMPLATE_NAME);
            params.add(resourceName);
        }
        List<Map<String, Object>> result = ResourceDBUpdateUtils.getResourceByKey(stackId, "vmtemplate", paraName,
            params);
        return result;
    }

    /**
     * A null or empty list throws 5100002. Otherwise each bean's VM instance physical id is mapped
     * to a template id through VmInstanceInnerService, and each bean is then inserted with that
     * mapping.
     */
    public void saveVMSoftwareData(List<VMTemplateSoftwareBean> softwareBeanList) throws StackException {
        LOGGER.debug("[AME]saveVMSoftwareData: softwareBeanList={}", softwareBeanList);
        if (null != softwareBeanList && !softwareBeanList.isEmpty()) {
            // get vmPhyIdTemplateId map
            List<String> vmInstancePhyIdList = new ArrayList<String>();
            // Removes duplicate ids with a linear contains check, so beans for VMs A, A and B
            // yield the request list [A, B].
            for (VMTemplateSoftwareBean e : softwareBeanList) {
                if (!vmInstancePhyIdList.contains(e.getVmInstancePhyId())) {
                    vmInstancePhyIdList.add(e.getVmInstancePhyId());
                }
            }
            VmInstanceInnerService vmInstanceInnerService = InternalServiceFactory.newService(VmInstanceInnerService.class);
            // Every bean's toSqlParameterSet receives this map and looks up its own template id in
            // it, so the map must cover every id collected above.
            Map<String, String> vmPhyIdTemplateId = vmInstanceInnerService.getVmTemplateIDByVmIds(vmInstancePhyIdList);

            // Eleven columns match eleven placeholders; toSqlParameterSet must return values in
            // this column order.
            StringBuilder insertSoftwareSql = new StringBuilder("insert into vmtemplate_software ")
                .append("(softwareid, vmtemplateid, installcommands, uninstallcommands, startcommands, stopcommands, ")
                .append("version, destinationpath, provider, ostype, packageid) ").append("values (?,?,?,?,?,?,?,?,?,?,?)");
            try {
                // Each bean gets its own operator and access call instead of one shared batch, so
                // the beans are written one at a time.
                for (VMTemplateSoftwareBean e : softwareBeanList) {
                    UpdateOperator update = DBHelper.createUpdateOperator();
                    update.setSql(insertSoftwareSql.toString());
                    update.addBatchParameter(e.toSqlParameterSet(vmPhyIdTemplateId));
                    update.access();
                }
            } catch (DBAccessException e) {
                LOGGER.error("[AME]saveVMSoftwareData: db access exception ", e);
                throw new StackException(5100007);
            }
            LOGGER.info("[AME]saveVMSoftwareData: successfully");
        } else {
            LOGGER.info("[AME]saveVMSoftwareData: softwareBeanList null or empty");
            throw new StackException(5100002);
        }
    }

    /**
     * Returns null for a null or empty stack id or physical id, when no row matches, or when
     * building StackResourceInfo throws IllegalArgumentException.
     */
    public StackResourceInfo selectByPhysicalID(String stackID, String phyID) {
        if (StringHelper.isNullOrEmpty(stackID) || StringHelper.isNullOrEmpty(phyID)) {
            LOGGER.error("SelectByPhysicalID failed, invalid parameter, stackID:{}, phyID:{}", stackID, phyID);
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder selectSqlBuilder = new StringBuilder(SELECT_PHY_JOIN_STACK);
        query.addParameter(stackID);
        query.addParameter(phyID);
        query.setSql(selectSqlBuilder.toString());
        query.access();
        // No result set means the template is not linked to this stack, which is reported as null
        // rather than as an error.
        if (!query.resultSetAvailable()) {
            LOGGER.info("SelectByPhysicalID finish, response is empty");
            return null;
        }
        // Fields are read by column name from the template columns selected by a.*.
        RsDataSet rds = new RsDataSet(query.getSqlResultSet());
        StackResourceInfo stackResourceInfo = null;
        try {
            // The resource type is fixed to "GM::VmTemplate", and the name and id come from the
            // template row. The three remaining constructor arguments are passed as null.
            stackResourceInfo = new StackResourceInfo(rds.getFieldValueAsString(COL_VMTEMPLATE_NAME), rds.getFieldValueAsString(COL_VMTEMPLATE_ID),
                null, "GM::VmTemplate", null, null);
        } catch (IllegalArgumentException e) {
            LOGGER.error("StackResourceStatus.valueOf exception", e);
            return null;
        }
        stackResourceInfo.setStackID(stackID);
        // The status error code is stored as text. An empty value leaves the error fields unset,
        // and non-numeric text is logged while the object is still returned.
        String strErrCode = rds.getFieldValueAsString((String) COL_STATUS_ERROR_CODE);
        if (!StringHelper.isNullOrEmpty(strErrCode)) {
            try {
                int errorCode = Integer.valueOf(strErrCode);
                stackResourceInfo.setStackStatusErrorCode(errorCode);
                // Code 0 is recorded but gets no reason text. For example, "0" sets only the code,
                // while a non-zero value also looks up a message through ErrorMsgHelper.
                if (errorCode != 0) {
                    stackResourceInfo.setResourceStatusReason(ErrorMsgHelper.getErrorMsg(errorCode));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Tranform formate failed!", nfe);
            }
        }
        return stackResourceInfo;
    }

}
