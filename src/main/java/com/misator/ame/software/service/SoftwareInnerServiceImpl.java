/*
 * Internal software service that adds lifecycle, command and install operations to the query
 * methods inherited from SoftwareDefaultImpl. The checkResource, create, start, stop, delete and
 * runCommandThread calls go to the SoftwareManager singleton. The timeout and command lookups call
 * static SoftwareManagerUtil methods. Install and upload calls create a new InstallSoftwareService
 * or UploadSoftwareService each time. Any StackException thrown by these delegates propagates to
 * the caller unchanged.
 */
package com.misator.ame.software.service;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.model.ProviderType;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.software.business.impl.InstallSoftwareService;
import com.misator.ame.software.business.impl.SoftwareManager;
import com.misator.ame.software.business.impl.SoftwareManagerUtil;
import com.misator.ame.software.business.impl.UploadSoftwareService;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.business.model.RunExecData;
import com.misator.ame.software.itfc.ISoftwareInnerService;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class SoftwareInnerServiceImpl extends SoftwareDefaultImpl implements ISoftwareInnerService {

    @Override
    public void checkResource(JSONArray properties, RequestInfo reqInfo, StackEnvironment stackEnv, List<Double> listTimes)
            throws StackException {
        // The properties, stack environment and listTimes are handed over as is, so anything
        // SoftwareManager does to the list is visible to the caller.
        SoftwareManager.getInstance().checkResource(properties, reqInfo, stackEnv, listTimes);
    }

    @Override
    public void create(JSONArray properties, RequestInfo reqInfo) throws StackException {
        SoftwareManager.getInstance().create(properties, reqInfo);
    }

    /**
     * start, stop and delete all take the same String-keyed map of VmResourceBean and pass it on
     * unchanged.
     */
    @Override
    public void start(RequestInfo reqInfo, Map<String, VmResourceBean> mapRes)
            throws StackException {
        SoftwareManager.getInstance().start(reqInfo, mapRes);

    }

    @Override
    public void stop(RequestInfo reqInfo, Map<String, VmResourceBean> mapRes)
            throws StackException {
        SoftwareManager.getInstance().stop(reqInfo, mapRes);

    }

    @Override
    public void delete(RequestInfo reqInfo, Map<String, VmResourceBean> mapRes)
            throws StackException {
        SoftwareManager.getInstance().delete(reqInfo, mapRes);

    }

    @Override
    public void runCommandThread(RunExecData data, RunexecResponse res, String softwareID, int timeout)
            throws StackException {
        // The timeout argument is passed on as given; getRunCmdTimeout below exposes the value
        // held by SoftwareManagerUtil.
        SoftwareManager.getInstance().runCommandThread(data, res, softwareID, timeout);
    }

    @Override
    public int getRunCmdTimeout() {
        return SoftwareManagerUtil.getRunCmdTimeout();
    }

    @Override
    public boolean isExsitSoftwareCommand(String ctrlCmd, Map<String, VmResourceBean> mapRes) {
        // The command name and resource map go to the static SoftwareManagerUtil check, and its
        // boolean is returned directly.
        return SoftwareManagerUtil.isExsitSoftwareCommand(ctrlCmd, mapRes);
    }

    @Override
    public void installRpmAndMsi(RequestInfo reqInfo, String softwareID, ProviderType providerType, String softwareName)
            throws StackException {
        // A new InstallSoftwareService is created for each call, so no installer instance is
        // shared between calls made through this class.
        new InstallSoftwareService().installRpmAndMsi(reqInfo, softwareID, providerType, softwareName);
    }

    @Override
    public void
            installOtherSoftware(RequestInfo reqInfo, String softwareID, String softwareName, String installCmd, Map<String, String> installParams)
                    throws StackException {
        // The install command and its parameter map are forwarded unchanged to a fresh
        // InstallSoftwareService.
        new InstallSoftwareService().installOtherSoftware(reqInfo,
                softwareID,
                softwareName,
                installCmd,
                installParams);
    }

    @Override
    public void subResourceUpload(Map<String, List<Resource>> subResources, String nodeID, String nodeIP, OsType osType, String desPath, String vmInstanceId) throws StackException {
        // A new UploadSoftwareService is created for each upload, and the node, OS type,
        // destination path and VM instance id are passed on unchanged.
        new UploadSoftwareService().subResourceUpload(subResources, nodeID, nodeIP, osType, desPath, vmInstanceId);
    }

}
