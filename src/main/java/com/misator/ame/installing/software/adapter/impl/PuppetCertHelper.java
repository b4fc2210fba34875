/*
 * Checks that a target node can be reached through the Puppet channel before a manifest is pushed
 * to it. exec validates the node, then waits for the GM client port to answer. After that it runs
 * rounds that probe the Puppet client port and, while the port stays closed, ask the PVM driver to
 * authenticate the node. Both the probe and the authentication go through NetworkServicePVMDriver,
 * addressed with the GM float IP and with the PVM IP looked up from the node's VM instance ID. The
 * class holds no state. A failed probe comes back as false so the loops retry, while a refused
 * authentication or a driver error ends exec with an InstallException.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.common.util.CommonUtil;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.InstallingHelper;
import com.misator.ame.installing.common.AppConfigUtil;
import com.misator.ame.installing.common.InstallProcessHelper;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.extern.irm.rpool.pvm.model.request.PVMAuthenticateReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMConnectIPPortReq;
import com.misator.extern.irm.rpool.pvm.model.response.PVMAuthenticateResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMConnectIPPortResp;
import com.misator.extern.irm.rpool.pvm.service.NetworkServicePVMDriver;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import java.io.IOException;
import java.net.Socket;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

public final class PuppetCertHelper {
    private static final AppLogger LOGGER = AppLogger
            .getInstance(PuppetCertHelper.class);
    /**
     * Port probed in the second phase, once per round, until it accepts a connection.
     */
    private static final int PUPPET_CLIENT_PORT = 8139;
    /**
     * Port probed first; the Puppet client port is not tried until this one answers.
     */
    private static final int GM_CLIENT_PORT = 12345;
    private static final int MINUTE = 60000;
    /**
     * Pause in milliseconds after each failed GM port probe: 10 s, so the 15 attempts in exec
     * sleep at most about 150 s.
     */
    private static final int WAIT_INTERVAL_BETWEEN_CONN_GMAGENT = 10000;
    /**
     * Pause in milliseconds after each authentication round: 90 s, so five rounds add up to 450 s
     * of waiting before the last probe.
     */
    private static final int WAIT_INTERVAL_BETWEEN_CONN_PUPPETCLIENT = 90000;
    /**
     * Number of probe-and-authenticate rounds in the second phase.
     */
    private static final int TRY_COUNT = 5;
    private static final String CMD_AUTO_CERT = "ruby %s %s %s";

    private PuppetCertHelper() {

    }

    /**
     * Validates the node (null gives 400002, an empty ID 401008, an empty IP 401009) and then runs
     * two phases. It returns normally only once the Puppet client port has answered; it throws
     * 402013 when the GM port never answers, and 402012 when the client port never does or
     * authentication is refused.
     */
    public static void exec(NodeInfo node) throws InstallException {
        if (null == node) {
            throw new InstallException(400002);
        }
        if (StringUtil.isNullOrEmpty(node.getNodeID())) {
            throw new InstallException(401008);
        }
        if (StringUtil.isNullOrEmpty(node.getNodeIP())) {
            throw new InstallException(401009);
        }

        // 尝试连接agent进程
        boolean isGMOK = false;
        int totalTimes = 15;
        for (int i = 0; i < totalTimes; i++) {
            // The sleep below also follows the fifteenth failure, so a node that never answers
            // costs the full waiting time before the throw.
            if (connectPuppetClient(node.getNodeIP(), GM_CLIENT_PORT,
                    node.getVmInstanceId())) {
                isGMOK = true;
                break;
            }
            try {
                Thread.sleep(WAIT_INTERVAL_BETWEEN_CONN_GMAGENT);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; isGMOK is still false, so exec
                // goes on to throw 402013.
                LOGGER.error("Thread.sleep(MINUTE) failed.", e);
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!isGMOK) {
            LOGGER.error("Node={}, port {} connect failed.", new String[] {node.getNodeIP(),
                    String.valueOf(GM_CLIENT_PORT)});
            throw new InstallException(402013);
        }

        // 执行动态证书
        boolean isGetCA = false;
        int totalTimes1 = TRY_COUNT;
        for (int i = 0; i < totalTimes1; i++) {
            // A port that answers ends the loop at once, so a node whose client is already up is
            // never authenticated.
            if (connectPuppetClient(node.getNodeIP(), PUPPET_CLIENT_PORT,
                    node.getVmInstanceId())) {
                isGetCA = true;
                break;
            }
            // Authentication runs only after a failed probe; a refusal throws 402012 at once
            // instead of using the remaining rounds.
            if (!runAutoCertCommand(node)) {
                throw new InstallException(402012);
            }
            LOGGER.debug("wait {}...", String.valueOf(i));
            try {
                // The sleep gives the client time to come up after authentication. It also runs
                // after the fifth round, before the port is probed a last time.
                Thread.sleep(WAIT_INTERVAL_BETWEEN_CONN_PUPPETCLIENT);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set, which makes the check after the loop skip the last
                // probe and fall through to the 402012 throw.
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!isGetCA && !Thread.currentThread().isInterrupted()) {
            isGetCA = connectPuppetClient(node.getNodeIP(), PUPPET_CLIENT_PORT,
                    node.getVmInstanceId());
        }
        if (!isGetCA) {
            LOGGER.error("Node={}, port {} connect failed.", new String[] {node.getNodeIP(),
                    String.valueOf(PUPPET_CLIENT_PORT)});
            throw new InstallException(402012);
        }
    }

    /**
     * Asks the PVM driver whether nodeip:port can be reached, addressing the request with the GM
     * float IP and the PVM IP found for vmInstanceId, and returns the driver's isConnect answer.
     */
    private static boolean connectPuppetClientByPVM(String nodeip, int port,
            String vmInstanceId) {
        LOGGER.debug(
                "connectPuppetClientByPVM: nodeip={}, port={}, vmInstanceId={}",
                new Object[] {nodeip, port, vmInstanceId});
        try {
            String gmIp = CommonUtil.getGmnFloatIp();
            String pvmIp = InstallingHelper.getPVMIp(vmInstanceId);
            NetworkServicePVMDriver pvmDriverService = ServiceProxyFactory
                    .lookup(NetworkServicePVMDriver.class);
            PVMConnectIPPortReq connReq = new PVMConnectIPPortReq(nodeip, port,
                    gmIp, pvmIp);
            PVMConnectIPPortResp connResp = pvmDriverService
                    .pvmConnectIPPort(connReq);
            if (connResp.isConnect()) {
                LOGGER.debug("connectPuppetClientByPVM: connect result={}",
                        connResp.isConnect());
                return true;
            } else {
                LOGGER.debug("connectPuppetClientByPVM: connect result={}",
                        connResp.isConnect());
                return false;
            }

        } catch (InstallException e) {
            LOGGER.error(
                    "connectPuppetClientByPVM: nodeip={}, port={}, vmInstanceId={}",
                    new Object[] {nodeip, port, vmInstanceId});
            LOGGER.error("connectPuppetClientByPVM: connected error. "
                    + "InstallException e", e);
            return false;
        } catch (ResourceOperationException e) {
            LOGGER.error(
                    "connectPuppetClientByPVM: nodeip={}, port={}, vmInstanceId={}",
                    new Object[] {nodeip, port, vmInstanceId});
            LOGGER.error("connectPuppetClientByPVM: connected error. "
                    + "ResourceOperationException e", e);
            return false;
        }
    }

    private static boolean connectPuppetClientByDefault(String nodeip, int port) {
        Socket sock = null;
        try {
            LOGGER.info("Trying connect to {}:{}.", new String[] {nodeip, String.valueOf(port)});
            sock = new Socket(nodeip, port);
        } catch (Exception ex) {
            LOGGER.warn("connect to {}:{} failed. Cause: {}.",
                    new String[] {nodeip, String.valueOf(port), ex.getMessage()});
            return false;
        } finally {
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e) {
                    // Do nothing.
                }
                LOGGER.info("Connection closed.");
            }
        }

        return true;
    }

    /**
     * Single entry point exec uses for probes; it sends every probe through the PVM driver.
     */
    private static boolean connectPuppetClient(String nodeip, int port,
            String vmInstanceId) {
        LOGGER.debug("connectPuppetClient: by PVM");
        return connectPuppetClientByPVM(nodeip, port, vmInstanceId);
    }

    /**
     * Asks the PVM driver to authenticate the node by ID and IP, with the same GM float IP and PVM
     * IP addressing as the probe. Lookup failures propagate as InstallException, and a false
     * result means the driver refused.
     */
    private static boolean runAutoCertCommandByPVM(NodeInfo node)
            throws InstallException {
        LOGGER.debug("runAutoCertCommandByPVM: node={}", node);
        String gmIp = CommonUtil.getGmnFloatIp();
        String pvmIp = InstallingHelper.getPVMIp(node.getVmInstanceId());
        NetworkServicePVMDriver pvmDriverService = ServiceProxyFactory
                .lookup(NetworkServicePVMDriver.class);
        PVMAuthenticateReq authReq = new PVMAuthenticateReq(node.getNodeID(),
                node.getNodeIP(), gmIp, pvmIp);
        PVMAuthenticateResp authResp = null;
        try {
            authResp = pvmDriverService.pvmAuthenticate(authReq);
        } catch (ResourceOperationException e) {
            LOGGER.error("runAutoCertCommandByPVM: node={}", node);
            LOGGER.error("runAutoCertCommandByPVM: ResourceOperationException e",
                    e);
            int errorCode = ErrorCodeConvert.getCode(
                    "config/pvm_errorcode_map.properties", e.getCode());
            throw new InstallException(errorCode);
        }
        if (authResp.isAuthSucceed()) {
            LOGGER.debug("runAutoCertCommandByPVM: authenticated succeed");
            return true;
        } else {
            LOGGER.debug("runAutoCertCommandByPVM: authenticated failed");
            return false;
        }
    }

    private static boolean runAutoCertCommandByDefault(NodeInfo node)
            throws InstallException {
        String serverrb = AppConfigUtil.getServerRBPath();
        if (StringUtil.isNullOrEmpty(serverrb)) {
            throw new InstallException(400000);
        }

        String command = String.format(CMD_AUTO_CERT, serverrb, node.getNodeIP(),
                node.getNodeID());

        LOGGER.info("exec cmd: " + command);

        try {
            InstallProcessHelper.runCommand(command);
        } catch (IOException e) {
            LOGGER.error(String.format("exec cmd(%s) failed.", command), e);
            return false;
        }

        return true;
    }

    /**
     * Entry point exec calls in each round; it hands the node to the PVM authentication.
     */
    private static boolean runAutoCertCommand(NodeInfo node)
            throws InstallException {
        LOGGER.debug("runAutoCertCommand: by PVM");
        return runAutoCertCommandByPVM(node);
    }

}
