/*
 * Accepts requests to install a registered software package on a node, upload a package to a node,
 * or run a command on a node, and carries out the work on background tasks. Each public entry
 * point validates its request, writes an error code into the response and returns early on any
 * failure. It then asks SoftwareManageStrategy whether the node may enter the next status, claims
 * the node in the static NODE_LOCK set, and starts an AbstractTimeoutTask whose execute or timeout
 * callback records status through the data provider, writes into the same response object and
 * releases the node. init clears invalid data and schedules cleanup of old .pp and temporary files
 * while holding the NODE_LOCK monitor.
 */
package com.misator.ame.installing.software;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.common.response.Response;
import com.misator.ame.installing.common.AbstractTimeoutTask;
import com.misator.ame.installing.common.AppConfigUtil;
import com.misator.ame.installing.common.CommonUtil;
import com.misator.ame.installing.common.InstallScheduledTaskExecutor;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.ISoftware;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.model.SoftwareInfo;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.itfc.request.InstallSoftwareRequest;
import com.misator.ame.installing.itfc.request.RunexecRequest;
import com.misator.ame.installing.itfc.request.UploadSoftwarePackageRequest;
import com.misator.ame.installing.itfc.response.InstallSoftwareResponse;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.installing.itfc.response.UploadSoftwarePackageResponse;
import com.misator.ame.installing.software.adapter.IUploadResourceAdapter;
import com.misator.ame.installing.software.adapter.impl.AdapterFactory;
import com.misator.ame.installing.software.common.CommandInfo;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;
import com.misator.ame.installing.software.data.IDataProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * Defines the service of installing software.
 */
public class SoftwareImpl extends SoftwareService implements ISoftware {
    private static final AppLogger LOGGER = AppLogger
            .getInstance(SoftwareImpl.class);
    /**
     * IDs of nodes that currently have an operation in progress, shared by every instance because
     * it is static. It is guarded by synchronizing on the set itself: tryLock adds an ID, unLock
     * removes it, and init and the scheduled cleanup also hold this monitor, so claims and
     * releases wait while cleanup runs.
     */
    private static final Set<String> NODE_LOCK = new HashSet<String>();

    /**
     *
     * get destination path
     *
     *
     */
    private static String getUploadDestPath(String destPath, OsType osType) throws InstallException {

        // An empty or null destPath falls back to the configured upload directory for the OS type;
        // any other value is returned exactly as given, without trimming. Every caller in this
        // class passes "", so they always get the configured directory.
        if (StringUtil.isNullOrEmpty(destPath)) {
            LOGGER.info("DestPath is null or empty.");
            try {
                String path;
                switch (osType)
                {
                    case Windows:
                        path = AppConfigUtil.getUploadPathForWindows();
                        break;
                    case Linux:
                        path = AppConfigUtil.getUploadPathForLinux();
                        break;
                    default:
                        // Thrown only so that the catch below turns it into an InstallException
                        // with code 400000, the same code used when reading the configuration
                        // fails.
                        throw new Exception(String.format("unsupport type: %s", osType));
                }

                return path;
            } catch (Exception ex) {
                LOGGER.error("DestPath is null or empty.", ex);
                throw new InstallException(400000, ex);
            }
        } else {
            return destPath;
        }
    }

