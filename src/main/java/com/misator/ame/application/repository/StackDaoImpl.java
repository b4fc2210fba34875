/*
 * Stores application stacks in the stack table and keeps their side records in step: outputs,
 * parameters, template bodies, instance users, resource relations, logs and pictures, each handled
 * by a helper DAO or a direct statement. Most SQL is built with StringBuilder by appending 'col=?
 * and' or '?,' fragments, binding each value in placeholder order, then trimming the last
 * separator. Read paths turn rows into StackInfo objects and add parameters, outputs, users, a
 * customer or template type and a picture. Status updates may notify the scaling service, and a
 * failed delete or forced update is handed to DBUpdate with its SQL and parameters.
 */
package com.misator.ame.application.repository;

import com.misator.ame.application.business.model.QueryStackRequest;
import com.misator.ame.application.business.model.ResourceUsedInfo;
import com.misator.ame.application.repository.db.StackCustomerDaoImpl;
import com.misator.ame.application.repository.db.model.StackBodyBean;
import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.impl.DBUpdate;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.types.ResourceTypeEnum;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.common.StackResource;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.model.ResourceOrderInfo;
import com.misator.ame.deployment.itfc.model.ResourceOrderType;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceUserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.OutputInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackParameter;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateStackRequest;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;
import com.misator.ame.scaling.itfc.request.QueryAppByVMIdRequest;
import com.misator.ame.scaling.itfc.request.UpdateGroupStatusRequest;
import com.misator.ame.scaling.itfc.response.QueryAppByVMIdResponse;
import com.misator.ame.scaling.itfc.response.UpdateGroupStatusResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.persistence.pagination.PageParameter;
import org.wcc.framework.persistence.pagination.PageResult;
import org.wcc.framework.persistence.pagination.PaginationOperator;

/**
 * StackDaoImpl.
 * Interact with the database
 */
public class StackDaoImpl {
    private final AppLogger LOGGER = AppLogger.getInstance(StackDaoImpl.class);
    /**
     * Accepted values for the whereSign argument of updateStatus, compared without regard to case;
     * the value is spliced into the SQL as the operator in front of the status list.
     */
    public static final String IN = "in";
    public static final String NOT_IN = "not in";

    /**
     * query stack records whose orgID are included, in this list: [a, b, c]
     * 用来存放多个orgID,
     */
    private static final String SELECT_STACK_BY_ORG_IDLST = "select * from stack where orgid in ";
    private static final String COL_ORGID = "orgid";
    /**
     * Prefix for the paged query: buildSelectSql appends ' condition and' fragments, then strips
     * the final 'and', or strips 'where' itself when no condition was added.
     */
    private final String SELECT_SQL = "select * from stack where";
    /**
     * Fallback ordering that getOrderSql returns when it gets no order list.
     */
    private final String DEFAULT_ORDER = " order by creationbegintime desc";

    /**
     * Column names, also used as keys when reading result rows through RsDataSet or the raw row
     * maps.
     */
    private final String COL_CREATION_BEGIN_TIME = "creationbegintime";
    private final String COL_CREATION_END_TIME = "creationendtime";
    private final String COL_DESCRIPTION = "description";
    private final String COL_STACK_ID = "stackid";
    private final String COL_VM_ID = "vmid";
    private final String COL_USER_ID = "userid";
    private final String COL_VDCID = "vdcid";
    private final String COL_VPCID = "vpcid";
    private final String COL_STACK_NAME = "stackname";
    private final String COL_STACK_STATUS = "stackstatus";
    private final String COL_STACK_STATUS_ERROR_CODE = "stackstatuserrorcode";
    private final String COL_STACK_CREATE_PERCENT = "stackcreatepercent";
    private final String COL_ERROR_MESSAGE_PARAMETERS = "errormessageparameters";
    private final String CLO_HEALTHYSTATUS = "healthystatus";


    /**
     * Fifteen placeholders; insert binds them in exactly this column order, so adding a column
     * means adding a parameter at the matching position there.
     */
    private final String INSERT_SQL = "insert into stack(stackid, stackname, orgid, userid, vdcid, vpcid, templateid, "
            + "creationbegintime, creationendtime, stackstatuserrorcode, stackcreatepercent, stackstatus, operatetype,"
            + " description,healthystatus) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Returns the ID and status of every stack; read by queryAllStackStatus and, through it,
     * getAllInstanceIDs.
     */
    private final String SELECT_ALL_STACKS_STATUS = "select stackid, stackstatus from stack where 1=1;";
    /**
     * Base for updateStatus, which may append ', operatetype=?' and then the where clause; the
     * first bound parameter is always the new status.
     */
    private final String UPDATE_STATUS_SQL = "update stack set stackstatus = ? ";
    private final String UPDATE_STACK_BODY = "update stack_body set templatebody = ? where stackid = ?";
    private final String DELETE_SQL = "delete from stack where stackid=?;";
    private final String UPDATE_SQL = "update stack set ";
    /**
     * Open IN list: selectByStackStatus appends one '?,' per status, drops the last comma and
     * closes with ');'.
     */
    private final String SELECT_WTIH_STACKSTATUS = "select * from stack where stackstatus in (";
    private final String SELECT_STACK_BY_STACKID_SQL = "select * from stack where stackid = ?;";
    private final String SELECT_STACK_BY_NAME = "select * from stack where stackname = ?;";
    private final String SELECT_STACK_BY_CREATOR = "select * from stack where userid=?;";
    /**
     * Stacks the user is linked to through instance_user_relation, as opposed to
     * SELECT_STACK_BY_CREATOR, which matches the creator column.
     */
    private final String SELECT_STACK_BY_OPERATOR =
            "select a.* from stack a, instance_user_relation b where b.instanceid = a.stackid and b.userid=?;";
    /**
     * Both cases at once: stacks linked to the user through instance_user_relation or created by
     * the user; the or over the two-table join yields one row per relation row for stacks the user
     * created, and distinct collapses those repeats.
     */
    private final String SELECT_STACK_BY_USERID = "select distinct a.* from stack a, instance_user_relation b " +
            "where (b.instanceid=a.stackid and b.userid=?) or a.userid=?;";
    /**
     * Finds a stack with the same name but a different ID; used by isNameDuplicate so a stack's
     * own row never counts against it.
     */
    private final String DUP_NAME_JOIN_STACK_SQL = "select * from stack where stackid <> ? and stackname = ?";
    /**
     * Bound in saveStackPicture as stack ID, the APPINSTANCE type string and the picture path.
     */
    private final String INSERT_STACK_PICTURE = "insert into ame_res_picture values(?,?,?)";
    private final String UPDATE_STACK_PICTURE =
            "update AME_RES_PICTURE set PICTUREPATH=? where RESID=? and RESTYPE=? ";
    private final String DELETE_STACK_PICTURE = "delete from ame_res_picture where resid=?";
    /**
     * Open IN list that getAppPicture closes after appending one placeholder per ID.
     */
    private final String SELECT_APP_PICTURE = "select * from ame_res_picture where resid in(";
    /**
     * Applies a health status to every stack whose status differs from the bound one;
     * updateAppHealthyStatus binds RUNNING there.
     */
    private final String UPDATE_APP_HEALTHYSTATUS =
            "update stack set healthystatus=? where stackstatus <> ? ;";
    private final String UPDATE_APP_HEALTHYSTATUS_BY_STACKID =
            "update stack set healthystatus=? where stackid= ?";


    /**
     * Child-table DAOs obtained from DaoFactory when this object is built; insert, update, delete
     * and the read paths call them with the stack ID as the link.
     */
    private final StackOutputDaoImpl OUTPUT_DAO = (StackOutputDaoImpl)
            DaoFactory.getDaoObject(StackOutputDaoImpl.class);
    private final StackParametersDaoImpl PARAM_DAO = (StackParametersDaoImpl)
            DaoFactory.getDaoObject(StackParametersDaoImpl.class);
    private final StackTemplateBodyDaoImpl BODY_DAO = (StackTemplateBodyDaoImpl)
            DaoFactory.getDaoObject(StackTemplateBodyDaoImpl.class);
    private final InstanceUserDaoImpl USER_DAO =
            (InstanceUserDaoImpl) DaoFactory.getDaoObject(InstanceUserDaoImpl.class);
    private final AppLogDaoImpl LOG_DAO = (AppLogDaoImpl) DaoFactory.getDaoObject(
            AppLogDaoImpl.class);
    private final StackCustomerDaoImpl CUSTOM_STACK_DAO = (StackCustomerDaoImpl) DaoFactory
            .getDaoObject(StackCustomerDaoImpl.class);
    /**
     * Base for countStack; the same trailing 'and' or 'where' trimming as the select builders
     * applies.
     */
    private final String COUNT_SQL = "select count(1) from stack where ";
    /**
     * Subquery of stack IDs from stack_resource_relation; buildResSql appends resourcetype and
     * resourceid filters and chains several copies with intersect, so only stacks holding every
     * listed resource remain.
     */
    private final String RES_SQL = "select distinct stackid from stack_resource_relation where 1=1 ";
    /**
     * Maps a software ID to VM IDs through the VM template that carries the software;
     * getVmLstBySoftWareId passes the result on to the scaling service.
     */
    private final String SELECT_VM_LIST_BY_SF_SQL =
            "select distinct a.vmid from vminstance a, vmtemplate_software b where a.vmtemplateid = b.vmtemplateid and"
                    + " b.softwareid = ?";
    /**
     * Same prefix as SELECT_SQL; selectByVdcId removes 'where' when no vdcId is given, so the
     * statement then reads all stacks.
     */
    private final String SELECT_STACK_BY_VDCID_SQL = "select * from stack where";
    /**
     * Used by updateStackPercent to set the progress value of one stack.
     */
    private final String UPDATE_PERCENT_SQL = "update stack set stackcreatepercent=? where stackid=?";

