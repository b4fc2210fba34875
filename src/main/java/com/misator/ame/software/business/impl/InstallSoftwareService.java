/*
 * Installs a list of softwares on one node, one after another, and records what was installed for
 * the VM template. For each software it checks the resource and provider type and registers
 * install progress. It then uploads sub-resources and builds the start, stop, uninstall and
 * install commands by substituting parameters. A known provider with no install command goes to
 * the remote installer followed by status polling; anything else uploads a script and runs the
 * command. One VMTemplateSoftwareBean is built per software, and all of them are saved together
 * after the loop, so any exception stops the whole list.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.constants.PercentType;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.model.ProviderType;
import com.misator.ame.installing.itfc.request.InstallSoftwareRequest;
import com.misator.ame.installing.itfc.response.InstallSoftwareResponse;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.percent.itfc.PercentInnerService;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.business.model.RunExecData;
import com.misator.ame.software.business.model.SoftwareInfos;
import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateSoftwareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Install software.
 *
 */
public class InstallSoftwareService extends SoftwareCommonService {
    /**
     * Adapter variables LOGGER
     */
    private AppLogger LOGGER = AppLogger.getInstance(InstallSoftwareService.class);
    /**
     * Each InstallSoftwareService creates its own describe and upload service instances.
     */
    private DescribeSoftwareService describeService = new DescribeSoftwareService();
    private UploadSoftwareService uploadService = new UploadSoftwareService();

    /**
     * Both %s slots take the same parameter key. The first alternative matches {key} with optional
     * spaces; the second matches {key=default}, where the default holds no '{'. For key port and
     * value 8080, "start.sh {port} { port = 80 }" becomes "start.sh 8080 8080".
     */
    private static final String BRACES_REGEX = "(\\{\\s*%s\\s*\\})|(\\{\\s*%s\\s*=([^{])*\\})";