    /**
     * Install PC software.
     *
     * @param request
     *            the request object of installing PC software.
     * @return the response object of installing PC software.
     *
     */
    @Override
    public InstallSoftwareResponse installSoftware(final InstallSoftwareRequest request) {
        LOGGER.debug("Enter installSoftware");
        // The response starts in INSTALLING and is returned on every path; failures show up only
        // as the error code written into it.
        final InstallSoftwareResponse response = new InstallSoftwareResponse(SoftwareStatus.INSTALLING);

        if (null == request) {
            LOGGER.error("request is null.");
            CommonUtil.setErrcode(response, 400001);
            LOGGER.debug("Exit  installSoftware");
            return response;
        }

        // Checks run in a fixed order: node fields, then software ID, then registry lookup. The
        // first failing check decides the error code.
        if (!verifyNode(response, request.getNodeID(), request.getNodeIP(), request.getOSType())) {
            LOGGER.error("node is invalid.");
            LOGGER.debug("Exit  installSoftware");
            return response;
        }

        if (!verifySoftware(response, request.getSoftwareID())) {
            LOGGER.error("software is invalid.");
            LOGGER.debug("Exit  installSoftware");
            return response;
        }

        LOGGER.info("Node Urn={}", request.getNodeID());
        // IDs and IP are trimmed here, so the node lock key and stored status use the trimmed node
        // ID.
        final NodeInfo node = new NodeInfo(request.getNodeID().trim());
        node.setNodeIP(request.getNodeIP().trim());
        node.setNodeOSType(request.getOSType());
        node.setVmInstanceId(request.getVmInstanceId());

        LOGGER.info("Node id={}, ip={}, ostype={}", node.getNodeID(), node.getNodeIP(), node.getNodeOSType());

        final SoftwarePackageInfo software = new SoftwarePackageInfo(
                request.getSoftwareID().trim());

        software.setProvider(request.getProvider());

        // The parameter is set only when it is non-empty; otherwise the SoftwarePackageInfo keeps
        // whatever default it has.
        if (!StringUtil.isNullOrEmpty(request.getParameter())) {
            software.setParameter(request.getParameter());
        }

        // Fills software.path from the data provider's registration record, or sets 403004 (lookup
        // failed) or 401005 (no record).
        if (!(getSoftwareRegisterPath(response, software))) {
            LOGGER.debug("Exit  installSoftware");
            return response;
        }

        LOGGER.info("Software id={}, provider={}, parameter={}.", software.getSoftwareID(), software.getProvider(),
                software.getParameter());
        final SoftwareManageStrategy strategy = SoftwareManageStrategy
                .createStrategy();

        // Both this refusal and a failed tryLock report 402008, so a caller cannot tell a status
        // conflict from a node that is busy with another request.
        if (!strategy.canDoNextStatus(node, SoftwareStatus.INSTALLING)) {
            LOGGER.error("cann't to status({})", SoftwareStatus.INSTALLING);
            CommonUtil.setErrcode(response,
                    402008);
            LOGGER.debug("Exit  installSoftware");
            return response;
        }

        // From here the node stays claimed until the private installSoftware releases it (directly
        // on a status-write failure, or in its worker thread's finally) or doTimeout does.
        if (!tryLock(node)) {
            LOGGER.error("trylock {} failed", node.getNodeID());
            CommonUtil.setErrcode(response, 402008);
            LOGGER.debug("Exit  installSoftware");
            return response;
        }

        // execute only delegates to the private installSoftware, which writes INSTALLING and hands
        // the actual installation to a separate thread.
        final AbstractTimeoutTask task = new AbstractTimeoutTask(
                String.format("installSoftware-[%s]-[%s]", node.getNodeID(), software.getSoftwareID())) {
            @Override
            public void execute() {
                installSoftware(response, node, software);
            }

            @Override
            public void timeout() {
                doTimeout(response, node, software, SoftwareStatus.INSTALLFAILED);

            }

        };

        // The task budget is the configured puppet task timeout plus 60; for example a configured
        // 600 gives 660.
        task.start(AppConfigUtil.getPuppetTaskTimeout() + 60);
        LOGGER.debug("Exit  installSoftware");
        return response;
    }

