/*
 * Validation and command-running helpers behind SoftwareManager. validateReqInfo checks the
 * request fields one by one and ends with a strict IPv4 check on nodeIP. runCommand walks the
 * software entries stored in mapRes under the "Software" key. For each entry whose attribute map
 * has a non-empty value for the requested command key, it hands a RunExecData to RunCommandThread
 * with the configured timeout. isExsitSoftwareCommand applies the same filters but only reports
 * whether any entry would run.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.business.model.RunExecData;
import com.misator.ame.vmadapter.itfc.model.VmResAttributeBean;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;

import org.wcc.framework.AppProperties;
import org.wcc.framework.AppRuntimeException;
import org.wcc.framework.log.AppLogger;

public final class SoftwareManagerUtil {

    private final static AppLogger LOGGER = AppLogger.getInstance(SoftwareManagerUtil.class);

    private static SoftwareManagerUtil softwareManageUtil = new SoftwareManagerUtil();

    /**
     * These three keys are attribute names looked up in each software entry's map, and the value
     * stored under each is the command text to run.
     */
    protected static final String SOFTWARE_STOP_COMMANDS = "StopCommands";

    protected static final String SOFTWARE_START_COMMANDS = "StartCommands";

    protected static final String SOFTWARE_UNINSTALL_COMMANDS = "UninstallCommands";

    private static final String SOFTWARE_NAME = "Software";

    private static final String PACKAGE_ID = "PackageID";

    private static final String DESTINATION_PATH = "DestinationPath";

    private static String regex =
            "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                    + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";

    private SoftwareManagerUtil() {

    }

    protected static SoftwareManagerUtil getInstance() {
        return softwareManageUtil;
    }

    protected void checkResource(JSONArray properties, StackEnvironment stackEnv, List<Double> listTimes)
            throws StackException {
        new CheckSoftwareService().checkResource(properties, stackEnv, listTimes);
    }

    /**
     * Reads run_cmd_timout from AppProperties. A read failure and a value of 0 both fall back to
     * 3,600,000 (1000 × 60 × 60), and any other value, negative ones included, is returned
     * unchanged.
     */
    public static int getRunCmdTimeout() {
        int timeout = 0;
        String lable = "run_cmd_timout";

        try {
            timeout = AppProperties.getAsInt(lable);
        } catch (AppRuntimeException e) {
            LOGGER.warn("AppProperties.getAsInt(lable) exception, the label:run_cmd_timout", e);
            return 1000 * 60 * 60;
        }

        if (0 == timeout) {
            LOGGER.warn("AppProperties.getAsInt(lable) return 0, the label:{}", lable);
            return 1000 * 60 * 60;
        }

        return timeout;
    }

    protected void validateProperties(JSONArray properties) throws StackException {
        if (null == properties || properties.isEmpty()) {
            LOGGER.error("Install properties is {}", properties);
            throw new StackException(5100001, "Missing parameter properties");
        }
    }

    /**
     * Stops at the first bad field in the order physicalID, stackID, nodeID, osType, nodeIP, so
     * the message names only that field. All failures use code 5100001 except a nodeIP that is
     * present but malformed, which gets 5102728.
     */
    protected void validateReqInfo(RequestInfo reqInfo) throws StackException {
        if (null == reqInfo) {
            LOGGER.error("Install RequestInfo is null");
            throw new StackException(5100001, "Missing parameter RequestInfo");
        }

        if (StringHelper.isNullOrEmpty(reqInfo.getPhysicalID())) {
            LOGGER.error("Install physicalID is missing {}", reqInfo.getPhysicalID());
            throw new StackException(5100001, "Missing parameter physicalID");
        }

        if (StringHelper.isNullOrEmpty(reqInfo.getStackID())) {
            LOGGER.error("Install stackID is missing {}", reqInfo.getStackID());
            throw new StackException(5100001, "Missing parameter stackID");
        }

        if (StringHelper.isNullOrEmpty(reqInfo.getNodeID())) {
            LOGGER.error("Install missing nodeID is {}", reqInfo.getNodeID());
            throw new StackException(5100001, "Missing parameter nodeID");
        }

        if (null == reqInfo.getOSType()) {
            LOGGER.error("Install missing osType is {}");
            throw new StackException(5100001, "Missing parameter osType");
        }

        validateNodeIP(reqInfo.getNodeIP());
    }

    private void validateNodeIP(String nodeIP) throws StackException {
        if (StringHelper.isNullOrEmpty(nodeIP)) {
            LOGGER.error("Missing nodeIP is {}", nodeIP);
            throw new StackException(5100001, "Missing parameter nodeIP");
        }

        if (!isMatchIPV4(nodeIP)) {
            LOGGER.error("nodeIP is {} Illegal", nodeIP);
            throw new StackException(5102728, "Illegal nodeIP");
        }
    }

    /**
     * Returns true at the first entry whose attribute map holds a non-empty value under ctrlCmd.
     * It returns false for a null mapRes, a missing Software entry or a null list, or when every
     * entry lacks attributes or the command. For example, an entry without the command followed by
     * one with it returns true on the second.
     */
    public static boolean isExsitSoftwareCommand(String ctrlCmd, Map<String, VmResourceBean> mapRes) {
        if (null == mapRes) {
            LOGGER.error("mapRes is null");
            return false;
        }

        VmResourceBean vmResourceBean = mapRes.get(SOFTWARE_NAME);
        if (null == vmResourceBean) {
            LOGGER.info("mapRes.get(\"Software\") is null, no need to run cmd.");
            return false;
        }

        List<VmResAttributeBean> list = vmResourceBean.getMulRes();
        if (null == list) {
            LOGGER.info("mResourceBean.getMulRes() is null, no need to run cmd.");
            return false;
        }

        Map<String, String> mapAttr = null;
        for (VmResAttributeBean vmResAttributeBean : list) {
            mapAttr = vmResAttributeBean.getMapAttr();
            if (null == mapAttr) {
                LOGGER.error("Software do not has attributes, no need to run");
                continue;
            }
            if (StringHelper.isNullOrEmpty(mapAttr.get(ctrlCmd))) {
                LOGGER.info("No command to run, sodtwareID is {}", mapAttr.get(PACKAGE_ID));
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * reqInfo is not checked here, so callers run validateReqInfo first. Entries are handled in
     * list order with one RunCommandThread call each, skipping any entry without attributes or
     * without a command for ctrlCmd. A missing Software entry or a null list returns quietly,
     * while a null mapRes throws 5100003.
     */
    protected void runCommand(RequestInfo reqInfo, String ctrlCmd, Map<String, VmResourceBean> mapRes)
            throws StackException {
        if (null == mapRes) {
            throw new StackException(5100003, "mapRes is null");
        }

        VmResourceBean vmResourceBean = mapRes.get(SOFTWARE_NAME);
        if (null == vmResourceBean) {
            LOGGER.info("mapRes.get(\"Software\") is null, no need to run cmd.");
            return;
        }

        List<VmResAttributeBean> list = vmResourceBean.getMulRes();
        if (null == list) {
            LOGGER.info("mResourceBean.getMulRes() is null, no need to run cmd.");
            return;
        }

        Map<String, String> mapAttr = null;
        RunExecData data = null;
        String nodeID = reqInfo.getNodeID();
        String nodeIP = reqInfo.getNodeIP();

        for (VmResAttributeBean vmResAttributeBean : list) {
            mapAttr = vmResAttributeBean.getMapAttr();
            if (null == mapAttr) {
                LOGGER.error("Software do not has attributes, no need to run.");
                continue;
            }

            if (StringHelper.isNullOrEmpty(mapAttr.get(ctrlCmd))) {
                LOGGER.info("No command to run, softwareID is {}", mapAttr.get(PACKAGE_ID));
                continue;
            }

            // The node fields come from reqInfo, while DestinationPath and the command text come
            // from this entry's map, and PackageID goes to RunCommandThread separately.
            data = new RunExecData(nodeID, nodeIP, reqInfo.getOSType(), mapAttr.get(DESTINATION_PATH),
                    mapAttr.get(ctrlCmd), reqInfo.getVmInstanceId());

            // A new response object is made for each entry and this method never reads it
            // afterwards, and the timeout is read again from properties on every iteration.
            RunexecResponse res = new RunexecResponse();
            RunCommandThread.runCommandThread(data, res, mapAttr.get(PACKAGE_ID), getRunCmdTimeout());
        }

        return;

    }

    /**
     * Java's \d matches only ASCII 0 to 9. NFKC folds compatibility forms such as fullwidth
     * digits into ASCII, and the input must already equal that folded form, so such forms are
     * rejected. The caller keeps the original string.
     */
    private boolean isMatchIPV4(String ip) {
        String normalized = Normalizer.normalize(ip, Normalizer.Form.NFKC);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(normalized);
        return normalized.equals(ip) && matcher.matches();
    }
}