    /**
     * insert stack to table.
     *
     * @return int
     * @throws StackException
     */
    public int insert(StackInfo stackInfo, String templateBody) throws StackException {
        // 加入:如果stackInfo是空null,或者检查不过,返回-1,不向数据库插入.
        if (null != stackInfo && stackInfo.check()) {
            // stackInfo passed check(), but the status is still needed because its toString() is
            // bound below; a null status returns -1 before anything is written.
            if (null == stackInfo.getStackStatus()) {
                LOGGER.error("Insert stackInfo failed, status is null");
                return -1;
            }
            // Parameters follow INSERT_SQL column order: stack ID, name, org, user, vdc, vpc,
            // template, begin and end times, error code, percent, status, operate type,
            // description and health status.
            UpdateOperator update = DBHelper.createUpdateOperator();
            String stackID = stackInfo.getStackID();
            update.setSql(INSERT_SQL);
            update.addParameter(stackID);
            update.addParameter(stackInfo.getStackName());
            update.addParameter(stackInfo.getOrgID());
            update.addParameter(stackInfo.getUserID());
            update.addParameter(stackInfo.getVdcID());
            update.addParameter(stackInfo.getVpcId());
            update.addParameter(stackInfo.getTemplateID());
            update.addParameter(stackInfo.getCreationBeginTime());
            update.addParameter(stackInfo.getCreationEndTime());
            update.addParameter(stackInfo.getStackStatusErrorCode());
            update.addParameter(stackInfo.getStackCreatePercent());
            update.addParameter(stackInfo.getStackStatus().toString());

            // A missing operate type is stored as an empty string rather than NULL.
            TaskType operateType = stackInfo.getOperateType();
            if (operateType != null) {
                update.addParameter(stackInfo.getOperateType().toString());
            } else {
                update.addParameter("");
            }
            update.addParameter(stackInfo.getDescription());
            // Every new stack starts with health status '--'; updateAppHealthyStatus and
            // updateAppHealthyStatusByStackId change it later.
            update.addParameter("--");
            // The stack row is written before the picture and the child rows that follow, all of
            // which key on stackID.
            update.access();
            //Insert stack picture
            saveStackPicture(stackInfo.getStackID(), stackInfo.getResourcePic());

            // Each child list is optional; a null or empty list skips the child DAO call entirely.
            List<OutputInfo> outputs = stackInfo.getOutputs();
            if (null != outputs && !outputs.isEmpty()) {
                OUTPUT_DAO.insert(stackID, outputs);
            }
            List<StackParameter> parameters = stackInfo.getParameters();
            if (null != parameters && !parameters.isEmpty()) {
                PARAM_DAO.insert(stackID, stackInfo.getParameters());
            }
            // The template body goes to stack_body only when non-empty; updateStackBody later
            // rewrites this row.
            if (!StringHelper.isNullOrEmpty(templateBody)) {
                StackBodyBean bodyBean = new StackBodyBean();
                bodyBean.setStackId(stackID);
                bodyBean.setTemplateBody(templateBody);
                BODY_DAO.insert(bodyBean);
            }
            List<InstanceUserInfo> userInfoLst = stackInfo.getInstanceUser();
            //可以为空，如果有的话才插入数据
            if (null != userInfoLst && !userInfoLst.isEmpty()) {
                USER_DAO.saveUserList(userInfoLst);
            }

            // The count is that of the stack row insert alone, normally 1; the child inserts do
            // not add to it.
            return update.getEffectCounts();
        } else {
            // Covers a null stackInfo and a failed check(); nothing is written and -1 is returned.
            LOGGER.error("Insert stack failed, invalid parameters, stackInfo : {}, templateBody : {}",
                    new Object[]{stackInfo, templateBody});
            return -1;
        }
    }

    /**
     * Removes every ame_res_picture row for the stack ID whatever its resource type; an empty ID
     * throws StackException(5100001) and a DBAccessException is turned into
     * StackException(5100007).
     */
    public void deleteStackPicture(String stackId) throws StackException {
        LOGGER.debug("deleteStackPicture: stackId={}", stackId);
        if (StringUtils.isEmpty(stackId)) {
            LOGGER.error("deleteStackPicture: stackId null or empty");
            throw new StackException(5100001);
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_STACK_PICTURE);
        update.addParameter(stackId);
        try {
            update.access();
        } catch (DBAccessException e) {
            LOGGER.error("deleteStackPicture: stackId={}", stackId);
            LOGGER.error("deleteStackPicture: DBAccessException e", e);
            throw new StackException(5100007);
        }
        LOGGER.debug("deleteStackPicture: succeed. stackId={}", stackId);
    }