    /**
     * Upload the PC software package to the PC node.
     *
     * @param request
     *            the request object of uploading PC software.
     *
     * @return the response object of uploading PC software.
     */
    @Override
    public UploadSoftwarePackageResponse uploadSoftwarePackage(final UploadSoftwarePackageRequest request) {
        LOGGER.debug("Enter uploadSoftwarePackage");
        final UploadSoftwarePackageResponse response = new UploadSoftwarePackageResponse();

        if (null == request) {
            LOGGER.error("Request is null.");
            CommonUtil.setErrcode(response, 400001);
            LOGGER.debug("Exit  uploadSoftwarePackage");
            return response;
        }

        if (!verifyNode(response, request.getNodeID(), request.getNodeIP(), request.getOSType())) {
            LOGGER.error("Node is invalid.");
            LOGGER.debug("Exit  uploadSoftwarePackage");
            return response;
        }

        // The destination path is validated before the software ID, so software errors are
        // reported only for requests whose path is already acceptable.
        final String destPath = request.getDestPath();
        if (!verifyUploadDestPath(response, destPath)) {
            LOGGER.error("Dest path is invaild.({})", destPath);
            LOGGER.debug("Exit  uploadSoftwarePackage");
            return response;
        }

        if (!verifySoftware(response, request.getSoftwareID())) {
            LOGGER.error("Software package isn't exist.({})", request.getSoftwareID());
            LOGGER.debug("Exit  uploadSoftwarePackage");
            return response;
        }

        // Unlike installSoftware, the package record is resolved before the NodeInfo is built; a
        // missing registration ends the request before any status check.
        final SoftwarePackageInfo software = new SoftwarePackageInfo(request.getSoftwareID().trim());
        if (!getSoftwareRegisterPath(response, software)) {
            LOGGER.debug("Exit  uploadSoftwarePackage");
            return response;
        }

        LOGGER.info("Node Urn={}", request.getNodeID());
        final NodeInfo node = new NodeInfo(request.getNodeID().trim());
        node.setNodeIP(request.getNodeIP().trim());
        node.setNodeOSType(request.getOSType());
        node.setVmInstanceId(request.getVmInstanceId());

        final SoftwareManageStrategy strategy = SoftwareManageStrategy.createStrategy();
        // Both the status refusal and a failed tryLock report 402007.
        if (!strategy.canDoNextStatus(node, SoftwareStatus.UPLOADING)) {
            LOGGER.error("cann't to status({})", SoftwareStatus.UPLOADING);
            CommonUtil.setErrcode(response, 402007);
            LOGGER.debug("Exit  uploadSoftwarePackage");
            return response;
        }

        if (!tryLock(node)) {
            LOGGER.error("trylock {} failed", node.getNodeID());
            CommonUtil.setErrcode(response, 402007);
            LOGGER.debug("Exit  uploadSoftwarePackage");
            return response;
        }

        final AbstractTimeoutTask task = new AbstractTimeoutTask(String.format("uploadSoftwarePackage-[%s]-[%s]",
                node.getNodeID(), software.getSoftwareID())) {
            @Override
            public void execute() {
                // The upload runs inside the task itself. Either failure marks UPLOADFAILED; an
                // InstallException's own code is copied into the response, while any other
                // exception becomes 400000.
                try {
                    // destPath passed verifyUploadDestPath, so it is non-null and non-empty here;
                    // it is trimmed before the upload.
                    uploadSoftwarePackage(response, node, software, destPath.trim());
                } catch (InstallException isex) {
                    LOGGER.error("node:({}), software:({}), destpath={}", node, software, destPath);
                    LOGGER.error("uploadSoftwarePackage failed.", isex);
                    updateSoftwareStatus(response, node, software, SoftwareStatus.UPLOADFAILED);
                    CommonUtil.setErrcode(response, isex.getErrorCode());
                    return;
                } catch (Exception ex) {
                    LOGGER.error("node:({}), software:({}), destpath={}", node, software, destPath);
                    LOGGER.error("internal error.", ex);
                    updateSoftwareStatus(response, node, software, SoftwareStatus.UPLOADFAILED);
                    CommonUtil.setErrcode(response, 400000);
                    return;
                } finally {
                    // Runs on success and on both failure paths, so the node is freed however the
                    // upload ends.
                    unLock(node);
                }
            }

            @Override
            public void timeout() {
                LOGGER.error("timeout. node:({}), software:({}), destpath:{}", node, software, destPath);
                // doTimeout marks UPLOADFAILED, overwrites the response code with 402001 and frees
                // the node.
                doTimeout(response, node, software, SoftwareStatus.UPLOADFAILED);
            }
        };

        task.start(AppConfigUtil.getPuppetTaskTimeout() + 60);
        LOGGER.debug("Exit  uploadSoftwarePackage");
        return response;
    }