    /**
     * Install software.
     *
     * @param infos     The software informations list of needed to be installed.
     * @param reqInfo   The request information for all softwares
     * @throws StackException Stackexception
     */
    public void install(List<SoftwareInfos> infos, RequestInfo reqInfo) throws StackException {

        // 获取请求参数
        String nodeID = reqInfo.getNodeID();
        String nodeIP = reqInfo.getNodeIP();

        // 定义参数
        Resource resource = null;
        String softwareID = null;
        String softwareType = null;
        Map<String, String> installParams = null;
        ProviderType providerType = null;
        // The OS type comes from the request and is shared by every software in the list.
        OsType osType = reqInfo.getOSType();
        Map<String, String> mapAttrOutput = null;

        // Beans are only collected inside the loop and saved after it, so an exception for any
        // software means this call saves none of the list.
        List<VMTemplateSoftwareBean> softwareBeanList = new ArrayList<VMTemplateSoftwareBean>();

        // 遍历软件数组，逐个安装软件
        for (SoftwareInfos info : infos) {
            VMTemplateSoftwareBean softwareBean = new VMTemplateSoftwareBean();

            // 获取软件信息
            softwareID = info.getSoftwareID();

            // 获取安装参数集合
            installParams = info.getSoftInstallParams();

            softwareBean.setSoftWareId(softwareID);
            softwareBean.setVmInstancePhyId(reqInfo.getPhysicalID());

            // describe software
            resource = describeService.describeCmd(softwareID, info.getSoftwareName(), reqInfo.getUserID(),
                    reqInfo.getUserRole(), false);

            // The describeCmd call above matters here only for its checks, which throw for an
            // abnormal status or a failed lookup. The resource used from here on is the database
            // record, and querySoftwareResource throws if there is none.
            resource = describeService.querySoftwareResource(reqInfo, softwareID);

            // installParams must not be null. Provider must match a ProviderType constant name
            // exactly, because valueOf is case-sensitive; a missing or unknown name throws
            // 5100001.
            softwareType = installParams.get("Provider");
            if (StringHelper.isNullOrEmpty(softwareType)) {
                LOGGER.error("Install type is null, softwareID: {}", softwareID);
                throw new StackException(5100001, "Missing software type");
            }
            try {
                providerType = ProviderType.valueOf(softwareType);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Install type invalid {}", softwareType);
                throw new StackException(5100001, "Illegal type ProviderType",e);
            }

            // get installtimes
            double installTime = CalcSoftwareInstallTimeService.getInstance().getSoftwareInstallTimes(resource);

            // regist percent
            PercentInnerService percentService = InternalServiceFactory.newService(PercentInnerService.class);
            // The estimated install time is truncated toward zero by the long cast.
            // completePercent below is reached only when this software installs without an
            // exception.
            percentService.registPercent(reqInfo.getStackID(), softwareID, PercentType.PERCENT_SOFTWARE_INSTALL,
                    (long) installTime);

            // 上传子依赖资源
            uploadService.subResourceUpload(resource.getSubResources(), nodeID, nodeIP, osType,
                    installParams.get("DestinationPath"), reqInfo.getVmInstanceId());

            // 准备安装命令
            mapAttrOutput = new HashMap<String, String>();
            // getCommand puts every mixed command into mapAttrOutput and returns only the mixed
            // install command, or null when InstallCommands is empty.
            String installCmd = getCommand(installParams, info.getParams(), mapAttrOutput);

            // 若安装命令为空且文件类型为rpm或msi，调用IRM安装接口
            if (!providerType.equals(ProviderType.unknown) && StringHelper.isNullOrEmpty(installCmd)) {
                installRpmAndMsi(reqInfo, softwareID, providerType, resource.getName());
            } else { // 否则，下发脚本及配置参数，调用脚本下发接口

                installOtherSoftware(reqInfo, softwareID, resource.getName(), installCmd, installParams);
            }

            // 在Map中加入其他属性
            addsoftwareAttr(installParams, mapAttrOutput, softwareID);
            LOGGER.info("Install softwareID {} finished, software type {}", new Object[]{softwareID, providerType});

            // 依赖数据存储VM模板
            softwareBean.setVersion(info.getVersion());
            // Command columns take the mixed values from mapAttrOutput, so a command missing from
            // installParams is stored as null. The columns after them come from the resource's own
            // attributes, not from installParams.
            softwareBean.setInstallCommands(mapAttrOutput.get("InstallCommands"));
            softwareBean.setUnInstallCommands(mapAttrOutput.get("UninstallCommands"));
            softwareBean.setStartCommands(mapAttrOutput.get("StartCommands"));
            softwareBean.setStopCommands(mapAttrOutput.get("StopCommands"));
            softwareBean.setDestinationPath(getAttribute(resource, "DestinationPath"));
            softwareBean.setOsType(getAttribute(resource, "OSType"));
            softwareBean.setPackageID(getAttribute(resource, "PackageID"));
            softwareBean.setProvider(getAttribute(resource, "Provider"));
            LOGGER.info("[IRM]mapAttrOutput={}", mapAttrOutput);
            softwareBeanList.add(softwareBean);

            // 安装完成，结束百分比
            percentService.completePercent(reqInfo.getStackID(), softwareID);
        }

        // 存储VM模板
        VmTemplateDBAccessor vmTemplateDbAccess = (VmTemplateDBAccessor) DaoFactory.getDaoObject(VmTemplateDBAccessor.class);
        // One save covers all softwares, and an empty infos list still reaches this call with an
        // empty list.
        vmTemplateDbAccess.saveVMSoftwareData(softwareBeanList);

    }

    /**
     * Get the command.
     *
     * @param mapAttr       Attribute map
     * @param mapParams     temporary params of every command
     * @param mapAttrOutput Attribute map
     * @return Commands
     * @throws StackException Stackexception
     */
    private String getCommand(Map<String, String> mapAttr, Map<String, Map<String, String>> mapParams,
            Map<String, String> mapAttrOutput) throws StackException {
        // The four command types are handled in a fixed order, each with its own parameter map
        // (StartParams, StopParams, UninstallParams, InstallParams). mapParams must be non-null
        // once any command is present.
        String cmd = null;

        // StartCommands
        if (!StringHelper.isNullOrEmpty(mapAttr.get("StartCommands"))) {
            cmd = mapAttr.get("StartCommands");

            // mix command with parameters
            cmd = mixCommand(cmd, mapParams.get("StartParams"));

            // mixCommand returns null only when substitution throws, and that is reported as
            // 5100003.
            if (null == cmd) {
                LOGGER.error("cmd is null for CmdType.STARTCMD");
                throw new StackException(5100003);
            }
            mapAttrOutput.put("StartCommands", cmd);
        }

        // StopCommands
        if (!StringHelper.isNullOrEmpty(mapAttr.get("StopCommands"))) {
            cmd = mapAttr.get("StopCommands");

            // mix command with parameters
            cmd = mixCommand(cmd, mapParams.get("StopParams"));

            if (null == cmd) {
                LOGGER.error("cmd is null for CmdType.STOPCMD");
                throw new StackException(5100003);
            }
            mapAttrOutput.put("StopCommands", cmd);
        }

        // UninstallCommands
        if (!StringHelper.isNullOrEmpty(mapAttr.get("UninstallCommands"))) {
            cmd = mapAttr.get("UninstallCommands");

            // mix command with parameters
            cmd = mixCommand(cmd, mapParams.get("UninstallParams"));

            if (null == cmd) {
                LOGGER.error("cmd is null for CmdType.RELEASECMD");
                throw new StackException(5100003);
            }
            mapAttrOutput.put("UninstallCommands", cmd);
        }

        // InstallCommands
        if (!StringHelper.isNullOrEmpty(mapAttr.get("InstallCommands"))) {
            cmd = mapAttr.get("InstallCommands");

            // mix command with parameters
            cmd = mixCommand(cmd, mapParams.get("InstallParams"));

            if (null == cmd) {
                LOGGER.error("cmd is null for CmdType.INSTALLCMD");
                throw new StackException(5100003);
            }
            mapAttrOutput.put("InstallCommands", cmd);
        } else {
            // Without an install command this returns null, even though start, stop and uninstall
            // commands may already be in mapAttrOutput.
            return null;
        }
        return cmd;
    }