    /**
     * Inserts one picture row of type APPINSTANCE for the stack; both arguments are required,
     * otherwise StackException(5100001). It is called from insert, and later changes go through
     * updateStackPicture.
     */
    public void saveStackPicture(String stackId, String resourcePic) throws StackException {
        LOGGER.debug("saveStackPicture: stackId={}, resourcePic={}", new Object[]{stackId, resourcePic});
        if (StringUtils.isEmpty(stackId) || StringUtils.isEmpty(resourcePic)) {
            LOGGER.error("saveStackPicture: stackId or resourcePic null or empty");
            throw new StackException(5100001);
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(INSERT_STACK_PICTURE);
        update.addParameter(stackId);
        update.addParameter(ResourceTypeEnum.APPINSTANCE.toString());
        update.addParameter(resourcePic);
        update.access();
        LOGGER.debug("saveStackPicture: succeed. stackId={} resourcePic={}", new Object[]{stackId, resourcePic});
    }


    /**
     * Rewrites the picture path of the stack's APPINSTANCE row; when no such row exists the
     * statement changes nothing, and the method does not look at the affected count.
     */
    public void updateStackPicture(String stackId, String resourcePic) throws StackException {
        LOGGER.debug("updateStackPicture: stackId={}, resourcePic={}", new Object[]{stackId, resourcePic});
        if (StringUtils.isEmpty(stackId) || StringUtils.isEmpty(resourcePic)) {
            LOGGER.error("updateStackPicture: stackId or resourcePic null or empty");
            throw new StackException(5100001);
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(UPDATE_STACK_PICTURE);
        // Bind order follows UPDATE_STACK_PICTURE: the new path first, then resid and restype of
        // the where clause.
        update.addParameter(resourcePic);
        update.addParameter(stackId);

        update.addParameter(ResourceTypeEnum.APPINSTANCE.toString());

        update.access();
        LOGGER.debug("updateStackPicture: succeed. stackId={} resourcePic={}", new Object[]{stackId, resourcePic});
    }

    /**
     * delete stack from table by stack ID.
     *
     * @return int
     * @throws StackException
     */
    public int delete(String stackID) throws StackException {
        // 如果stackID是null或者"",直接退出,返回-1;
        if (StringHelper.isNullOrEmpty(stackID)) {
            // A null or empty ID returns -1 before any statement runs.
            LOGGER.error("Delete stack failed, stackID is null or empty");
            return -1;
        }

        // paraList mirrors the bound parameters so the statement can be handed to DBUpdate if it
        // fails.
        List<Object> paraList = new ArrayList<Object>();

        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_SQL);
        update.addParameter(stackID);
        paraList.add(stackID);
        // On a DBOperatorException the delete SQL and its parameter are registered with
        // DBUpdate.addDbUpdateDao and the exception is rethrown, so none of the cleanup below
        // runs.
        try {
            update.access();
        } catch (DBOperatorException e) {
            LOGGER.error("delete db error!");
            DBUpdate.addDbUpdateDao(DELETE_SQL, paraList, null);
            throw e;
        }
        //删除app与base关联数据
        deleteRelationData(stackID);
        // Child records are removed only after the stack row: resource relations first, then
        // outputs, parameters, template body, instance users, app logs and finally the picture. A
        // StackException from deleteRelationData stops the sequence, leaving the later records in
        // place.
        OUTPUT_DAO.delete(stackID, true);
        PARAM_DAO.delete(stackID, true);
        BODY_DAO.delete(stackID);
        USER_DAO.deleteInstanceUser(stackID);
        LOG_DAO.deleteByAppId(stackID);
        this.deleteStackPicture(stackID);
        // Returns the affected count of the stack row delete, 0 when no stack had this ID; the
        // child deletions have still run in that case.
        return update.getEffectCounts();
    }

    /**
     * update stack to stack table by StackInfo.
     *
     */
    public int update(StackInfo stackInfo, String[] params, StackStatus nonStatus, boolean force) {
        // 限制update的传入值,stackInfo如果为null或者stackID为null,""直接退出返回-1;
        if (null == stackInfo || StringHelper.isNullOrEmpty(stackInfo.getStackID())) {
            // stackInfo and its ID are required; otherwise nothing is written and -1 is returned.
            LOGGER.error("Update stack failed, invalid stackinfo : {}", stackInfo);
            return -1;
        }
        String stackID = stackInfo.getStackID();
        // Outputs, parameters and users are written before the stack row, and even when the row
        // itself has nothing to change and the method returns 0 below.
        List<OutputInfo> outputs = stackInfo.getOutputs();
        if (null != outputs && !outputs.isEmpty()) {
            OUTPUT_DAO.update(stackID, outputs);
        }
        List<StackParameter> parameters = stackInfo.getParameters();
        if (null != parameters && !parameters.isEmpty()) {
            PARAM_DAO.update(stackID, parameters);
        }
        // A non-empty user list replaces all existing user rows of the stack, delete first and
        // then save; a null or empty list keeps them.
        List<InstanceUserInfo> users = stackInfo.getInstanceUser();
        if (null != users && !users.isEmpty()) {
            //useid:先删除,再insert
            USER_DAO.deleteInstanceUser(stackID);
            USER_DAO.saveUserList(users);
        }
        // The set clause holds only the fields that carry a value, each as 'col=?, '; paraList
        // records the same values in the same order for DBUpdate.
        StringBuilder builder = new StringBuilder();
        builder.append(UPDATE_SQL);
        List<Object> paraList = new ArrayList<Object>();
        UpdateOperator update = DBHelper.createUpdateOperator();
        // end时间
        String endTime = stackInfo.getCreationEndTime();
        if (!StringHelper.isNullOrEmpty(endTime)) {
            builder.append(COL_CREATION_END_TIME).append("=?, ");
            update.addParameter(endTime);
            paraList.add(endTime);
        }
        String creator = stackInfo.getUserID();
        if (!StringHelper.isNullOrEmpty(creator)) {
            builder.append(COL_USER_ID).append("=?, ");
            update.addParameter(creator);
            paraList.add(creator);
        }
        // error params
        if (null != params && params.length > 0) {
            // The message parameters are serialized by ErrorMsgHelper.genMsgParamString into one
            // column; select turns them back with parseMsgParamString.
            builder.append(COL_ERROR_MESSAGE_PARAMETERS).append("=?, ");
            update.addParameter(ErrorMsgHelper.genMsgParamString(params));
            paraList.add(ErrorMsgHelper.genMsgParamString(params));
        }
        // create percent
        String createPercent = stackInfo.getStackCreatePercent();
        if (!StringHelper.isNullOrEmpty(createPercent)) {
            builder.append(COL_STACK_CREATE_PERCENT).append("=?, ");
            update.addParameter(createPercent);
            paraList.add(createPercent);
        }
        // error code
        int errorCode = stackInfo.getStackStatusErrorCode();
        // Only a positive error code is written, so this method cannot reset a stored code to 0.
        if (errorCode > 0) {
            builder.append(COL_STACK_STATUS_ERROR_CODE).append("=?, ");
            update.addParameter(errorCode);
            paraList.add(errorCode);
        }

        // status is also the input for the scaling-group notification below; a null status leaves
        // both the column and the scaling group untouched.
        StackStatus status = stackInfo.getStackStatus();
        if (null != status) {
            builder.append(COL_STACK_STATUS).append("=?, ");
            update.addParameter(status.toString());
            paraList.add(status.toString());
        }

        // UPDATE_SQL has no comma, so no comma means no field was added. Example: with only
        // endTime and status set the builder holds 'update stack set creationendtime=?,
        // stackstatus=?, ', and the cut at the last comma leaves '... stackstatus=?' before the
        // where clause.
        int index = builder.lastIndexOf(",");
        if (index <= 0) {
            LOGGER.info("Update finish, no need to update");
            return 0;
        }
        builder.delete(index, builder.length());
        builder.append(" where ").append(COL_STACK_ID).append("=?");
        update.addParameter(stackID);
        paraList.add(stackID);
        // nonStatus keeps a given current status from being overwritten: when the row's status
        // equals nonStatus the row is not changed and the count is 0.
        if (null != nonStatus) {
            builder.append(" and ").append(COL_STACK_STATUS).append(" <> ?;");
            update.addParameter(nonStatus.toString());
            paraList.add(nonStatus.toString());
        }
        update.setSql(builder.toString());
        // With force, a DBOperatorException makes the method register the SQL, its parameters and
        // the scaling request with DBUpdate before rethrowing; without force the exception
        // propagates unrecorded.
        if (force) {
            try {
                // The scaling group is notified before the stack row is written, so the
                // notification has already gone out if the update then fails; its boolean result
                // is not used.
                updateScalingStatus(stackID, status);
                update.access();
            } catch (DBOperatorException e) {
                UpdateGroupStatusRequest updateRequest = createUpdateScalingRequest(stackID, status);
                DBUpdate.addDbUpdateDao(builder.toString(), paraList, updateRequest);
                throw e;
            }
        } else {
            updateScalingStatus(stackID, status);
            update.access();
        }
        return update.getEffectCounts();
    }

    /**
     * Maps a stack failure status to the matching scaling-group status for the app ID:
     * CREATE_FAILED, DELETE_FAILED, START_FAILED and STOP_FAILED map one to one, while any other
     * status, or a missing ID or status, yields null, which means no scaling update is sent.
     */
    private UpdateGroupStatusRequest createUpdateScalingRequest(String stackID, StackStatus stackStatus) {
        // 根据传入的状态影响成功或失败对伸缩组状态产生影响
        if (StringHelper.isNullOrEmpty(stackID) || stackStatus == null) {
            LOGGER.error("createUpdateScalingRequest miss required parameter.stackID or stackStatus is null");
            return null;
        }

        UpdateGroupStatusRequest updateRequest = new UpdateGroupStatusRequest();
        updateRequest.setAppID(stackID);
        switch (stackStatus) {
            case CREATE_FAILED:
                updateRequest.setStatus(StackResourceStatus.CREATE_FAILED.toString());
                break;
            case DELETE_FAILED:
                updateRequest.setStatus(StackResourceStatus.DELETE_FAILED.toString());
                break;
            case START_FAILED:
                updateRequest.setStatus(StackResourceStatus.STATUS_START_FAILED.toString());
                break;
            case STOP_FAILED:
                updateRequest.setStatus(StackResourceStatus.STATUS_STOP_FAILED.toString());
                break;
            default:
                updateRequest = null;
                break;
        }
        return updateRequest;
    }

    /**
     * Sends the request built by createUpdateScalingRequest through the scaling instance from
     * RemoteInstFactory; returns false when there is nothing to send, no response or a non-zero
     * result, and true only for result 0.
     */
    private boolean updateScalingStatus(String stackID, StackStatus stackStatus) {
        UpdateGroupStatusRequest request = createUpdateScalingRequest(stackID, stackStatus);
        if (request == null) {
            LOGGER.error("updateScalingStatus request is null");
            return false;
        }
        UpdateGroupStatusResponse response = null;
        if (request != null) {
            response = RemoteInstFactory.getScalingInst().updateGroupStatus(request);
        }
        if (response == null || response.getResult() != 0) {
            LOGGER.error("in DBUpdateTimer: update ScalingGroup stautus fail, response:{}", response);
            return false;
        }
        return true;
    }

    /**
     * Sets a stack's name and description from the request, storing trimmed values; a missing
     * request or stack ID returns -1.
     */
    public int updateStack(UpdateStackRequest request) {
        // update name or description of a specific stack.
        if (request == null || StringHelper.isNullOrEmpty(request.getStackID())) {
            LOGGER.error("updateStack update DB error, request or stackID is null : {}", request);
            return -1;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        StringBuilder builder = new StringBuilder();
        builder.append(UPDATE_SQL);
        //seems like stackName Or stackDescription could be null
        String stackName = request.getStackName();
        if (!StringHelper.isNullOrEmpty(stackName)) {
            builder.append(" ").append(COL_STACK_NAME).append(" = ?,");
            update.addParameter(stackName.trim());
        }
        // The description clause is appended in both branches, so the statement always sets
        // description, to an empty string when the request carries none.
        String stackDescription = request.getStackDescription();
        if (!StringHelper.isNullOrEmpty(stackDescription)) {
            builder.append(" ").append(COL_DESCRIPTION).append(" = ?,");
            update.addParameter(stackDescription.trim());
        } else {
            // empty description is allowed
            builder.append(" ").append(COL_DESCRIPTION).append(" = ?,");
            update.addParameter("");
        }

        // Trailing comma removal: ' stackname = ?, description = ?,' loses its final comma before
        // ' where stackid = ?' is added.
        int index = builder.lastIndexOf(",");
        if (index <= 0) {
            LOGGER.info("Update finish, no need to update");
            return 0;
        }
        builder.delete(index, builder.length());
        builder.append(" where ").append(COL_STACK_ID).append(" = ?");
        update.addParameter(request.getStackID());
        update.setSql(builder.toString());
        update.access();
        return update.getEffectCounts();
    }


    /**
     * Sets the creator column of a stack; an empty stack ID returns -1, and an empty user ID
     * returns 0 without a statement because no set clause is produced.
     */
    public int updateStackUserId(String stackId, String userId) {

        // update the user id of a specific stack.
        if (StringUtils.isEmpty(stackId)) {
            LOGGER.error("updateStackUserId update DB error, stackId is null.");
            return -1;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        StringBuilder builder = new StringBuilder();
        builder.append(UPDATE_SQL);
        if (!StringUtils.isEmpty(userId)) {
            builder.append(" ").append(COL_USER_ID).append(" = ?,");
            update.addParameter(userId);
        }

        int index = builder.lastIndexOf(",");
        if (index <= 0) {
            LOGGER.info("Update finish, no need to update");
            return 0;
        }
        builder.delete(index, builder.length());
        builder.append(" where ").append(COL_STACK_ID).append(" = ?");
        update.addParameter(stackId);
        update.setSql(builder.toString());
        update.access();
        return update.getEffectCounts();
    }

    /**
     * Reads the stored template body of the stack through the body DAO.
     */
    public String selectTemplateBody(String stackID) {
        return BODY_DAO.selectTemplateBody(stackID);
    }

    /**
     * Read stack from the stack table by query conditions.
     */
    public List<StackInfo> select(QueryStackRequest req, PageResultInfo pageResInfo,
                                  List<String> userIds) throws StackException {
        // select the stacks by some conditions.
        if (req == null) {
            // A null request returns null, unlike an empty page, which returns an empty list.
            LOGGER.error("req is null");
            return null;
        }

        //获取所有定制化的应用的ID。

        List<String> allCustomAppIDs = CUSTOM_STACK_DAO.getCustomAppIDs();

        // The customer app IDs, read once per call just above, mark each row CUSTOMER or TEMPLATE.
        // The page parameter first takes the request's page info, then buildSelectSql adds the SQL
        // and its bound values, and PaginationOperator runs it.
        PageParameter pageParam = DBHelper.createPageParameter();
        DBHelper.setPageRequestInfo(pageParam, req.getPageInfo());
        buildSelectSql(req, pageParam, userIds);
        PageResult pgRes = null;
        pgRes = PaginationOperator.access(pageParam);

        List<StackInfo> stackInfos = new ArrayList<StackInfo>();
        // stackMap indexes the built StackInfo objects by ID so the batch lookups below can attach
        // parameters, outputs and users to them.
        List<String> stackIDs = null;
        Map<String, StackInfo> stackMap = null;
        if (pgRes != null) {
            RsDataSet rs = new RsDataSet(pgRes.getSqlResultSet());
            stackIDs = new ArrayList<String>(rs.rowCount);
            stackMap = new HashMap<String, StackInfo>();
            String tmpStackID = null;
            for (int i = 0; i < rs.rowCount; i++) {
                // RsDataSet reads the current row; rs.next() must run on every path through the
                // loop, including the skip below, or later iterations would reread this row.
                tmpStackID = rs.getFieldValueAsString(COL_STACK_ID);

                StackInfo info = new StackInfo(rs.getFieldValueAsString(COL_CREATION_BEGIN_TIME),
                        rs.getFieldValueAsString(COL_CREATION_END_TIME), tmpStackID,
                        rs.getFieldValueAsString(COL_STACK_NAME));
                info.setDescription(rs.getFieldValueAsString(COL_DESCRIPTION));
                info.setOrgID(rs.getFieldValueAsString(COL_ORGID));
                info.setVdcID(rs.getFieldValueAsString(COL_VDCID));
                info.setVpcId(rs.getFieldValueAsString(COL_VPCID));
                info.setStackCreatePercent(rs.getFieldValueAsString(COL_STACK_CREATE_PERCENT));
                info.setHealtyStatus(rs.getFieldValueAsString(CLO_HEALTHYSTATUS));

                if (allCustomAppIDs.contains(tmpStackID)) {
                    info.setCustomType(StackType.CUSTOMER.toString());
                } else {
                    info.setCustomType(StackType.TEMPLATE.toString());
                }

                // A status string that is not a StackStatus constant drops the row from the
                // result; it is logged and the cursor still advances.
                try {
                    info.setStackStatus(StackStatus.valueOf(rs.getFieldValueAsString(COL_STACK_STATUS)));
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("StackStatus.valueOf exception for " + rs.getFieldValueAsString(COL_STACK_STATUS),
                            e);
                    rs.next();
                    continue;
                }
                int errorCode = 0;
                String strErrCode = rs.getFieldValueAsString(COL_STACK_STATUS_ERROR_CODE);
                // An empty or non-numeric error code counts as 0, and a reason is resolved only
                // for non-zero codes, using the stored message parameters when present.
                errorCode = StringHelper.parseIntFromString(strErrCode,
                        0);
                info.setStackStatusErrorCode(errorCode);
                if (errorCode != 0) {
                    String errorMessageParameters = rs.getFieldValueAsString(COL_ERROR_MESSAGE_PARAMETERS);
                    if (!StringHelper.isNullOrEmpty(errorMessageParameters)) {
                        String[] params = ErrorMsgHelper.parseMsgParamString(errorMessageParameters);
                        info.setStackStatusReason(ErrorMsgHelper
                                .getErrorMsg(errorCode, params));
                    } else {
                        info.setStackStatusReason(ErrorMsgHelper.getErrorMsg(errorCode));
                    }
                    LOGGER.info("stackErrorMsg:{}", info.getStackStatusReason());
                }
                info.setUserID(rs.getFieldValueAsString(COL_USER_ID));
                stackIDs.add(tmpStackID);
                stackMap.put(tmpStackID, info);
                stackInfos.add(info);
                rs.next();
            }

            // After clearAll the rows are no longer read; the three batch queries below take the
            // collected IDs and fill each StackInfo by map lookup, ignoring entries for IDs not on
            // this page.
            rs.clearAll();
            // query OUTPUT_DAO,PARAM_DAO
            Map<String, List<StackParameter>> paramsMap = PARAM_DAO.select(stackIDs);

            if (paramsMap != null) {
                for (Map.Entry<String, List<StackParameter>> entry : paramsMap.entrySet()) {
                    if (stackMap.containsKey(entry.getKey())) {
                        stackMap.get(entry.getKey()).setParameters(entry.getValue());
                    }
                }
            }

            Map<String, List<OutputInfo>> outputMap = OUTPUT_DAO.select(stackIDs);
            if (outputMap != null) {
                for (Map.Entry<String, List<OutputInfo>> entry : outputMap.entrySet()) {
                    if (stackMap.containsKey(entry.getKey())) {
                        stackMap.get(entry.getKey()).setOutputs(entry.getValue());
                    }

                }
            }

            Map<String, List<InstanceUserInfo>> userMap = USER_DAO.getByInstanceId(stackIDs);
            if (userMap != null) {
                for (Map.Entry<String, List<InstanceUserInfo>> entry : userMap.entrySet()) {
                    if (stackMap.containsKey(entry.getKey())) {

                        stackMap.get(entry.getKey()).setInstanceUser(entry.getValue());
                    }
                }
            }
            // Copies the total and page details from the pagination result into the caller's
            // pageResInfo; when pgRes is null it is left unchanged.
            DBHelper.setPageResultInfo(pageResInfo, pgRes);
        }
        // Pictures for the whole page are read with a single query.
        if (stackInfos != null && !stackInfos.isEmpty()) {
            initAppPicture(stackInfos);
        }
        return stackInfos;
    }

    /**
     * Fills resourcePic for each stack from one getAppPicture call; stacks without a picture row
     * get null.
     */
    private void initAppPicture(List<StackInfo> stackInfos) throws StackException {
        if (stackInfos == null || stackInfos.isEmpty()) {
            LOGGER.warn("initAppPicture: stackInfos null or empty, no need to init picture");
            return;
        }

        List<String> appIds = new ArrayList<String>();
        for (StackInfo e : stackInfos) {
            appIds.add(e.getStackID());
        }
        //get pic from database
        Map<String, String> appWithPicture = getAppPicture(appIds);
        //set pic into stackinfo
        for (StackInfo e : stackInfos) {
            e.setResourcePic(appWithPicture.get(e.getStackID()));
        }
    }

    /**
     * Returns a map from resource ID to picture path. Example: IDs A and B give 'select * from
     * ame_res_picture where resid in( ? , ? )' with A and B bound. An empty list throws
     * StackException(5100001); a database error is logged and yields an empty map. Rows of any
     * resource type are read, and a resource with several rows keeps the last one returned.
     */
    public Map<String, String> getAppPicture(List<String> appIds) throws StackException {
        Map<String, String> retur = new HashMap<String, String>();
        if (appIds == null || appIds.isEmpty()) {
            LOGGER.error("getAppPicture: appIds null or empty");
            throw new StackException(5100001);
        }
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder sql = new StringBuilder(SELECT_APP_PICTURE);
        for (String id : appIds) {
            sql.append(" ? ,");
            query.addParameter(id);
        }
        // Removes the comma after the last placeholder before the list is closed.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(')');
        query.setSql(sql.toString());
        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("getAppPicture: appIds={},sql={}", new Object[]{appIds, sql});
            LOGGER.error("getAppPicture: DBAccessException e", e);
            return retur;
        }
        List<Map<String, Object>> result = query.getSqlResultSet();
        for (Map<String, Object> record : result) {
            String resId = (String) record.get("resid");
            String picPath = (String) record.get("picturepath");
            retur.put(resId, picPath);
        }
        LOGGER.debug("getAppPicture: retur={}", retur);
        return retur;
    }

    // select stack key and count from user condition.
    private void buildSelectSql(QueryStackRequest req, PageParameter pageParam, List<String> userIDArray) {
        // Every condition ends in ' and' so conditions chain, and each SqlParameter is added to
        // pageParam in the same order as its placeholder appears in the SQL.
        StringBuilder sqlBuilder = new StringBuilder(SELECT_SQL);

        @SuppressWarnings("unchecked")
        List<String> orgIDList = req.getOrgIDList();
        // 当List不是null,而且第一个值不是1时,按orgid过滤;
        if (null != orgIDList && !orgIDList.isEmpty() && !"1".equals(orgIDList.get(0))) {
            // The org filter applies only when the list is non-empty and its first entry is not
            // the string '1'; then all entries are bound. Example: [x, y] builds ' orgid in (?, ?,
            // ', cut at the last comma to ' orgid in (?, ?' and closed with ') and'.
            StringBuilder idBuilder = new StringBuilder(" orgid in (");
            for (String orgId : orgIDList) {
                idBuilder.append("?, ");
                pageParam.addParameter(new SqlParameter(orgId));
            }
            int idx = idBuilder.lastIndexOf(",");
            if (idx > 0) {
                sqlBuilder.append(idBuilder.substring(0, idx));
            }
            sqlBuilder.append(") and");
        }

        // The vdc filter follows the same pattern, with no special first value.
        List<String> orgVDCIDList = req.getOrgVDCIDList();
        if (null != orgVDCIDList && !orgVDCIDList.isEmpty()) {
            //list of Org vdcid input by user
            StringBuilder idBuilder = new StringBuilder(" vdcid in (");
            for (String orgId : orgVDCIDList) {
                idBuilder.append("?, ");
                pageParam.addParameter(new SqlParameter(orgId));
            }
            int idx = idBuilder.lastIndexOf(",");
            if (idx > 0) {
                sqlBuilder.append(idBuilder.substring(0, idx));
            }
            sqlBuilder.append(") and");
        }
        String stackName = req.getStackName();
        if (!StringHelper.isNullOrEmpty(stackName)) {
            // The name passes through DBHelper.fiterFuzzySpecialChar, and a null result adds no
            // name filter; otherwise matching is case-insensitive on a contains pattern, e.g.
            // 'Web' binds '%web%' against lower(stackname).
            stackName = DBHelper.fiterFuzzySpecialChar(stackName);
            if (stackName != null) {
                sqlBuilder.append(" lower(").append(COL_STACK_NAME).append(") like ? and");
                // 给sql设置同步上转义符号,使得“特殊符号”的功能消除,用户想要查询此特殊符号时也查询到;
                pageParam.addParameter(new SqlParameter("%" + stackName.toLowerCase() + "%"));
            }
        }
        // The status match is exact on the enum's string form.
        if (req.getStatus() != null) {
            sqlBuilder.append(" ").append(COL_STACK_STATUS).append(" = ? and");
            pageParam.addParameter(new SqlParameter(req.getStatus().toString()));
        }

        // adminRole is read and logged only; it does not change the query.
        String adminRole = AppProperties.get("role_admin");
        LOGGER.debug("Admin_Role in config file={}", adminRole);
        // filter by the stack creator
        if (!StringHelper.isNullOrEmpty(req.getCreateUserID())) {
            // The creator filter matches the userid column exactly.
            sqlBuilder.append(" ").append(COL_USER_ID).append(" = ? and");
            pageParam.addParameter(new SqlParameter(req.getCreateUserID()));
        }
        // given query stack IDs.
        if (!StringHelper.isNullOrEmpty(req.getStackIDList())) {
            // The same IN pattern, for explicitly requested stack IDs.
            StringBuilder idBuilder = new StringBuilder(" stackid in (");
            for (String id : req.getStackIDList()) {
                idBuilder.append("?, ");
                pageParam.addParameter(new SqlParameter(id));
            }
            int idx = idBuilder.lastIndexOf(",");
            if (idx > 0) {
                sqlBuilder.append(idBuilder.substring(0, idx));
            }
            sqlBuilder.append(") and");
        }
        // Both bounds apply to creationbegintime and include the boundary value.
        if (!StringHelper.isNullOrEmpty(req.getStartTime())) {
            sqlBuilder.append(" ").append(COL_CREATION_BEGIN_TIME).append(" >= ? and");
            pageParam.addParameter(new SqlParameter(req.getStartTime()));
        }
        if (!StringHelper.isNullOrEmpty(req.getEndTime())) {
            sqlBuilder.append(" ").append(COL_CREATION_BEGIN_TIME).append(" <= ? and");
            pageParam.addParameter(new SqlParameter(req.getEndTime()));
        }

        // With a user name given, the stacks linked to userIDArray through InstanceUserDaoImpl
        // restrict the result; when none are found, this filter adds no condition.
        if (!StringUtils.isEmpty(req.getUserName())) {
            List<String> stackIdLst = getStackIdLstByUser(userIDArray);
            if (!stackIdLst.isEmpty()) {
                //如果list不为空
                StringBuilder idBuilder = new StringBuilder(" stackid in (");
                for (String id : stackIdLst) {
                    idBuilder.append("?, ");
                    pageParam.addParameter(new SqlParameter(id));
                }
                int idx = idBuilder.lastIndexOf(",");
                if (idx > 0) {
                    sqlBuilder.append(idBuilder.substring(0, idx));
                }
                sqlBuilder.append(") and");
            }
        }
        // buildResSql always ends its output with ' and', so the trimming below treats it like any
        // other condition.
        if (!StringHelper.isNullOrEmpty(req.getTemplateResources())) {
            buildResSql(sqlBuilder, req, pageParam);
        }
        // Remove redundant strings
        int lastIndex = sqlBuilder.lastIndexOf("and");
        // Cuts the trailing 'and' of the last condition; with no conditions the 'where' of
        // SELECT_SQL is cut instead, leaving 'select * from stack '.
        if (lastIndex > 0) {
            sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
        } else {
            lastIndex = sqlBuilder.lastIndexOf("where");
            if (lastIndex > 0) {
                sqlBuilder = sqlBuilder.delete(lastIndex, sqlBuilder.length());
            }
        }
        //sort array by stackid desc 如果用户输入了orderInfo
        if (null != req.getOrderInfos() && !req.getOrderInfos().isEmpty()) {
            // A caller-supplied order list gets stackid DESC appended as its final key, and the
            // append changes the request's own list; without one, getOrderLst supplies the default
            // keys.
            ResourceOrderInfo instanceOrder = new ResourceOrderInfo();
            //construct orderInfo
            instanceOrder.setOrderKey("stackid");
            instanceOrder.setOrderType(ResourceOrderType.DESC);
            List<ResourceOrderInfo> resOrder = req.getOrderInfos();
            resOrder.add(instanceOrder);
            sqlBuilder.append(getOrderSql(resOrder));
        } else {
            sqlBuilder.append(getOrderSql(getOrderLst()));
        }

        // The SQL is stored on pageParam; select runs it through PaginationOperator.
        pageParam.setUserSql(sqlBuilder.toString());
        LOGGER.info("SQL will be executed: {}", sqlBuilder.toString());
    }

    /**
     * Stack IDs linked to any of the given user IDs, read through a new InstanceUserDaoImpl.
     */
    private List<String> getStackIdLstByUser(List<String> userIDs) {
        List<String> stackIdLst = new InstanceUserDaoImpl().getStackIdLstByUserIdLst(userIDs);
        return stackIdLst;
    }

    /**
     * Appends ' stackid in (...) and' conditions for the resource filters. Software and VmTemplate
     * resources with an ID are resolved to stack IDs in Java; every other resource appends a
     * stack_resource_relation subquery filtered by type and ID, and the subqueries are joined with
     * intersect so a stack must hold all of them.
     */
    private void buildResSql(StringBuilder sqlBuilder, QueryStackRequest req, PageParameter pageParam) {
        LOGGER.debug("Enter buildResSql(), SQL={}, req={}, pageParam={}",
                new Object[]{sqlBuilder.toString(), req, pageParam});
        sqlBuilder.append(" ").append(COL_STACK_ID).append(" in (");
        List<String> hostIdList = new ArrayList<String>();
        for (StackResource res : req.getTemplateResources()) {
            if (!StringHelper.isNullOrEmpty(res.getId())
                    && ("Software".equals(res.getResourceType())
                    || "VmTemplate".equals(res.getResourceType()))) {
                // Each helper returns an empty list for the other type, so only the matching one
                // contributes; IDs may repeat across resources and are all bound.
                hostIdList.addAll(getStackIdBySoftware(res.getResourceType(), res.getId(),
                        res.getName()));
                hostIdList.addAll(getStackIdByTemplate(res.getResourceType(), res.getId(),
                        res.getName()));
                continue;
            }

            // Example for a resource of type T with ID r1: ' stackid in (select distinct stackid
            // from stack_resource_relation where 1=1  and resourcetype = ?  and resourceid = ?
            // intersect ', with T and r1 bound.
            sqlBuilder.append(RES_SQL);
            if (!StringHelper.isNullOrEmpty(res.getResourceType())) {
                sqlBuilder.append(" and ").append("resourcetype").append(" = ? ");
                pageParam.addParameter(new SqlParameter(res.getResourceType()));
            }
            if (!StringHelper.isNullOrEmpty(res.getId())) {
                sqlBuilder.append(" and ").append("resourceid").append(" = ? ");
                pageParam.addParameter(new SqlParameter(res.getId()));
            }
            // split by intersect
            sqlBuilder.append(" intersect ");
        }
        // construct the query statement and filter the stackid in the associated table

        // 当resource_ids的size变为0时,执行至此处时,要对sql进行清除;
        int intersectIdx = sqlBuilder.lastIndexOf("intersect");
        // With at least one subquery the trailing intersect is cut and the list closed; with none,
        // the opening ' stackid in (' is removed so no empty list remains.
        if (intersectIdx >= 0) {
            sqlBuilder.delete(intersectIdx, sqlBuilder.length());
            sqlBuilder.append(") and");
        } else {
            sqlBuilder.delete(sqlBuilder.lastIndexOf("stackid in ("), sqlBuilder.length());
        }
        // The collected IDs become a second IN list; when none were collected, ' 1=2 and' is
        // appended, so the query then matches no rows.
        if (!hostIdList.isEmpty()) {
            sqlBuilder.append(" ").append(COL_STACK_ID).append(" in (");
            for (String id : hostIdList) {
                sqlBuilder.append('?').append(',');

                pageParam.addParameter(new SqlParameter(id));
            }
            // Removes the comma after the last '?'.
            sqlBuilder.delete(sqlBuilder.lastIndexOf(","), sqlBuilder.length());
            sqlBuilder.append(") and");
        } else {
            LOGGER.debug("Add where condition never be true 1=2");
            sqlBuilder.append(" 1=2 and");
        }
        LOGGER.debug("Leave buildResSql(), SQL={}", sqlBuilder.toString());
    }


    /**
     * Collects stack IDs for a software resource from two sources: stack_resource_relation rows
     * for the resource, and apps the scaling service reports for VMs whose template includes the
     * software. A non-empty type other than 'Software' returns an empty list.
     */
    private List<String> getStackIdBySoftware(String type, String id, String name) {

        //allow types to be empty
        if (!StringHelper.isNullOrEmpty(type) && !"Software".equals(type)) {
            LOGGER.error("type is not null nor software");
            return Collections.emptyList();
        }
        // query the resource relation first
        List<ResourceUsedInfo> swInfos =
                ((StackResourceRelationDaoImpl) DaoFactory
                        .getDaoObject(StackResourceRelationDaoImpl.class)).selectStackidByResourceID(id, name,
                        type);
        // query VM first  and then query scaling stackid
        List<String> vmLst = getVmLstBySoftWareId(id);
        // The request carries the fixed values '1' and 'admin'; vmLst may be empty.
        QueryAppByVMIdRequest request = new QueryAppByVMIdRequest("1", "admin");
        request.setVmIdList(vmLst);
        QueryAppByVMIdResponse response = null;
        // Any exception from the scaling call, a null response or a non-zero result returns an
        // empty list, dropping the relation-table matches as well.
        try {
            response = RemoteInstFactory.getScalingInst().queryAppByVMId(request);
        } catch (Exception e) {
            LOGGER.error("call IScaling. getScalingInst queryAppByVMId error");
            return Collections.emptyList();
        }
        if (null == response || response.getResult() != 0) {
            LOGGER.error("Query App By VMId Failed");
            return Collections.emptyList();
        }

        // Merged in order, relation-table IDs first and then scaling IDs, each ID once. Example:
        // relation IDs [s1, s2] and scaling IDs [s2, s3] give [s1, s2, s3].
        List<String> stackIdLst = response.getAppId();
        List<String> stackIds = new ArrayList<String>();
        if (swInfos != null) {
            for (ResourceUsedInfo info : swInfos) {
                if (!stackIds.contains(info.getStackID())) {
                    stackIds.add(info.getStackID());
                }
            }
        }
        if (stackIdLst != null) {
            for (String stackId : stackIdLst) {
                if (!stackIds.contains(stackId)) {
                    stackIds.add(stackId);
                }
            }
        }
        return stackIds;
    }


    /**
     * Distinct VM IDs whose VM template includes the software; an empty result set yields an empty
     * list.
     */
    private List<String> getVmLstBySoftWareId(String id) {
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_VM_LIST_BY_SF_SQL);
        query.addParameter(id);
        query.access();
        if (!query.resultSetAvailable()) {
            LOGGER.info("select stacks finish, response is empty");
            return Collections.emptyList();
        }
        List<Map<String, Object>> queryResult = query.getSqlResultSet();
        List<String> vmLst = new ArrayList<String>();
        for (Map<String, Object> vmId : queryResult) {
            vmLst.add((String) vmId.get((COL_VM_ID)));
        }
        return vmLst;
    }

    /**
     * Stack IDs from stack_resource_relation for a VM template resource, each once and in query
     * order; an empty type, 'VmTemplate' and 'GM::VmTemplate' are accepted, and any other type
     * returns an empty list.
     */
    private List<String> getStackIdByTemplate(String type, String id, String name) {

        if (!StringHelper.isNullOrEmpty(type) && !"VmTemplate".equals(type)
                && !"GM::VmTemplate".equals(type)) {
            LOGGER.error("type is not null nor defined");
            return Collections.emptyList();
        }
        List<ResourceUsedInfo> swInfos =
                ((StackResourceRelationDaoImpl) DaoFactory
                        .getDaoObject(StackResourceRelationDaoImpl.class)).selectStackidByResourceID(id, name,
                        type);
        if (swInfos == null || swInfos.isEmpty()) {
            LOGGER.debug("Can not get stack id list by softwareID={}", id);
            return Collections.emptyList();
        }
        List<String> stackIds = new ArrayList<String>(swInfos.size());

        for (ResourceUsedInfo info : swInfos) {
            if (!stackIds.contains(info.getStackID())) {
                stackIds.add(info.getStackID());
            }
        }
        return stackIds;
    }


    /**
     * Columns that DBHelper.buildOrderQuery is given as the allowed sort keys for the stack table.
     */
    private Set<String> getStackTableOrderFileds() {
        Set<String> fileds = new HashSet<String>();
        fileds.add(COL_CREATION_BEGIN_TIME);
        fileds.add("stackname");
        fileds.add("stackstatus");
        fileds.add("userid");
        fileds.add("stackid");
        return fileds;
    }

    /**
     * A null or empty order list falls back to creation time descending.
     */
    private String getOrderSql(List<ResourceOrderInfo> orderInfos) {
        if (orderInfos == null || orderInfos.isEmpty()) {
            return DEFAULT_ORDER;
        }

        return DBHelper.buildOrderQuery(orderInfos, getStackTableOrderFileds(), LOGGER);
    }


    /**
     * Select stack by stack status list.
     */
    public List<StackInfo> selectByStackStatus(List<String> statusList) {
        // A null or empty status list returns null, and no match returns an empty list. Example:
        // [A, B] builds 'select * from stack where stackstatus in (?,?);'.
        if (statusList == null || statusList.isEmpty()) {
            LOGGER.error("select stacks failed, status({}) is null or empty", statusList);
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder sql = new StringBuilder(SELECT_WTIH_STACKSTATUS);
        for (String status : statusList) {
            sql.append('?').append(',');
            query.addParameter(status);
        }
        int index = sql.lastIndexOf(",");
        if (index > 0) {
            sql = sql.delete(index, sql.length());
        }
        sql.append(");");
        query.setSql(sql.toString());
        query.access();
        if (!query.resultSetAvailable()) {
            LOGGER.info("select stacks finish, response is empty");
            return Collections.emptyList();
        }
        // Each row is converted and then given its parameters, outputs and users by separate
        // queries.
        return getStackInfoFromSQLResult(new RsDataSet(query.getSqlResultSet()));
    }

    /**
     * Select stack by stack ID.
     */
    public StackInfo selectByStackID(String stackID) {
        // A null or empty ID, or no matching row, returns null.
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("SelectStackByStackID failed, invalid parameters, stackID:{}", stackID);
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_STACK_BY_STACKID_SQL);
        query.addParameter(stackID);
        query.access();
        if (!query.resultSetAvailable()) {
            LOGGER.info("SelectStackByStackID finish, response is empty");
            return null;
        }
        // Users are fetched first and passed in; when the list is empty, getStackInfoFromRsDataSet
        // queries them again itself.
        List<InstanceUserInfo> userInfo = new InstanceUserDaoImpl().getByInstanceId(stackID);
        return getStackInfoFromRsDataSet(new RsDataSet(query.getSqlResultSet()), userInfo);
    }

    /**
     * Update stack status by stack ID.
     */
    public int updateStatus(String stackID, StackStatus newStatus, TaskType taskType,
                            List<StackStatus> whereStatus, String whereSign) {
        // Returns -1 without a statement when the ID or new status is missing, or when a status
        // filter comes with a sign other than 'in' or 'not in' in any case.
        if (StringHelper.isNullOrEmpty(stackID) || newStatus == null) {
            return -1;
        }
        if (!StringHelper.isNullOrEmpty(whereStatus)
                && !IN.equalsIgnoreCase(whereSign)
                && !NOT_IN.equalsIgnoreCase(whereSign)) {
            return -1;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        // Example: status S, task T and filter [A, B] with 'not in' give 'update stack set
        // stackstatus = ? , operatetype=?  where stackid=?  and stackstatus not in(?,?)', bound as
        // S, T, the ID, A and B.
        StringBuilder builder = new StringBuilder(UPDATE_STATUS_SQL);
        update.addParameter(newStatus.toString());
        if (taskType != null) {
            builder.append(", ").append("operatetype").append("=? ");
            update.addParameter(taskType.toString());
        }
        builder.append(" where ").append(COL_STACK_ID).append("=? ");
        update.addParameter(stackID);
        if (!StringHelper.isNullOrEmpty(whereStatus)) {
            int fromIndex = builder.length();
            builder.append(" and ").append(COL_STACK_STATUS).append(" ").append(whereSign).append('(');
            for (StackStatus status : whereStatus) {
                // Null statuses, and those whose string form is empty, are skipped without a
                // placeholder.
                if (status != null && !StringHelper.isNullOrEmpty(status.toString())) {
                    builder.append('?').append(',');
                    update.addParameter(status.toString());
                }
            }
            int index = builder.lastIndexOf(",");
            // No comma found: the opened ' and stackstatus ... (' fragment is removed from
            // fromIndex, leaving only the ID condition.
            if (index < 0) {
                builder.delete(fromIndex, builder.length());
            } else {
                builder.replace(index, index + 1, ")");
            }
        }
        update.setSql(builder.toString());
        update.access();
        // 0 means no row had this ID or its current status did not pass the filter.
        return update.getEffectCounts();
    }

    /**
     * Counts stacks matching every non-empty argument exactly; with no arguments the trailing
     * 'where' is removed and all stacks are counted. An unparsable count is logged and 0 is
     * returned.
     */
    public int countStack(String userid, String stackid, String stackname, StackStatus status, String orgId) {
        LOGGER.info("[AME] countStack(): input params: userid={}, stackid={}, stackname={}, status={}, orgId ={}",
                new Object[]{userid, stackid, stackname, status, orgId});
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder countSql = new StringBuilder(COUNT_SQL);
        if (!StringHelper.isNullOrEmpty(userid)) {
            countSql.append(" ").append(COL_USER_ID).append("=? and");
            query.addParameter(userid);
        }
        if (!StringHelper.isNullOrEmpty(stackid)) {
            countSql.append(" ").append(COL_STACK_ID).append("=? and");
            query.addParameter(stackid);
        }
        if (!StringHelper.isNullOrEmpty(stackname)) {
            countSql.append(" ").append(COL_STACK_NAME).append("=? and");
            query.addParameter(stackname);
        }
        if (null != status && !StringHelper.isNullOrEmpty(status.toString())) {
            countSql.append(" ").append(COL_STACK_STATUS).append("=? and");
            query.addParameter(status.toString());
        }
        if (!StringHelper.isNullOrEmpty(orgId)) {
            countSql.append(" ").append(COL_ORGID).append("=? and");
            query.addParameter(orgId);
        }

        // Remove redundant strings
        int lastIndex = countSql.lastIndexOf("and");
        if (lastIndex > 0) {
            countSql = countSql.delete(lastIndex, countSql.length());
        } else {
            lastIndex = countSql.lastIndexOf("where");
            if (lastIndex > 0) {
                countSql = countSql.delete(lastIndex, countSql.length());
            }
        }
        query.setSql(countSql.toString());

        query.access();
        int count = 0;
        if (query.resultSetAvailable()) {
            RsDataSet rs = new RsDataSet(query.getSqlResultSet());
            // Column 0 of the first row holds the count(1) value.
            String result = rs.getFieldValueAsString(0);
            if (result != null) {
                try {
                    count = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    LOGGER.error("[AME] countStack(): Parse stack count fail", e);
                }
            }
            rs.clearAll();
        }
        LOGGER.info("[AME] countStack(): result={}", new Object[]{Integer.valueOf(count)});
        return count;
    }

    /**
     * Delete the resource relation data of a stack.
     */
    private void deleteRelationData(String stackId) throws StackException {
        // Removes all resource relation rows of the stack; an empty ID throws
        // StackException(5100003) and a DBAccessException becomes StackException(5100007), which
        // delete lets propagate.
        LOGGER.info("Delete stack_resource_relation: stackId={}", new Object[]{stackId});
        if (StringHelper.isNullOrEmpty(stackId)) {
            LOGGER.error("Delete stack_resource_relation data failed!, stackId is null!");
            throw new StackException(5100003, "stackId is null.");
        }
        String sql = "delete from stack_resource_relation where stackid = ?";
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(sql);
        update.addParameter(stackId);
        try {
            update.access();
        } catch (DBAccessException e) {
            LOGGER.error("Delete stack_resource_relation: db access exception ", e);
            throw new StackException(5100007);
        }
    }

    /**
     * Replaces the template body in the stack_body row; both arguments are required (else -1), a
     * DBAccessException yields -1, and 0 means no body row existed for the stack.
     */
    public int updateStackBody(String stackId, String templateBody) {
        if (StringHelper.isNullOrEmpty(stackId) || StringHelper.isNullOrEmpty(templateBody)) {
            return -1;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.addParameter(templateBody);
        update.addParameter(stackId);
        StringBuilder builder = new StringBuilder(UPDATE_STACK_BODY);
        update.setSql(builder.toString());
        try {
            update.access();
        } catch (DBAccessException e) {
            LOGGER.error("update StackBody: db access exception ", e);
            return -1;
        }
        return update.getEffectCounts();
    }

    /**
     * Uses its own return codes: 5100001 when either argument is empty, 0 when another stack
     * already has the name, and -1 when the name is free, including a null result set. The stack's
     * own row is excluded by ID, so keeping the current name is not a duplicate.
     */
    public int isNameDuplicate(String stackID, String name) {
        LOGGER.debug("Enter isNameDuplicate, stackID : {}, stackName : {}", new Object[]{stackID, name});
        if (StringHelper.isNullOrEmpty(stackID) || StringHelper.isNullOrEmpty(name)) {
            LOGGER.error("stackID or stackName is null or empty, stackID : {}, stackName : {}",
                    new Object[]{stackID, name});
            return 5100001;
        }
        StringBuilder builder = new StringBuilder(DUP_NAME_JOIN_STACK_SQL);
        QueryOperator query = new QueryOperator();
        query.setSql(builder.toString());
        query.addParameter(stackID);
        query.addParameter(name);
        query.access();
        if (query.getSqlResultSet() == null) {
            LOGGER.debug("Leave isNameDuplicate");
            return -1;
        }
        if (!query.getSqlResultSet().isEmpty()) {
            LOGGER.debug("Leave isNameDuplicate, name duplicated");
            return 0;
        }
        LOGGER.debug("Leave isNameDuplicate");
        return -1;
    }


    /**
     * Returns raw rows with stackid and stackstatus for every stack; null on a DBAccessException
     * and an empty list when nothing comes back.
     */
    public List<Map<String, Object>> queryAllStackStatus() {

        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_ALL_STACKS_STATUS);
        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("selectByVdcId(): db access exception ", e);
            return null;
        }
        if (!query.resultSetAvailable()) {
            LOGGER.info("select stacks finish, response is empty");
            return Collections.emptyList();
        }
        return query.getSqlResultSet();
    }


    /**
     * Extracts the stack IDs from queryAllStackStatus; a failed query and an empty table both
     * yield an empty list.
     */
    public List<String> getAllInstanceIDs() {
        List<String> retur = new ArrayList<String>();
        List<Map<String, Object>> stacks = queryAllStackStatus();
        if (stacks == null || stacks.isEmpty()) {
            LOGGER.warn("getAllInstanceIDs: no instance found");
            return retur;
        }
        for (Map<String, Object> record : stacks) {
            String appId = (String) record.get(COL_STACK_ID);
            retur.add(appId);
        }
        LOGGER.info("getAllInstanceIDs: retur={}", retur);
        return retur;
    }

    /**
     * Select the stack by vdc ID.
     */
    public List<StackInfo> selectByVdcId(String vdcId) {
        // Reads the stacks of one vdc, or all stacks when vdcId is empty, mapped straight from the
        // row maps without parameters, outputs, users, org ID, health status, custom type or
        // pictures.
        LOGGER.debug("Enter selectByVdcId, vdcId is : {}", vdcId);
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder builder = new StringBuilder(SELECT_STACK_BY_VDCID_SQL);

        if (!StringHelper.isNullOrEmpty(vdcId)) {
            builder.append(" ").append(COL_VDCID).append(" = ? and");
            query.addParameter(vdcId);
        }

        // Example: with a vdcId the SQL becomes 'select * from stack where vdcid = ? ;', without
        // one 'select * from stack ;'.
        int lastIndex = builder.lastIndexOf("and");
        if (lastIndex > 0) {
            builder = builder.delete(lastIndex, builder.length());
        } else {
            lastIndex = builder.lastIndexOf("where");
            if (lastIndex > 0) {
                builder = builder.delete(lastIndex, builder.length());
            }
        }

        builder.append(";");
        query.setSql(builder.toString());

        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("selectByVdcId(): db access exception ", e);
            return null;
        }

        if (!query.resultSetAvailable()) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> queryResult = query.getSqlResultSet();
        List<StackInfo> stackInfoLst = new ArrayList<StackInfo>();

        for (Map<String, Object> stackQueryResult : queryResult) {
            if (stackQueryResult == null) {
                continue;
            }

            StackInfo info = new StackInfo((String) stackQueryResult.get(COL_CREATION_BEGIN_TIME),
                    (String) stackQueryResult.get(COL_CREATION_END_TIME),
                    (String) stackQueryResult.get(COL_STACK_ID),
                    (String) stackQueryResult.get(COL_STACK_NAME));
            info.setDescription((String) stackQueryResult.get(COL_DESCRIPTION));
            info.setStackCreatePercent((String) stackQueryResult.get(COL_STACK_CREATE_PERCENT));

            // One row with an unknown status makes the whole call return null rather than skipping
            // that row.
            try {
                info.setStackStatus(StackStatus.valueOf((String) stackQueryResult.get(COL_STACK_STATUS)));
            } catch (IllegalArgumentException e) {
                LOGGER.error("StackStatus.valueOf exception for "
                        + (String) stackQueryResult.get(COL_STACK_STATUS), e);
                return null;
            }

            info.setDescription((String) stackQueryResult.get(COL_DESCRIPTION));
            // The reason here ignores stored message parameters; a non-numeric code is logged and
            // left unset.
            String strErrCode = (String) stackQueryResult.get(COL_STACK_STATUS_ERROR_CODE);
            if (!StringHelper.isNullOrEmpty(strErrCode)) {
                try {
                    int errorCode = Integer.valueOf(strErrCode);
                    info.setStackStatusErrorCode(errorCode);
                    if (errorCode != 0) {
                        info.setStackStatusReason(ErrorMsgHelper.getErrorMsg(errorCode));
                    }

                } catch (NumberFormatException nfe) {
                    LOGGER.error("Tranform formate failed!", nfe);
                }
            }

            info.setUserID((String) stackQueryResult.get(COL_USER_ID));
            info.setVdcID((String) stackQueryResult.get(COL_VDCID));
            info.setVpcId((String) stackQueryResult.get(COL_VPCID));
            stackInfoLst.add(info);
        }

        LOGGER.debug("Leave selectByVdcId, stackInfoLst is :{}", stackInfoLst);
        return stackInfoLst;
    }