    /**
     * runs a command on a windows or linux virtual machine.
     *
     * @param request
     *            the request object of running command
     * @return the response object of running command.
     */
    @Override
    public RunexecResponse runExec(RunexecRequest request) {

        LOGGER.debug("Enter runExec");

        final RunexecResponse response = new RunexecResponse();

        if (!verifyNode(response, request.getNodeID(), request.getNodeIP(), request.getOSType()))
        {
            LOGGER.error("Node is invalid.");
            LOGGER.debug("Exit  runExec");
            return response;
        }

        // The command is the only required text field; onlyIf and path below are optional.
        if (StringUtil.isNullOrEmpty(request.getCommand()))
        {
            LOGGER.error("Command is null or empty.");
            CommonUtil.setErrcode(response, 401014);
            LOGGER.debug("Exit  runExec");
            return response;
        }
        // Limits apply to the trimmed length; for example, a 5000-character command is rejected
        // with 401015 before any node work starts.
        if (request.getCommand().trim().length() > 4096)
        {
            LOGGER.error("length of Command({}) > {}.",
                    String.valueOf(request.getCommand().trim().length()), String.valueOf(4096));
            CommonUtil.setErrcode(response, 401015);
            LOGGER.debug("Exit  runExec");
            return response;
        }

        String onlyIf = request.getOnlyif();
        // An absent onlyIf becomes "" so the trim() when building CommandInfo cannot hit null.
        if (StringUtil.isNullOrEmpty(onlyIf))
        {
            onlyIf = "";
        }
        else if (onlyIf.trim().length() > 4096)
        {
            LOGGER.error("length of Onlyif({}) > {}.",
                    String.valueOf(onlyIf.trim().length()), String.valueOf(4096));
            CommonUtil.setErrcode(response, 401016);
            LOGGER.debug("Exit  runExec");
            return response;
        }

        String path = request.getPath();
        // Same treatment as onlyIf: absent becomes "", and a trimmed length over 4096 gives
        // 401017.
        if (StringUtil.isNullOrEmpty(request.getPath()))
        {
            path = "";
        }
        else if (path.trim().length() > 4096)
        {
            LOGGER.error("length of Path({}) > {}.",
                    String.valueOf(path.trim().length()), String.valueOf(4096));
            CommonUtil.setErrcode(response, 401017);
            LOGGER.debug("Exit  runExec");
            return response;
        }

        LOGGER.info("Node Urn={}", request.getNodeID());
        final NodeInfo node = new NodeInfo(request.getNodeID().trim());
        node.setNodeIP(request.getNodeIP().trim());
        node.setNodeOSType(request.getOSType());
        node.setVmInstanceId(request.getVmInstanceId());

        LOGGER.info("Node ID={},IP={}", node.getNodeID(), node.getNodeIP());

        final SoftwareManageStrategy strategy = SoftwareManageStrategy.createStrategy();
        // A status refusal, a failed tryLock and the timeout callback all report 402011.
        if (!strategy.canDoNextStatus(node, SoftwareStatus.CMDEXECUTING)) {
            LOGGER.info("busy...");
            CommonUtil.setErrcode(response, 402011);
            LOGGER.debug("Exit  runExec");
            return response;
        }
        if (!tryLock(node)) {
            LOGGER.error("tryLock {} failed.", node.getNodeID());
            CommonUtil.setErrcode(response, 402011);
            LOGGER.debug("Exit  runExec");
            return response;
        }

        int timeout = request.getTimeout();
        // Zero or negative timeouts fall back to the configured puppet timeout; with a request
        // timeout of 0 and a configured 600, the command gets 600 and the task budget is 660.
        if (timeout <= 0)
        {
            timeout = AppConfigUtil.getPuppetTaskTimeout();
            LOGGER.info("Timeout is change to {}", timeout);
        }

        final CommandInfo command = new CommandInfo(request.getCommand().trim(), onlyIf.trim(), path.trim(), timeout);
        LOGGER.info("runExec CommandInfo:{}", command);

        final AbstractTimeoutTask task = new AbstractTimeoutTask(
                String.format("runExec-%s", node.getNodeID())) {
            @Override
            public void execute() {

                try
                {
                    // Commands are always run from the configured upload directory for the node's
                    // OS type.
                    final String uploadPath = getUploadDestPath("", node.getNodeOSType()).trim();
                    LOGGER.info(
                            "runExecTask:uploaded path = {}",
                            uploadPath);

                    getApdaterFactory().createExecCmdObj().execCommand(node, command, uploadPath);
                    // Error code 0 is written only after the adapter returns, marking success.
                    CommonUtil.setErrcode(response, 0);

                } catch (InstallException isex) {
                    LOGGER.error("node:({}), command:({})", node, command);
                    LOGGER.error("Failed to exec command.", isex);
                    CommonUtil.setErrcode(response, isex.getErrorCode());
                    // Only InstallException is caught; any other exception leaves execute, but the
                    // finally below still frees the node.
                    return;
                } finally {
                    unLock(node);
                }
            }

            // No software status is written on timeout, because a command is not tied to a package
            // record.
            @Override
            public void timeout() {
                LOGGER.error("exec command timeout. node:({}), command:({})", node, command);
                CommonUtil.setErrcode(response, 402011);
                unLock(node);
            }
        };

        task.start(command.getTimeout() + 60);
        LOGGER.debug("Exit  runExec");
        return response;
    }

