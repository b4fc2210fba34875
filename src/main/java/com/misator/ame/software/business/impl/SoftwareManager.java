/*
 * Entry point for software lifecycle requests on a node: resource checks, installation, start,
 * stop, uninstall and running a single command. Each public method validates its arguments and
 * throws StackException with a numeric code on the first failure. It then hands off to the shared
 * SoftwareManagerUtil instance, to InstallSoftwareService, or to RunCommandThread. Start, stop and
 * delete differ only in the attribute key passed to runCommand, which selects the command text
 * stored on each software entry of mapRes. One eagerly created instance is shared through
 * getInstance, and its only state is the helper reference fetched once in the constructor.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.business.model.RunExecData;
import com.misator.ame.software.business.model.SoftwareInfos;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.wcc.framework.log.AppLogger;

public final class SoftwareManager {
    private final AppLogger LOGGER = AppLogger.getInstance(SoftwareManager.class);

    private static SoftwareManager softwareManage = new SoftwareManager();

    private SoftwareManagerUtil softwareManageUtil = null;

    /**
     * Fetching the helper here means SoftwareManagerUtil is initialized while this singleton is
     * built.
     */
    private SoftwareManager() {
        softwareManageUtil = SoftwareManagerUtil.getInstance();
    }

    public static SoftwareManager getInstance() {
        return softwareManage;
    }

    /**
     * Checks the arguments in order: properties, then stackEnv and its resources, then listTimes.
     * It then passes them to CheckSoftwareService through the helper, while reqInfo is only logged
     * and never validated here. An empty properties array fails just like null, with code 5100001,
     * while the other two cases share code 5100002.
     */
    public void checkResource(JSONArray properties, RequestInfo reqInfo, StackEnvironment stackEnv,
            List<Double> listTimes) throws StackException {
        LOGGER.debug("Check Start : Enter requestInfo = {}, properties={}", reqInfo, properties);

        if (null == properties || properties.isEmpty()) {
            LOGGER.error("CheckResource properties is null, properties {}", properties);
            throw new StackException(5100001, "Missing parameter properties");
        }

        if (stackEnv == null || stackEnv.getResources() == null) {
            LOGGER.error("stackEvn is null or stackEnv.getResources() is null");
            throw new StackException(5100002,
                    "stackEvn is null or stackEnv.getResources() is null");
        }

        if (listTimes == null) {
            LOGGER.error("listTimes is null, stackEnv:{}", stackEnv);
            throw new StackException(5100002, "listTimes is null");
        }

        softwareManageUtil.checkResource(properties, stackEnv, listTimes);
    }

    /**
     * The order of checks matters: validateReqInfo guarantees that nodeID and nodeIP are
     * non-empty, so the trim calls below cannot hit a null, and the userID check runs only once
     * reqInfo is known to be non-null. Properties are parsed into SoftwareInfos before anything is
     * installed, and each call uses a fresh InstallSoftwareService.
     */
    public void create(JSONArray properties, RequestInfo reqInfo) throws StackException {
        LOGGER.debug("Install start reqInfo： {}", reqInfo);

        softwareManageUtil.validateProperties(properties);

        softwareManageUtil.validateReqInfo(reqInfo);

        if (StringHelper.isNullOrEmpty(reqInfo.getUserID())) {
            LOGGER.error("UserID is missing {}", reqInfo.getUserID());
            throw new StackException(5100001, "Missing parameter userID");
        }

        List<SoftwareInfos> infos = CheckSoftwareService.parseJson(properties);
        reqInfo.setNodeID(reqInfo.getNodeID().trim());
        reqInfo.setNodeIP(reqInfo.getNodeIP().trim());
        InstallSoftwareService softwareInstaller = new InstallSoftwareService();
        softwareInstaller.install(infos, reqInfo);
        LOGGER.debug("InstallSoftware end");
        return;
    }

    public void start(RequestInfo reqInfo, Map<String, VmResourceBean> mapRes) throws StackException {
        LOGGER.debug("SoftwareStart start: {}", reqInfo);

        softwareManageUtil.validateReqInfo(reqInfo);

        if (null == mapRes) {
            LOGGER.error("mapRes is null, reqInfo:{}", reqInfo);
            throw new StackException(5100003, "mapRes is null");
        }

        // runCommand reads reqInfo's node fields without a null check of its own, so
        // validateReqInfo must run first.
        softwareManageUtil.runCommand(reqInfo, SoftwareManagerUtil.SOFTWARE_START_COMMANDS, mapRes);
    }

    public void stop(RequestInfo reqInfo, Map<String, VmResourceBean> mapRes) throws StackException {
        LOGGER.debug("SoftwareStop start:");

        softwareManageUtil.validateReqInfo(reqInfo);

        if (null == mapRes) {
            LOGGER.error("mapRes is null, reqInfo:{}", reqInfo);
            throw new StackException(5100003, "mapRes is null");
        }

        softwareManageUtil.runCommand(reqInfo, SoftwareManagerUtil.SOFTWARE_STOP_COMMANDS, mapRes);
    }

    public void delete(RequestInfo reqInfo, Map<String, VmResourceBean> mapRes) throws StackException {
        LOGGER.debug("Install delete reqInfo is {}", reqInfo);

        softwareManageUtil.validateReqInfo(reqInfo);
        if (null == mapRes) {
            LOGGER.error("mapRes is null, reqInfo:{}", reqInfo);
            throw new StackException(5100003, "mapRes is null");
        }

        softwareManageUtil.runCommand(reqInfo, SoftwareManagerUtil.SOFTWARE_UNINSTALL_COMMANDS, mapRes);
    }

    /**
     * Only data and res are checked, and softwareID and timeout go to RunCommandThread as given.
     */
    public void runCommandThread(RunExecData data, RunexecResponse res, String softwareID, int timeout)
            throws StackException {

        if (null == data) {
            LOGGER.error("RunExec error data is null");
            throw new StackException(5100001, "Missing parameter data");
        }

        if (null == res) {
            LOGGER.error("res is null, RunExecData = {}", data);
            throw new StackException(5100003, "res is null");
        }

        RunCommandThread.runCommandThread(data, res, softwareID, timeout);
    }
}