    /**
     * mix the command with parameters and return it.
     *
     * @param command
     * @param params
     * @return mixed command
     */
    private String mixCommand(String command, Map<String, String> params) {
        // A null or empty parameter map leaves the command unchanged. Each entry works on the
        // result of the previous one, so a value containing another key's braces can be
        // substituted again by a later entry.
        if (null != params && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    // Keys go into the pattern unescaped and are read as regex, while
                    // quoteReplacement keeps '$' and '\' in values literal. A key that does not
                    // compile or a null value throws, and the method then returns null.
                    command = command.replaceAll(
                            String.format(BRACES_REGEX, entry.getKey(), entry.getKey()),
                            Matcher.quoteReplacement(entry.getValue()));
                } catch(Exception e) {
                    LOGGER.error("String.format exception for:" + BRACES_REGEX, e);
                    return null;
                }
            }
        }
        return command;
    }


    /**
     * Install rpm or msi software.
     *
     * @param reqInfo    Request info
     * @param softwareID SoftwareID
     * @param providerType The software type
     * @param softwareName The product name
     * @throws StackException StackException
     */
    public void installRpmAndMsi(RequestInfo reqInfo, String softwareID,
                                 ProviderType providerType, String softwareName) throws StackException {
        LOGGER.debug("installCmd is empty and type is rpm or msi");
        // A null reqInfo gives 5100003 before any remote call.
        if (reqInfo == null) {
            LOGGER.error("installRpmAndMsi error, reqInfo is null.");
            throw new StackException(5100003);
        }

        OsType osType = reqInfo.getOSType();
        // call irm interface to install
        installSoftware(reqInfo, softwareID, osType, providerType, softwareName);

        // describe status
        String nodeID = reqInfo.getNodeID();
        try {
            // installSoftware only submits the install. Completion is learned by polling
            // describeStatus, which sleeps in 20-second steps up to the install timeout.
            describeService.describeStatus(nodeID, softwareID);
        } catch (StackException e) {
            // The timeout code 5102751 is kept. Every other failure, including 5102729 or 5100003,
            // becomes 5102750, and the message parameters become the product name.
            if (5102751 != e.getErrorCode()) {
                e.setErrorCode(5102750);
            }
            e.setParams(new String[] {softwareName});
            throw e;
        }
    }

    /**
     * Upload and install other software such as cmd, exe and bat
     *
     * @param reqInfo        Request info
     * @param softwareID     softwareID
     * @param softwareName   The product name
     * @param installCmd     The install commands of this software
     * @param installParams  The needed info
     * @throws StackException StackException
     */
    public void installOtherSoftware(RequestInfo reqInfo, String softwareID, String softwareName, String installCmd,
                                     Map<String, String> installParams) throws StackException {
        LOGGER.debug("Install command is {}", installCmd);

        // check path
        if ((reqInfo == null) || (installParams == null)
                || (StringHelper.isNullOrEmpty(installParams.get("DestinationPath")))) {
            LOGGER.error("Install path is null, softwareID {}", softwareID);
            throw new StackException(5100001, "path is null");
        }

        // The script is uploaded before the raw InstallCommands attribute is checked, so a missing
        // command fails only after the upload.
        OsType osType = reqInfo.getOSType();
        String nodeID = reqInfo.getNodeID();
        String nodeIP = reqInfo.getNodeIP();

        // call irm api to upload script and parameter
        uploadService.uploadScript(softwareID, nodeID, nodeIP, osType,
                installParams.get("DestinationPath"), reqInfo.getVmInstanceId());

        // command is null return error
        if (StringHelper.isNullOrEmpty(installParams.get("InstallCommands"))) {
            LOGGER.error("Install command is null, softwareID {}", softwareID);
            throw new StackException(5100001, "Command is null");
        }

        // installCmd is the mixed command from getCommand, while the check above looks at the raw,
        // unmixed attribute.
        RunExecData data = new RunExecData(nodeID, nodeIP, osType,
                installParams.get("DestinationPath"),
                installCmd, reqInfo.getVmInstanceId());

        // run command
        RunexecResponse res = new RunexecResponse();
        try {
            RunCommandThread.runCommandThread(data, res, softwareID, getInstallTimeout());
        } catch (StackException e) {
            // about timeout and error are Consistent to interface
            if (5102727 == e.getErrorCode()) {
                e.setErrorCode(5102751);
            } else {
                e.setErrorCode(5102750);
            }
            e.setParams(new String[] {softwareName});
            throw e;
        }
    }

    /**
     * Install software.
     * 
     * @param requestInfo RequestInfo
     * @param softwareID SoftwareID
     * @param osType OS type
     * @param providerType Provider type
     * @param softName The software name
     * @throws StackException StackException
     */
    private void installSoftware(RequestInfo requestInfo, String softwareID, OsType osType,
            ProviderType providerType, String softName) throws StackException {

        InstallSoftwareRequest request = new InstallSoftwareRequest();
        // The node is named by both ID and IP, plus the VM instance, all from requestInfo;
        // softName is used only in the error.
        request.setProvider(providerType);
        request.setSoftwareID(softwareID);
        request.setNodeID(requestInfo.getNodeID());
        request.setNodeIP(requestInfo.getNodeIP());
        request.setOSType(osType);
        request.setVmInstanceId(requestInfo.getVmInstanceId());

        InstallSoftwareResponse response = null;
        try {
            // An exception or a null reply becomes a thrown 5100003 here, whereas
            // softwareStatusDescribe returns such codes instead of throwing.
            response = RemoteInstFactory.getSoftwareInst().installSoftware(request);
        } catch (Exception e) {
            LOGGER.error("Install installSoftware call exception, softwareID = {}", request.getSoftwareID());
            throw new StackException(5100003, "Install installSoftware call exception", e);
        }

        if (null == response) {
            LOGGER.error("Install installSoftware return is null, softwareID = {}", softwareID);
            throw new StackException(5100003, "Install installSoftware return is null");
        }

        if (0 != response.getResult()) {
            LOGGER.error("InstallSoftware error softwareid {}, install ErrorCode {}",
                    new Object[]{softwareID, response.getResult()});
            // This is the same mapping as the status poll: remote 10401005 gives 5102729, and
            // other non-zero results give 5102750 with the software name as parameter.
            if (10401005 == response.getResult()) {
                throw new StackException(5102729, "Install error softwareID");
            }
            throw new StackException(5102750, new String[] {softName},
                    "Install error softwareID");
        }

    }

    /**
     * Add other software parameters
     *
     * @param mapAttr       The attribute map of the software
     * @param mapAttrOutput The out map of the software attribute
     * @param softwareID    SoftwareID
     */
    private void addsoftwareAttr(Map<String, String> mapAttr, Map<String, String> mapAttrOutput, String softwareID) {
        // 其他属性存放到Map里，方便存到数据库
        mapAttrOutput.put("Provider", mapAttr.get("Provider"));
        // PackageID is set from softwareID, not from mapAttr. DestinationPath is added only when
        // non-empty, so that key may be absent from the map.
        mapAttrOutput.put("OSType", mapAttr.get("OSType"));
        mapAttrOutput.put("PackageID", softwareID);
        if (!StringHelper.isNullOrEmpty(mapAttr.get("DestinationPath"))) {
            mapAttrOutput.put("DestinationPath", mapAttr.get("DestinationPath"));
        }
    }

    private String getAttribute(Resource resource, String attrName) {
        // Returns null for a null resource, an empty attribute list as judged by StringHelper, or
        // an empty name. Otherwise it returns the value of the first attribute with exactly that
        // name, skipping null entries.
        if (resource == null || StringHelper.isNullOrEmpty(resource.getAttributes()) || StringHelper.isNullOrEmpty(attrName)) {
            return null;
        }
        for (ResourceAttribute attr : resource.getAttributes()) {
            if (attr != null && attrName.equals(attr.getName())) {
                return attr.getValue();
            }
        }
        return null;
    }
}