    /**
     * Called from the install task's execute; it records INSTALLING and then hands the
     * installation to a new thread.
     */
    private void installSoftware(final Response response, final NodeInfo node,
            final SoftwarePackageInfo software) {
        // If the INSTALLING status cannot be stored, no worker thread is created, so the node must
        // be freed here.
        if (!updateSoftwareStatus(response, node, software, SoftwareStatus.INSTALLING)) {
            LOGGER.error("updateSoftwareStatus(installSoftware) failed");
            unLock(node);
            return;
        }

        final AdapterFactory adapterFactory = getApdaterFactory();
        final Runnable installSoftwareTask = new Runnable() {

            @Override
            public void run() {
                // Declared outside the try so the failure logs can show it, even when it is still
                // null because resolving the path failed.
                String uploadPath = null;
                try
                {
                    uploadPath = getUploadDestPath("", node.getNodeOSType()).trim();
                    LOGGER.info(
                            "installSoftwareTask:uploaded path = {}",
                            uploadPath);

                    LOGGER.info("installSoftwareTask:installResource.");
                    adapterFactory.createInstallObj().installResource(node, software, uploadPath);


                    LOGGER.info("installSoftwareTask:updateSoftwareStatus to INSTALLSUCCESS.");
                    // A null response makes updateSoftwareStatus only log failures; the original
                    // response has already been returned, so background status write errors are
                    // not reported to the caller.
                    updateSoftwareStatus(null, node, software, SoftwareStatus.INSTALLSUCCESS);
                } catch (InstallException isex)
                {
                    LOGGER.error("node:({}), software:({}), uploadPath={}", node, software, uploadPath);
                    LOGGER.error("installSoftware failed.", isex);
                    LOGGER.info("installSoftwareTask:updateSoftwareStatus to INSTALLFAILED.");
                    updateSoftwareStatus(null, node, software, SoftwareStatus.INSTALLFAILED);
                } catch(Exception ex)
                {
                    LOGGER.error("node:({}), software:({}), uploadPath={}", node, software, uploadPath);
                    LOGGER.error("internal error.", ex);
                    LOGGER.info("installSoftwareTask:updateSoftwareStatus to INSTALLFAILED.");
                    updateSoftwareStatus(null, node, software, SoftwareStatus.INSTALLFAILED);
                } finally
                {
                    // The worker thread owns the node lock from this point and always releases it,
                    // whether the install succeeded or failed.
                    unLock(node);
                }
            }
        };


        final Thread thread = new Thread(
                installSoftwareTask,String.format("installSoftwareTask-[%s]-[%s]", node.getNodeID(), software.getSoftwareID()));
        // A non-daemon thread keeps the JVM alive until the installation finishes.
        thread.setDaemon(false);
        thread.start();
        return;
    }

    /**
     * get register path of software
     * @param response
     * @param software
     * @return
     */
    private boolean getSoftwareRegisterPath(final Response response,
            final SoftwarePackageInfo software) {
        // describeSoftware is called here a second time, after verifySoftware's existence check,
        // to read the registered package path.
        SoftwareInfo swInfo;
        try {
            swInfo = getDataProvider().describeSoftware(software.getSoftwareID());

        } catch (InstallException isex) {
            LOGGER.error("Failed to upload software package.", isex);
            CommonUtil.setErrcode(response, 403004);
            return false;
        }
        // A lookup that returns null without throwing still reaches this check, and the request
        // then fails with 401005.
        if (null == swInfo) {
            LOGGER.error("Software package isn't exist.({})", software.getSoftwareID());
            CommonUtil.setErrcode(response, 401005);
            return false;
        }

        software.setPath(swInfo.getPath());
        return true;
    }

