/*
 * Uploads software packages to a node by sending one remote upload request per package.
 * subResourceUpload takes the resource lists keyed by category and reads only the list under
 * CmdType.SCRIPTTYPE. It checks that a node ID and destination path are present, then passes each
 * resource's ID to uploadScript. uploadScript builds an UploadSoftwarePackageRequest and sends it
 * through RemoteInstFactory. It turns a thrown exception, a null response or a nonzero result into
 * a StackException, so callers see every failure as one exception type.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.request.UploadSoftwarePackageRequest;
import com.misator.ame.installing.itfc.response.UploadSoftwarePackageResponse;
import com.misator.ame.software.business.model.CmdType;
import com.misator.ame.software.business.model.InstallCode;

import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;

/**
 * 上传指定软件包服务
 *
 */
public class UploadSoftwareService {
    /**
     * Instance field rather than static, so each service object fetches its own logger from
     * AppLogger.
     */
    AppLogger LOGGER = AppLogger.getInstance(UploadSoftwareService.class);

    /**
     * 上传软件包
     *
     * @param subResources subResources
     * @param nodeID       nodeID
     * @param nodeIP       nodeIP
     * @param osType       osType
     * @throws StackException StackException
     */
    public void subResourceUpload(Map<String, List<Resource>> subResources, String nodeID, String nodeIP,
                                  OsType osType, String desPath, String vmInstanceId) throws StackException {
        // A null or empty map is not an error: the method logs and returns without validating or
        // uploading anything.
        if (null == subResources || subResources.isEmpty()) {
            LOGGER.info("without subResources, skip uploadScript.");
            return;
        }
        // Lists stored under any other key of the map are ignored; only the entry under the
        // "Software" key is uploaded.
        List<Resource> resources = subResources.get(CmdType.SCRIPTTYPE);
        if (null != resources && !resources.isEmpty()) {
            // Node ID and destination path are checked only once there is something to upload, and
            // both failures use the same error code; nodeIP and osType are passed on unchecked.
            if (StringHelper.isNullOrEmpty(nodeID)) {
                LOGGER.error("Missing nodeID");
                throw new StackException(5100001, "Missing parameter nodeID");
            }
            if (StringHelper.isNullOrEmpty(desPath)) {
                LOGGER.error("Missing desPath");
                throw new StackException(5100001, "Missing parameter desPath");
            }

            // Uploads run one after another; if one throws, the loop stops and packages uploaded
            // before it are not undone here.
            for (Resource resource : resources) {
                // A resource without an ID is skipped with an info log instead of failing the
                // whole batch.
                if (StringHelper.isNullOrEmpty(resource.getId())) {
                    LOGGER.info("softwareID not exist. nodeip {}", nodeIP);
                    continue;
                }
                uploadScript(resource.getId(), nodeID, nodeIP, osType, desPath, vmInstanceId);
            }
        } else {
            LOGGER.info("without resources, skip uploadScript.");
        }
    }


    /**
     * 上传软件包,调用uploadSoftwarePackage接口
     * <p>
     * 1. 上传指定目录下的软件 根据 软件ID
     * </p>
     *
     * @param softwareID softwareID
     * @param nodeID     nodeID
     * @param nodeIP     nodeIP
     * @param osType     osType
     * @param desPath    desPath
     * @throws StackException StackException
     */
    public void uploadScript(String softwareID, String nodeID, String nodeIP, OsType osType,
                             String desPath, String vmInstanceId) throws StackException {
        UploadSoftwarePackageRequest request = new UploadSoftwarePackageRequest();
        request.setSoftwareID(softwareID);
        request.setNodeID(nodeID);
        request.setNodeIP(nodeIP);
        request.setOSType(osType);
        request.setDestPath(desPath);
        request.setVmInstanceId(vmInstanceId);

        UploadSoftwarePackageResponse res = null;
        // Any exception from the remote call, checked or unchecked, is rethrown as a
        // StackException that keeps the original as its cause.
        try {
            LOGGER.debug("start upload file {}", softwareID);
            res = RemoteInstFactory.getSoftwareInst().uploadSoftwarePackage(request);
        } catch (Exception e) {
            LOGGER.error("Install uploadSoftwarePackage call exception, nodeIP = {}", nodeIP);
            throw new StackException(5100003,
                    "Install uploadSoftwarePackage exception", e);
        }

        if (null == res) {
            LOGGER.error("Install uploadSoftwarePackage return is null, nodeIP = {}", nodeIP);
            throw new StackException(5100003,
                    "Install uploadSoftwarePackage return is null");
        }
        // A result of 0 is success. An unregistered software ID gets its own StackException code,
        // and every other nonzero result shares the generic upload failure code.
        if (0 != res.getResult()) {
            LOGGER.error("Upload failed softwareid {}, install errorCode {}",
                    new Object[]{softwareID, Integer.valueOf(res.getResult())});
            if (InstallCode.ID_NOT_REGISTER == res.getResult()) {
                throw new StackException(5102729,
                        "Install upload error softwareID");
            } else {
                throw new StackException(5100003,
                        "Install upload error softwareID");
            }
        }
    }
}