    /**
     * A missing ID returns -1; a missing percent returns 1 without touching the database, the same
     * value a one-row update returns.
     */
    public int updateStackPercent(String stackID, String percent) {
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("updateStackPercent miss required parameter stackID, stackID is null or empty");
            return -1;
        }

        if (StringHelper.isNullOrEmpty(percent)) {
            LOGGER.warn("updateStackPercent percent is null or empty, no need to update stack percent");
            return 1;
        }

        UpdateOperator update = new UpdateOperator();
        update.setSql(UPDATE_PERCENT_SQL);
        update.addParameter(percent);
        update.addParameter(stackID);
        update.access();
        return update.getEffectCounts();
    }

    /**
     * Walks every row, converting it with getStackInfoFromRsDataSet and then loading parameters,
     * outputs and users per stack ID; rows with an unknown status come back null and are left out.
     * Each row costs several queries, unlike the batched lookups in select.
     */
    private List<StackInfo> getStackInfoFromSQLResult(RsDataSet rsData) {
        List<StackInfo> infos = new ArrayList<StackInfo>();
        StackInfo info = null;

        for (int i = 0; i < rsData.rowCount; i++) {
            info = getStackInfoFromRsDataSet(rsData, null);
            if (info != null) {
                List<StackParameter> params = PARAM_DAO.select(rsData.getFieldValueAsString(COL_STACK_ID));
                info.setParameters(params);
                List<OutputInfo> outputs = OUTPUT_DAO.select(rsData.getFieldValueAsString(COL_STACK_ID));
                info.setOutputs(outputs);
                List<InstanceUserInfo> userInfos = USER_DAO.getByInstanceId(rsData.getFieldValueAsString(COL_STACK_ID));
                info.setInstanceUser(userInfos);
                infos.add(info);
            }
            // Advances for every row, including skipped ones, so the next iteration reads the next
            // row.
            rsData.next();
        }


        return infos;
    }

    /**
     * Builds one StackInfo from the current row of rsData; the caller moves the cursor. Besides
     * the row it queries the customer app IDs, the instance users when none are passed, and the
     * picture, so each call makes several database round trips.
     */
    private StackInfo getStackInfoFromRsDataSet(RsDataSet rsData, List<InstanceUserInfo> userInfo) {
        List<String> allCustomAppIDs = CUSTOM_STACK_DAO.getCustomAppIDs();
        StackInfo info = new StackInfo(rsData.getFieldValueAsString(COL_CREATION_BEGIN_TIME),
                rsData.getFieldValueAsString(COL_CREATION_END_TIME),
                rsData.getFieldValueAsString(COL_STACK_ID),
                rsData.getFieldValueAsString(COL_STACK_NAME));
        info.setDescription(rsData.getFieldValueAsString(COL_DESCRIPTION));
        String percent = rsData.getFieldValueAsString(COL_STACK_CREATE_PERCENT);

        // A missing percent is shown as '0/100'.
        info.setStackCreatePercent(StringHelper.isNullOrEmpty(percent) ? "0/100" : percent);

        info.setOrgID(rsData.getFieldValueAsString(COL_ORGID));
        info.setVdcID(rsData.getFieldValueAsString(COL_VDCID));
        info.setVpcId(rsData.getFieldValueAsString(COL_VPCID));
        info.setHealtyStatus(rsData.getFieldValueAsString(CLO_HEALTHYSTATUS));

        if (allCustomAppIDs.contains(info.getStackID())) {
            info.setCustomType(StackType.CUSTOMER.toString());
        } else {
            info.setCustomType(StackType.TEMPLATE.toString());
        }

        // An unknown status string returns null for the whole stack; callers either skip that null
        // or add it to their list.
        try {
            info.setStackStatus(StackStatus.valueOf(rsData.getFieldValueAsString(COL_STACK_STATUS)));
        } catch (IllegalArgumentException e) {
            LOGGER.warn("StackStatus.valueOf exception for " + rsData.getFieldValueAsString(COL_STACK_STATUS), e);
            return null;
        }

        String strErrCode = rsData.getFieldValueAsString(COL_STACK_STATUS_ERROR_CODE);

        // Any non-empty error code text sets a reason, even when it parses to 0; a non-numeric
        // code becomes 0.
        if (!StringHelper.isNullOrEmpty(strErrCode)) {
            int errorCode = StringHelper.parseIntFromString(strErrCode, 0);
            info.setStackStatusErrorCode(errorCode);

            String errorMessageParameters = rsData.getFieldValueAsString(COL_ERROR_MESSAGE_PARAMETERS);
            if (!StringHelper.isNullOrEmpty(errorMessageParameters)) {
                String[] params = ErrorMsgHelper.parseMsgParamString(errorMessageParameters);
                info.setStackStatusReason(ErrorMsgHelper.getErrorMsg(errorCode, params));
            } else {
                info.setStackStatusReason(ErrorMsgHelper.getErrorMsg(errorCode));
            }
        }

        info.setUserID(rsData.getFieldValueAsString(COL_USER_ID));
        if (userInfo != null && !userInfo.isEmpty()) {
            info.setInstanceUser(userInfo);
        } else {
            List<InstanceUserInfo> instanceUsersInfo = new InstanceUserDaoImpl().getByInstanceId(info.getStackID());
            info.setInstanceUser(instanceUsersInfo);
        }
        List<StackInfo> stackInfos = new ArrayList<StackInfo>();
        stackInfos.add(info);
        // A picture lookup failure is logged and leaves the picture unset; the stack is still
        // returned.
        try {
            initAppPicture(stackInfos);
        } catch (StackException e) {
            LOGGER.error("initAppPicture() StackException() is e", e);
        }
        return info;
    }


    /**
     * Looks up stacks by exact name but converts only the first returned row, so the list holds at
     * most one element, and that element is null when the row's status is unknown.
     */
    public List<StackInfo> describeAppByName(String name) {
        QueryOperator query = new QueryOperator();
        query.setSql(SELECT_STACK_BY_NAME);
        query.addParameter(name);
        query.access();
        if (!query.resultSetAvailable()) {
            LOGGER.error("describeAppByName: no app found with name({})", name);
            return new ArrayList<StackInfo>();
        }
        List<StackInfo> list = new ArrayList<StackInfo>();
        StackInfo info = getStackInfoFromRsDataSet(new RsDataSet(query.getSqlResultSet()), null);
        list.add(info);
        return list;
    }


    /**
     * Each record is wrapped in its own single-row RsDataSet so getStackInfoFromRsDataSet, which
     * reads the current row, converts every record; unknown statuses add null entries.
     */
    public List<StackInfo> describeByUserIDWhenItIsCreator(String userID) {
        QueryOperator query = new QueryOperator();
        query.setSql(SELECT_STACK_BY_CREATOR);
        query.addParameter(userID);
        query.access();
        if (!query.resultSetAvailable()) {
            LOGGER.error("describeAppByName: no app found with userID({})", userID);
            return new ArrayList<StackInfo>();
        }
        List<StackInfo> list = new ArrayList<StackInfo>();
        for (Map<String, Object> record : query.getSqlResultSet()) {
            List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
            temp.add(record);
            StackInfo info = getStackInfoFromRsDataSet(new RsDataSet(temp), null);
            list.add(info);
        }
        return list;
    }


    /**
     * Same conversion as describeByUserIDWhenItIsCreator, for stacks the user is linked to through
     * instance_user_relation.
     */
    public List<StackInfo> describeByUserIDWhenItIsOperator(String userID) {
        QueryOperator query = new QueryOperator();
        query.setSql(SELECT_STACK_BY_OPERATOR);
        query.addParameter(userID);
        query.access();
        if (!query.resultSetAvailable()) {
            LOGGER.error("describeAppByName: no app found with operate userID({})", userID);
            return new ArrayList<StackInfo>();
        }
        List<StackInfo> list = new ArrayList<StackInfo>();
        for (Map<String, Object> record : query.getSqlResultSet()) {
            List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
            temp.add(record);
            StackInfo info = getStackInfoFromRsDataSet(new RsDataSet(temp), null);
            list.add(info);
        }
        return list;
    }

    /**
     * userID is bound twice, once for the relation link and once for the creator column, matching
     * the two placeholders of SELECT_STACK_BY_USERID.
     */
    public List<StackInfo> describeRalatedInstanceByUserId(String userID) {
        QueryOperator query = new QueryOperator();
        query.setSql(SELECT_STACK_BY_USERID);
        query.addParameter(userID);
        query.addParameter(userID);
        query.access();
        if (!query.resultSetAvailable()) {
            LOGGER.error("describeAppByName: no app found with operate userID({})", userID);
            return new ArrayList<StackInfo>();
        }
        List<StackInfo> list = new ArrayList<StackInfo>();
        for (Map<String, Object> record : query.getSqlResultSet()) {
            List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
            temp.add(record);
            StackInfo info = getStackInfoFromRsDataSet(new RsDataSet(temp), null);
            list.add(info);
        }
        return list;
    }


    /**
     * Reads the stacks of the given orgs in the default order, each with parameters, outputs and
     * users; a null request or an empty org list returns null, and no rows return an empty list.
     */
    public ArrayList<StackInfo> describeInstances(DescribeServiceInstanceRequest request) {
        if (request == null) {
            LOGGER.error("describeInstances error, request is null");
            return null;
        }
        LOGGER.info("describeInstances, request:{}", request);

        StringBuilder sqlBuilder = new StringBuilder(SELECT_STACK_BY_ORG_IDLST);

        List<String> orgIDList = request.getOrgIDList();
        if (null != orgIDList && !orgIDList.isEmpty()) {

            QueryOperator query = new QueryOperator();
            sqlBuilder.append("(");
            for (String orgId : orgIDList) {
                sqlBuilder.append('?').append(',');
                query.addParameter(orgId);
            }
            // With at least one org added, idx is positive and the last character is the trailing
            // comma removed here.
            int idx = sqlBuilder.lastIndexOf(",");
            if (idx > 0) {
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            }
            sqlBuilder.append(")");
            //sort array by creation time desc,orgId asc,stackId desc
            List<ResourceOrderInfo> resOrder = getOrderLst();
            String orderSql = getOrderSql(resOrder);
            sqlBuilder.append(orderSql);

            query.setSql(sqlBuilder.toString());
            query.access();
            if (!query.resultSetAvailable()) {
                LOGGER.error("describeAppByName: no app found with orgIDList({})", orgIDList);
                return new ArrayList<StackInfo>();
            }
            List<StackInfo> list = getStackInfoFromSQLResult(new RsDataSet(query.getSqlResultSet()));
            // The cast holds because getStackInfoFromSQLResult builds an ArrayList.
            return (ArrayList<StackInfo>) list;
        } else {
            LOGGER.warn("describeInstances orgIDList is invalid, return null.");
            return null;
        }

    }

    /**
     * Default order keys: orgid and vdcid ascending, creationbegintime and stackid descending, one
     * ResourceOrderInfo each.
     */
    private List<ResourceOrderInfo> getOrderLst() {
        //creationbegintime 倒叙,stackId倒叙
        Map<String, ResourceOrderType> resOrdMap = new HashMap<String, ResourceOrderType>();
        resOrdMap.put(COL_ORGID, ResourceOrderType.ASC);
        resOrdMap.put(COL_VDCID, ResourceOrderType.ASC);
        resOrdMap.put(COL_CREATION_BEGIN_TIME, ResourceOrderType.DESC);
        resOrdMap.put(COL_STACK_ID, ResourceOrderType.DESC);
        List<ResourceOrderInfo> resOrderLst = new ArrayList<ResourceOrderInfo>();
        for (Map.Entry<String, ResourceOrderType> entry : resOrdMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            ResourceOrderInfo resOrder = new ResourceOrderInfo();
            resOrder.setOrderKey(entry.getKey());
            resOrder.setOrderType(entry.getValue());
            resOrderLst.add(resOrder);
        }
        return resOrderLst;
    }

    /**
     * Sets the given health status on every stack whose status is not RUNNING and returns the
     * number of rows changed; an empty status returns -1.
     */
    public int updateAppHealthyStatus(String healthStatus) {
        // update healthyStatus of the apps that are not running.
        if (StringHelper.isNullOrEmpty(healthStatus)) {
            LOGGER.error("updateAppHealthyStatus update DB error, healthStatusis null");
            return -1;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        StringBuilder builder = new StringBuilder();
        builder.append(UPDATE_APP_HEALTHYSTATUS);
        update.addParameter(healthStatus);
        update.addParameter(StackStatus.RUNNING.toString());
        update.setSql(builder.toString());
        update.access();
        return update.getEffectCounts();
    }

    /**
     * Sets the health status of one stack and returns the affected count; either argument empty
     * returns -1.
     */
    public int updateAppHealthyStatusByStackId(String healthStatus, String statckId) {
        // update healthyStatus of an app.
        if (StringHelper.isNullOrEmpty(healthStatus) || StringHelper.isNullOrEmpty(statckId)) {
            LOGGER.error("updateAppHealthyStatusByStackId update DB error, healthStatus or statckId is null : {}");
            return -1;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        StringBuilder builder = new StringBuilder();
        builder.append(UPDATE_APP_HEALTHYSTATUS_BY_STACKID);
        update.addParameter(healthStatus);
        update.addParameter(statckId);
        update.setSql(builder.toString());
        update.access();
        return update.getEffectCounts();
    }
}