    /**
     * Writes UPLOADING, uploads through the adapter, then writes UPLOADSUCCESS. It returns the
     * adapter's path, or null when either status write fails; the task caller ignores the return
     * value.
     */
    private String uploadSoftwarePackage(final Response response, final NodeInfo node,
            final SoftwarePackageInfo software, final String destPath)
            throws InstallException {

        // update software status
        if (!updateSoftwareStatus(response, node, software, SoftwareStatus.UPLOADING)) {
            LOGGER.error("Failed to updateSoftwareStatus.");
            // Replaces the code that updateSoftwareStatus wrote with 402007.
            CommonUtil.setErrcode(response, 402007);
            return null;
        }
        LOGGER.info("Node id={}, ip={}, type={}", node.getNodeID(), node.getNodeIP(), node.getNodeOSType());
        LOGGER.info("Software id={}, path={}", software.getSoftwareID(), software.getPath());
        LOGGER.info("Dest path={}", destPath);

        // Adapter exceptions are not caught here; they reach the task's catch blocks, which mark
        // UPLOADFAILED.
        final IUploadResourceAdapter adapter = getApdaterFactory().createUploadObj();

        final String uploadPath = adapter.uploadResource(node, software, destPath);

        // update software status
        if (!updateSoftwareStatus(response, node, software, SoftwareStatus.UPLOADSUCCESS)) {
            // Here the code set by updateSoftwareStatus stays in the response, even though the
            // upload itself completed.
            return null;
        }

        return uploadPath;
    }

    private boolean verifyUploadDestPath(final Response response, final String destPath) {
        if (StringUtil.isNullOrEmpty(destPath)) {
            LOGGER.info("DestPath is null or empty.");
            CommonUtil.setErrcode(response, 401012);
            return false;
        }

        // The 4096 limit is checked on the trimmed path, while the log prints the untrimmed
        // length.
        if (destPath.trim().length() > 4096) {
            LOGGER.info("length of DestPath({}) > {}.",
                    String.valueOf(destPath.length()), String.valueOf(4096));
            CommonUtil.setErrcode(response, 401013);
            return false;
        }

        return true;
    }

    /**
     *
     * Verify parameters of node.
     *
     * @param response
     * @param nodeID
     * @param nodeIP
     * @param eOsType
     * @return
     */
    private boolean verifyNode(final Response response, final String nodeID, final String nodeIP, final OsType eOsType) {
        if (StringUtil.isNullOrEmpty(nodeID)) {
            LOGGER.info("NodeID is null or empty.");
            CommonUtil.setErrcode(response, 401008);
            return false;
        }

        if (StringUtil.isNullOrEmpty(nodeIP)) {
            LOGGER.info("NodeIP is null or empty.");
            CommonUtil.setErrcode(response, 401009);
            return false;
        }

        if (!StringUtil.isValidIPV4(nodeIP.trim())) {
            LOGGER.info("NodeIP({}) is invalid.", nodeIP);
            CommonUtil.setErrcode(response, 401010);
            return false;
        }

        if (null == eOsType)
        {
            LOGGER.error("Null OsType.");
            CommonUtil.setErrcode(response, 401022);
            return false;
        }
        return true;
    }

    /**
     *
     * Verify parameters of software.
     *
     * @param response
     * @param softwareID
     * @return
     */
    private boolean verifySoftware(final Response response, final String softwareID) {
        // The ID is trimmed before the lookup, so surrounding spaces do not cause 401005.
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.info("SoftwareID is null or empty.");
            CommonUtil.setErrcode(response, 401004);
            return false;
        }

        if (!isSoftwareExists(softwareID.trim())) {
            LOGGER.info("SOFTWAREID_NOT_EXIST({}).", softwareID);
            CommonUtil.setErrcode(response, 401005);
            return false;
        }

