/*
 * Creates and retries deployment stacks. createStackImpl validates the request, turns its
 * parameter list into a map, and calls createNewStack. createNewStack decompresses and parses the
 * template, checks quotas under a class-wide lock, registers the stack with IRM, marks it
 * CREATE_IN_PROGRESS, registers a percent tracker and starts a CreateStackAsync thread.
 * retryCreateStack follows the same path, but reads the template body from storage, rebuilds the
 * environment from the stored StackInfo when none is given, sets REPAIR_IN_PROGRESS and clears old
 * output and parameter rows. Any failure inside these paths writes CREATE_FAILED through
 * setStackCreateFailedInfo, then surfaces as a StackException, which createStackImpl maps to a
 * response error code.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.DeploymentTemplate;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackOutputDaoImpl;
import com.misator.ame.application.repository.StackParametersDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.CompressHelp;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackParameter;
import com.misator.ame.deployment.itfc.stack.model.request.CreateStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CreateStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.percent.business.impl.StackPercentMgt;
import com.misator.ame.percent.business.impl.StackPercentsTimerThread;
import com.misator.ame.percent.business.model.PercentInfo;
import com.misator.ame.servicetemplate.business.impl.TemplateParseImpl;
import com.misator.ame.servicetemplate.business.itfc.TemplateParse;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.extern.irm.rpool.vm.model.request.AddAppRequest;
import com.misator.extern.irm.rpool.vm.service.VMService;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wcc.framework.AppProperties;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class CreateStackImpl extends StackCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(CreateStackImpl.class);

    /**
     * DAO for stack output rows; only checkAndUpdateStackInfo uses it, to delete a retried stack's
     * old outputs.
     */
    private final StackOutputDaoImpl STACK_DAO_OUTPUT = (StackOutputDaoImpl) DaoFactory
        .getDaoObject(StackOutputDaoImpl.class);

    /**
     * DAO for stack parameter rows; like the output DAO, it is used only to clear a retried
     * stack's old parameters.
     */
    private final StackParametersDaoImpl STACK_DAO_PARAM = (StackParametersDaoImpl) DaoFactory
        .getDaoObject(StackParametersDaoImpl.class);

    /**
     * Singleton template parser shared by the create and retry paths; it parses the body and
     * computes deploy time into the given StackEnvironment.
     */
    private final TemplateParse templateAnalysis = TemplateParseImpl.getInstance();

    /**
     * Entry point that never throws for handled failures: success gives result 0 plus the stack
     * ID, and any failure returns the response with an error code set by setResponse instead.
     */
    public CreateStackResponse createStackImpl(final CreateStackRequest request) {
        LOGGER.debug("Enter createStackImpl, request={}", request);
        CreateStackResponse rsp = new CreateStackResponse();
        // A null or failing request returns at once with code 5100001, before any environment,
        // database or IRM work.
        if (request == null || !request.check()) {
            LOGGER.error("createStackImpl error, request is invalid");
            setResponse(rsp, 5100001);
            return rsp;
        }
        StackEnvironment stackEnv = new StackEnvironment();

        // 设置用户相关属性信息
        UserInfo userInfo = new UserInfo(request.getUserID(), request.getUserRole());
        stackEnv.setUserInfo(userInfo);
        stackEnv.setCreateTaskTime(request.getCreateTaskTime());
        stackEnv.setVdcID(request.getOrgID());
        stackEnv.setOrgId(request.getOrgID());
        // Only the failure branches return before the reassignment below, so the response never
        // carries this request value.
        String stackID = request.getStackID();
        try {
            // Parameter conversion sits inside the try, so an overlong or empty parameter's
            // StackException becomes a response error code rather than escaping.
            stackEnv.setParaments(changeParamListToMap(request.getParameters()));
            stackID = new CreateStackImpl().createNewStack(request, stackEnv);
        }
        catch (StackException e) {
            LOGGER.error("CreateStack Failed! ", e);
            // A StackException keeps its own code and params in the response; any other exception
            // falls through to the generic 5100003 below.
            setResponse(e.getErrorCode(), rsp, e.getParams());
            return rsp;
        }
        catch (Exception e) {
            LOGGER.error("CreateStack Failed! ", e);
            setResponse(rsp, 5100003);
            return rsp;
        }
        rsp.setResult(0);
        rsp.setStackID(stackID);
        LOGGER.debug("Leave createStackImpl");
        return rsp;
    }

    private String createNewStack(final CreateStackRequest request, final StackEnvironment stackEnv)
        throws StackException {
        LOGGER.debug("Enter createNewStack");
        // A compressed body is expanded first, so parsing and storage both work on the plain
        // template text.
        String templateBody = (request.getCompress()) ? CompressHelp.decompressString(request.getTemplateBody())
            : request.getTemplateBody();

        stackEnv.setStackName(request.getStackName());
        stackEnv.setStackId(request.getStackID());
        try {
            // 模板解析
            DeploymentTemplate deployTemplate = templateAnalysis
                .analysis(templateBody, stackEnv, null);

            // 计算部署使用，设定应用部署百分比
            templateAnalysis.calcStackDeployTime(deployTemplate.getTResMap(), stackEnv);
            stackEnv.setDescribe(request.getDescription());
            // 插入数据库信息
            synchronized (CreateStackImpl.class) {
                // The class-level lock serialises the quota counts and status update across all
                // instances, including the fresh one built per request in createStackImpl, so two
                // concurrent requests cannot both pass the same count.
                checkAndInsertStackInfo(stackEnv, templateBody);
            }

            // The tracker starts at 0 and wraps the percent info held in the environment; it is
            // registered under the stack ID before the async thread starts.
            StackPercentMgt stackMgt = new StackPercentMgt(request.getStackID(), 0,
                stackEnv.getStackPercent());
            StackPercentsTimerThread.registerStackPercent(request.getStackID(), stackMgt);

            // 堆栈创建
            new CreateStackAsync(stackEnv.getStackId(), deployTemplate, stackEnv, false)
                .start();

        }
        catch (StackException e) {
            LOGGER.error("CreateStack ERROR!", e);
            // Each catch records CREATE_FAILED for the stack before rethrowing, so the stored
            // status matches the error returned to the caller.
            setStackCreateFailedInfo(stackEnv, e.getErrorCode(), e.getParams());
            throw e;
        }
        catch (TemplateAnalysisException e) {
            LOGGER.error("Template Analysis Failed!", e);
            setStackCreateFailedInfo(stackEnv, e.getErrorCode(), e.getErrorParas());
            // Template errors are rewrapped as StackException with the parser's code and params
            // kept, so createStackImpl can report them.
            throw new StackException(e.getErrorCode(), e.getErrorParas(), "Template Analysis Failed");
        }
        catch (Exception e) {
            // 未知异常
            LOGGER.error("Template Analysis Failed!", e);
            setStackCreateFailedInfo(stackEnv, 5100003, null);
            // Any other failure is stored and reported with code 5100003.
            throw new StackException(5100003, "SystemError", e);
        }
        return stackEnv.getStackId();
    }

    /**
     * retryCreateStack: 重新创建已有堆栈
     * 
     * @param stackInfo
     * @param stackEnv
     * @throws StackException
     */
    public void retryCreateStack(StackInfo stackInfo, StackEnvironment stackEnv)
        throws StackException {
        // The null, empty-ID and template-load checks throw before the main try, so these failures
        // do not mark the stack CREATE_FAILED.
        if (stackInfo == null) {
            LOGGER.error("stackInfo is invalid");
            throw new StackException(5100001, "stackInfo is null");
        }
        String stackID = stackInfo.getStackID();
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("stackID is invalid");
            throw new StackException(5100001, "stackID is invalid");
        }
        // A caller-supplied environment is used as given with autoRetry false; when it is null the
        // environment is rebuilt from the stored record and autoRetry becomes true.
        StackEnvironment stackEnvironment = stackEnv;
        boolean autoRetry = false;
        if (null == stackEnvironment) {
            stackEnvironment = new StackEnvironment();
            stackEnvironment.setStackId(stackID);
            stackEnvironment.setStackName(stackInfo.getStackName());
            stackEnvironment.setUserInfo(new UserInfo(stackInfo.getUserID(), stackInfo.getUserID()));
            stackEnvironment.setParaments(changeParamListToMap(stackInfo.getParameters()));
            stackEnvironment.setDescribe(stackInfo.getDescription());
            stackEnvironment.setOrgId(stackInfo.getOrgID());
            stackEnvironment.setVdcID(stackInfo.getOrgID());
            PercentInfo stackPercent = new PercentInfo();

            // percent string value is like 20/ 20
            String percent = stackInfo.getStackCreatePercent();
            // A missing stored percent defaults to "0/100"; the text before the slash is parsed
            // with 0 as fallback, so "20/100" gives 20 and a null value gives 0.
            percent = StringHelper.isNullOrEmpty(percent) ? "0/100" : percent;
            stackPercent.setDbPercent(
                StringHelper.parseIntFromString(percent.substring(0, percent.indexOf("/")), 0));

            stackEnvironment.setStackPercent(stackPercent);
            autoRetry = true;
        }

        String templateBody = null;
        try {
            // The template body comes from storage rather than the caller; a read error or an
            // empty body both end with code 5101001.
            templateBody = STACK_DAO.selectTemplateBody(stackID);
        }
        catch (Exception e) {
            LOGGER.error("Can't Get Templay Body by StackID ! {}", stackID);
            throw new StackException(5101001,
                "Can't Get Templay Body by StackID !", e);
        }
        if (StringHelper.isNullOrEmpty(templateBody)) {
            LOGGER.error("Can't Get Templay Body by StackID {} ! templateBody is null!", stackID);
            throw new StackException(5101001,
                "Can't Get Templay Body by StackID !templateBody is null!");
        }
        try {
            // 模板解析
            DeploymentTemplate deployTemplate = templateAnalysis
                .analysis(templateBody, stackEnvironment, null);

            // 计算部署使用，设定应用部署百分比
            templateAnalysis.calcStackDeployTime(deployTemplate.getTResMap(), stackEnvironment);

            // 插入数据库信息
            synchronized (CreateStackImpl.class) {
                // The same class-level lock as in createNewStack, so retries and new creations are
                // checked against the creating limit one at a time.
                checkAndUpdateStackInfo(stackEnvironment, autoRetry, stackInfo);
            }
            // A stack whose creation failed before it was registered with IRM is registered now,
            // one registered already has its registration renewed.
            registerStackInfoToIRM(stackEnvironment);

            // Uses the stack ID from the stored record; the tracker is registered before the async
            // thread starts, as on the create path.
            StackPercentMgt stackMgt = new StackPercentMgt(stackID, 0,
                stackEnvironment.getStackPercent());
            StackPercentsTimerThread.registerStackPercent(stackID, stackMgt);

            // 堆栈创建
            new CreateStackAsync(stackID, deployTemplate, stackEnvironment, true).start();

        }
        catch (StackException e) {
            LOGGER.error("CreateStack Failed!", e);
            // These catch blocks mirror createNewStack: the stack is marked CREATE_FAILED, and
            // then a StackException is rethrown.
            setStackCreateFailedInfo(stackEnvironment, e.getErrorCode(), e.getParams());
            throw e;
        }
        catch (TemplateAnalysisException e) {
            LOGGER.error("Template Analysis Failed!", e);
            setStackCreateFailedInfo(stackEnvironment, e.getErrorCode(), e.getErrorParas());
            throw new StackException(e.getErrorCode(), e.getErrorParas(), "Template Analysis Failed");
        }
        catch (Exception e) {
            // 未知异常
            LOGGER.error("Template Analysis Failed!", e);
            setStackCreateFailedInfo(stackEnvironment, 5100003, null);
            throw new StackException(5100003, "SystemError", e);
        }
    }

    /**
     * changeParamListToMap: 将参数列表转换为键值映射
     * 
     * @param paramList
     * @return
     */
    private Map<String, String> changeParamListToMap(final List<StackParameter> paramList)
        throws StackException {
        // An empty or null list gives null, not an empty map, so callers may hand a null parameter
        // map to the environment.
        if (paramList == null || paramList.isEmpty()) {
            return null;
        }
        else {
            Map<String, String> params = new HashMap<String, String>();
            for (StackParameter param : paramList) {
                // Any entry with an empty key or empty value fails the whole conversion with
                // 5100002 rather than being skipped.
                if (!StringHelper.isNullOrEmpty(param.getParameterValue())
                        && !StringHelper.isNullOrEmpty(param.getParameterKey())) {
                    String paramValue = param.getParameterValue();
                    if ("IP".equals(param.getParameterType())) {
                        // ipv6地址标准化
                        paramValue = StringHelper.transformIp(paramValue);
                    }
                    // The limit applies after IP normalisation: a 256-character value is accepted
                    // and a 257-character value is rejected with 5100002.
                    if (paramValue != null && paramValue.length() > 256) {
                        LOGGER.error("CreateStack failed,  paramValue overlength {} !", paramValue);
                        throw new StackException(5100002,
                            "Parameter is overlength!");
                    }
                    // A duplicate key overwrites the earlier entry, so the last occurrence in the
                    // list wins.
                    params.put(param.getParameterKey(), paramValue);
                }
                else {
                    LOGGER.error("parameter is invalide param is {} ", param);
                    throw new StackException(5100002,
                        "Parameter is INVALIDE!");
                }

            }
            return params;
        }
    }

    /**
     * checkAndInsertStackInfo: 控制数量插入数据库
     * 
     * @param stackEnv
     * @param templateBody
     * @throws StackException
     */
    private synchronized void checkAndInsertStackInfo(StackEnvironment stackEnv,
            final String templateBody) throws StackException {
        // 检查当前堆栈数量是否到达上限
        int num = STACK_DAO.countStack(null, null, null, null, null);
        // All three quota checks use >=, so with stack_maxnum 100 and 100 stacks counted, creation
        // is refused with 5102725.
        int maxStackNum = AppProperties.getAsInt("stack_maxnum");
        if (num >= maxStackNum) {
            LOGGER.error("stack number:{} meet system maxnumber {} can not create!",
                new Object[] {num, maxStackNum});
            throw new StackException(5102725,
                "stack number meet system maxnumber  can not create!");
        }
        // 检查当前租户堆栈数量是否到达上限
        int orgNum = STACK_DAO.countStack(null, null, null, null, stackEnv.getOrgId());
        int maxOrgStackNum = AppProperties.getAsInt("org_stack_maxnum");
        if (orgNum >= maxOrgStackNum) {
            LOGGER.error("org stack number:{} meet system maxnumber {} can not create!",
                new Object[] {orgNum, maxOrgStackNum});
            throw new StackException(5102725,
                "stack number meet system maxnumber  can not create!");
        }
        // 检查当前堆栈创建中的数量是否超过上限
        num = STACK_DAO.countStack(null, null, null, StackStatus.CREATE_IN_PROGRESS, null);
        maxStackNum = AppProperties.getAsInt("stack_createing_maxnum");
        if (num >= maxStackNum) {
            LOGGER.error("stack creating number meet system maxnumber {}  can NOT create!",
                "stack_createing_maxnum");
            throw new StackException(5102726,
                "stack creating number meet system maxnumber  can not create!");
        }
        // 注册堆栈信息到IRM
        registerStackInfoToIRM(stackEnv);

        try {
            // Marks the stack as creating; this runs while the class lock is held, so later counts
            // include it.
            STACK_DAO.updateStatus(stackEnv.getStackId(), StackStatus.CREATE_IN_PROGRESS, null,
                null, null);
        }
        catch (Exception e) {
            LOGGER.error("CreateStack update StackInfo {} Failed! ", stackEnv.getStackId());
            throw new StackException(5100003, e.getMessage(), e);
        }
    }

    /**
     * Builds an AddAppRequest from the environment's ID, name, description, user ID, port groups,
     * VM list and VDC ID, and sends it through VMService.addApp.
     */
    private void registerStackInfoToIRM(StackEnvironment stackEnv) throws StackException {
        VMService vs = (VMService) ServiceProxyFactory.lookup(VMService.class);
        AddAppRequest addAppRequest = new AddAppRequest();
        addAppRequest.setId(stackEnv.getStackId());
        addAppRequest.setName(stackEnv.getStackName());
        addAppRequest.setDescription(stackEnv.getDescribe());
        addAppRequest.setTenantID(stackEnv.getUserInfo().getUserID());
        addAppRequest.setPortgroupList(stackEnv.getPortGroupList());
        addAppRequest.setVmlist(stackEnv.getVmList());
        addAppRequest.setVdcId(stackEnv.getVdcID());
        addAppRequest.setPrivilegeId("303001");

        try {
            vs.addApp(addAppRequest);
        }
        // IRM addApp throw exception
        catch (ResourceOperationException e) {
            // IRM's string code is mapped to this module's error code by ErrorCodeConvert, with
            // 5100003 as the fallback for unmapped codes.
            String retCode = e.getCode();
            LOGGER.error("Register Stack Info Failed! Irm errorCode is " + retCode, e);
            int iRetCode = ErrorCodeConvert.convertIRMCode("addApp", retCode,
                5100003);
            throw new StackException(iRetCode, "Register App Info Failed!", e);
        }
        catch (Exception e) {
            LOGGER.error("Register Stack Info Failed! stackInfo is {} " + stackEnv.toString(),
                e);
            throw new StackException(5100003,
                "Register App Info Exception!", e);
        }
    }

    /**
     * setStackCreateFailedInfo: 将堆栈状态更新为创建失败
     * 
     * @param stackEnv
     * @param errorcode
     * @param params
     */
    private void setStackCreateFailedInfo(final StackEnvironment stackEnv, final int errorcode,
        final String[] params) {
        // Builds a StackInfo holding the ID, name, user, CREATE_FAILED status, error code and
        // current UTC end time, then applies it through STACK_DAO.update.
        StackInfo stackInfo = new StackInfo(null, null, stackEnv.getStackId(),
            stackEnv.getStackName());
        stackInfo.setUserID(stackEnv.getUserInfo().getUserID());
        stackInfo.setStackStatus(StackStatus.CREATE_FAILED);
        stackInfo.setStackStatusErrorCode(errorcode);
        stackInfo.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
        try {
            // The params array is passed with the record so the stored error can carry its message
            // arguments; null when none exist.
            int iRecord = STACK_DAO.update(stackInfo, params, StackStatus.DELETE_IN_PROGRESS,
                true);
            // Zero updated rows is only logged, because the caller is already reporting the
            // original error.
            if (0 == iRecord) {
                LOGGER.warn(
                    "setStackCreateFailedInfo effective 0 record, stackID=" + stackEnv.getStackId());
            }
        }
        catch (Exception ex) {
            // 忽略异常
            LOGGER.error("Update StackInfo Failed!", ex);
        }
    }

    /**
     * checkAndUpdateStackInfo: 检查创建中数量并更新堆栈信息
     * 
     * @param stackEnv
     * @param autoRetry
     * @param oldStackInfo
     * @throws StackException
     */
    private void checkAndUpdateStackInfo(StackEnvironment stackEnv, boolean autoRetry,
            StackInfo oldStackInfo) throws StackException {
        // Creating and repairing stacks share one limit, stack_createing_maxnum.
        int num = STACK_DAO.countStack(null, null, null, StackStatus.CREATE_IN_PROGRESS, null);
        num += STACK_DAO.countStack(null, null, null, StackStatus.REPAIR_IN_PROGRESS, null);
        if (autoRetry) {
            // With autoRetry, the count drops by one: 5 creating plus 0 repairing against a limit
            // of 5 becomes 4 and passes.
            --num;
        }
        int maxStackNum = AppProperties.getAsInt("stack_createing_maxnum");
        if (num >= maxStackNum) {
            LOGGER.error("stack number: meet system max creating number:{} can not create!",
                new Object[] {num, maxStackNum});
            throw new StackException(5102726,
                "stack number meet system max creating number  can not create!");
        }
        String curUtc = DateTimeHelper.getCurrentUTCTime();
        // The new record gets the current UTC time and REPAIR_IN_PROGRESS status; it is written
        // with the same DELETE_IN_PROGRESS argument and false as its last argument.
        StackInfo stackInfo = new StackInfo(curUtc, null, stackEnv.getStackId(),
            stackEnv.getStackName());
        stackInfo.setUserID(stackEnv.getUserInfo().getUserID());
        stackInfo.setStackStatus(StackStatus.REPAIR_IN_PROGRESS);
        stackInfo.setDescription(stackEnv.getDescribe());
        try {
            STACK_DAO.update(stackInfo, null, StackStatus.DELETE_IN_PROGRESS, false);
        }
        catch (Exception e) {
            LOGGER.error("Insert StackInfo Failed! ", e);
            throw new StackException(5100003, e.getMessage(), e);
        }
        // 清除老数据
        try {
            // Outputs are removed first, then parameters; a failure in either stops the retry with
            // 5100003 after the status has already been updated.
            STACK_DAO_OUTPUT.delete(stackEnv.getStackId(), false);
            STACK_DAO_PARAM.delete(stackEnv.getStackId(), false);
        }
        catch (Exception e) {
            LOGGER.error("Delete Old StackInfo Failed! ", e);
            throw new StackException(5100003, e.getMessage(), e);
        }

        // get old percent from db
        String percent = oldStackInfo.getStackCreatePercent();
        if (StringHelper.isNullOrEmpty(percent)) {
            LOGGER.error("oldStackInfo.getStackCreatePercent():{} is empty, stackEnv:{}",
                new Object[] {percent, stackEnv});
            return;
        }

        // percent string value is like 20/ 20
        int pos = percent.indexOf("/");
        if (-1 == pos) {
            LOGGER.error(
                "oldStackInfo.getStackCreatePercent():{} does not contains:{}, stackEnv:{}",
                new Object[] {percent, "/", stackEnv});
            return;
        }
        percent = percent.substring(0, pos);

        if (null == stackEnv.getStackPercent()) {
            LOGGER.error("stackEnv.getResPercentMgt() is null, so no need to get old percent from db.");
            return;
        }
        try {
            // A non-numeric prefix such as "abc/100" only logs and leaves the old percent unset.
            int oldPercentInDB = Integer.parseInt(percent);
            stackEnv.getStackPercent().setOldPercent(oldPercentInDB);
        }
        catch (NumberFormatException e) {
            // it's ok.
            LOGGER.error("Integer.parseInt exception, percent:" + percent, e);
        }
    }
}