        return true;
    }

    /**
     * check software package is exist or not
     *
     * @param softwareID
     * @return
     */
    private boolean isSoftwareExists(final String softwareID) {
        // Existence means only that describeSoftware did not throw; a null result still counts as
        // existing here and is rejected later by getSoftwareRegisterPath.
        final IDataProvider dataProvider = getDataProvider();
        try {
            dataProvider.describeSoftware(softwareID);
        } catch (InstallException isex) {
            LOGGER.warn("failed to describeSoftware.", isex);
            return false;
        }
        return true;
    }

    /**
     * on timeout
     */
    private void doTimeout(final Response response, final NodeInfo node,
            final SoftwarePackageInfo software, SoftwareStatus status) {

        // The response code is set to 402001 whether or not the status write succeeded, replacing
        // any code that write produced.
        updateSoftwareStatus(response, node, software, status);
        CommonUtil.setErrcode(response, 402001);
        // Other callbacks also call unLock for the same node, and releasing an ID that is already
        // free does nothing.
        unLock(node);
    }

    /**
     * update sotware status
     *
     * @param response
     * @param status
     */
    private boolean updateSoftwareStatus(final Response response, final NodeInfo node,
            final SoftwarePackageInfo software, final SoftwareStatus status) {
        // With a non-null response, a failure writes an error code (the InstallException's code,
        // or 400000 for anything else) and returns false. With a null response, failures are only
        // logged and the method still returns true.
        LOGGER.info("Update:NodeID={},SoftwareID={},Status={}", node.getNodeID(), software.getSoftwareID(),
                status);
        try {
            getDataProvider().updateSoftwareStatus(node,
                    software.getSoftwareID(), status);

        } catch (InstallException isex) {
            LOGGER.error("node:({}), software:({}), status={}", node, software, status);
            LOGGER.error("updateSoftwareStatus failed", isex);
            if(null != response)
            {
                CommonUtil.setErrcode(response, isex.getErrorCode());
                return false;
            }
        } catch (Exception ex) {
            LOGGER.error("node:({}), software:({}), status={}", node, software, status);
            LOGGER.error("internal error.", ex);
            if(null != response)
            {
                CommonUtil.setErrcode(response, 400000);
                return false;
            }
        }

        return true;
    }

    /**
     * try get node lock
     *
     * @param node
     * @return
     */
    private boolean tryLock(NodeInfo node) {
        // The check and the add happen under one monitor, so two concurrent requests for the same
        // node ID cannot both succeed.
        final String nodeId = node.getNodeID();
        synchronized (NODE_LOCK) {
            if (NODE_LOCK.contains(nodeId)) {
                return false;
            }
            LOGGER.info("Locking {}", nodeId);
            NODE_LOCK.add(nodeId);
            return true;
        }
    }

    /**
     * unlock node lock
     *
     * @param node
     */
    private void unLock(NodeInfo node) {
        // Releasing an ID that is not held does nothing, so a release from a timeout followed by
        // one from a finally block is harmless.
        final String nodeId = node.getNodeID();
        synchronized (NODE_LOCK) {
            if (NODE_LOCK.contains(nodeId)) {
                NODE_LOCK.remove(nodeId);
                LOGGER.info("unlock {}", nodeId);
            }
        }
    }

    /**
     * init, will clean invalid data and submit task for clean temp files.
     */
    public static void init() {
        // Clearing invalid data holds the NODE_LOCK monitor so it cannot overlap a claim or
        // release; a failure is only logged and startup continues.
        synchronized (NODE_LOCK) {
            try {
                final IDataProvider dataProvider = getDataProvider();
                dataProvider.cleanInvalidData();

            } catch (Exception ex) {
                LOGGER.error("cleanInvalidData failed.", ex);
            }
        }
        // submit schedule task
        new InstallScheduledTaskExecutor().schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (NODE_LOCK) {
                        cleanOldPPFile();
                        cleanOldTempFile();

                    }
                } catch (Exception ex) {
                    LOGGER.error("cleanOldFile failed.", ex);
                }
            }
        }, TimeUnit.MINUTES.toMillis(1L));
    }

    /**
     * clean tmp file
     */
    private static void cleanOldTempFile() {

        // The directory comes from the file.upload.tmp.dir application property; if it is missing
        // or is a plain file, the method logs a warning and removes nothing.
        File file = new File(AppProperties
                .get("file.upload.tmp.dir"));
        LOGGER.info("cleanOldTempFile: path to clean={}", AppProperties
                .get("file.upload.tmp.dir"));

        if (!file.exists() || file.isFile()) {
            try {
                LOGGER.warn("cleanOldTempFile： dir {} not exits or is a file.",
                        file.getCanonicalPath());
            } catch (IOException e) {
                LOGGER.error("IOException is e", e);
            }
            return;
        }
        // Only direct entries are examined. A subdirectory is judged by the newest modification
        // time among its own direct children, and a plain file by its own time.
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File f : files) {
            try {
                LOGGER.info("cleanOldTempFile: path={}", f.getCanonicalPath());
            } catch (IOException e) {
                LOGGER.error("IOException is e", e);
            }

            if (f.exists()) {
                if (f.isDirectory()) {
                    File[] tmpFiles = f.listFiles();
                    // Empty subdirectories are skipped and never deleted by this method.
                    if (tmpFiles == null || tmpFiles.length==0) {
                        continue;
                    }
                    // Starting at 0 means that any child's modification time replaces it.
                    long tmpFileslatestUpdateTime = 0;
                    for (File tmpFile : tmpFiles) {
                        LOGGER.info("cleanOldTempFile: tempFile={}, lastModified={}, currentTime={}", tmpFile.getAbsoluteFile(),
                                tmpFile.lastModified(), System.currentTimeMillis());

                        tmpFileslatestUpdateTime = (tmpFile.lastModified()>tmpFileslatestUpdateTime) ? tmpFile.lastModified() : tmpFileslatestUpdateTime;
                    }
                    try {
                        // Math.abs means timestamps far in the future also count as old. For
                        // example, with a 30-minute threshold, a directory whose newest child is
                        // 45 minutes old gives 2,700,000 ms, which exceeds 1,800,000 ms, so the
                        // whole directory is deleted.
                        if(Math.abs(System.currentTimeMillis() - tmpFileslatestUpdateTime)
                                > TimeUnit.MINUTES.toMillis(AppConfigUtil.getCleanTempFileTime()))
                        {
                            // deleteQuietly removes the directory tree and does not throw if
                            // deletion fails.
                            FileUtils.deleteQuietly(f);
                            LOGGER.info("cleanOldTempFile： {} deleted.", f.getAbsoluteFile());
                        }
                    } catch (Exception ex) {
                        LOGGER.error("cleanOldTempFile： delete file failed.", ex);
                    }
                }
                else
                {
                    try {
                        // Loose files use the same threshold and Math.abs comparison, applied to
                        // the file's own modification time.
                        if(Math.abs(System.currentTimeMillis() - f.lastModified())
                                > TimeUnit.MINUTES.toMillis(AppConfigUtil.getCleanTempFileTime()))
                        {
                            FileUtils.deleteQuietly(f);
                            LOGGER.info("{} deleted.", f.getAbsoluteFile());
                        }
                    } catch (Exception ex) {
                        LOGGER.error("delete file failed.", ex);
                    }
                }
            }
        }
    }

    /**
     * clean .pp file
     */
    private static void cleanOldPPFile() {
        // Getting .pp file
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Lowercasing makes the suffix test case-insensitive, so "Site.PP" matches.
                name = name.toLowerCase();
                LOGGER.debug("name={}", name);
                return name.endsWith(".pp");
            }
        };

        List<String> filesToDelete = new ArrayList<String>();
        // Only the configured puppet configuration directory is scanned, without descending into
        // subdirectories.
        File file = new File(AppConfigUtil
                .getPuppetConfigFilePaht());

        if (!file.exists() || file.isFile()) {
            try {
                LOGGER.warn("dir {} not exits or is a file.",
                        file.getCanonicalPath());
            } catch (IOException e) {
                LOGGER.error("IOException is e", e);
            }
            return;
        }

        File[] files = file.listFiles(filter);
        if (files == null || files.length == 0) {
            return;
        }
        for (File f : files) {
            // Directories whose names end in .pp are skipped; only regular files are deleted.
            if (f.exists() && f.isFile()) {
                try {
                    // The age threshold is the configured puppet file clean time in minutes,
                    // compared the same way as in cleanOldTempFile.
                    if (Math.abs(System.currentTimeMillis() - f.lastModified())
                            > TimeUnit.MINUTES.toMillis(AppConfigUtil.getCleanPuppetFileTime())
                            ) {
                        // File.delete reports failure by returning false, so a file that cannot be
                        // deleted is silently left for the next run.
                        if (f.delete()) {
                            LOGGER.debug("{} deleted.", f.getAbsoluteFile());
                        }
                    }

                } catch (Exception ex) {
                    LOGGER.error("delete file failed.", ex);
                }
            }
        }
    }

}
