package com.misator.ame.common.util;

import com.misator.ame.common.exception.InstallException;
import com.misator.extern.irm.rpool.pvm.model.request.PVMConnectIPPortReq;
import com.misator.extern.irm.rpool.pvm.model.response.PVMConnectIPPortResp;
import com.misator.extern.irm.rpool.pvm.service.NetworkServicePVMDriver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * ping client ip
 *
 */
public final class SocketHelper {

    private static final AppLogger LOGGER = AppLogger.getInstance(SocketHelper.class);

    private SocketHelper() {

    }

    /**
     * <p>
     * judge whether ping success
     * </p>
     *
     * @param ip ip
     * @param port port
     * @param timeOut timeOut
     * @param vmInstanceId vmInstanceId
     * @return true if succeed to connect
     */
    public static boolean connect(String ip, int port, int timeOut, String vmInstanceId) {
        LOGGER.debug("Start to ping ip {}, port {}, timeOut {}, vmInstanceId={}",
                new Object[]{ip, port, timeOut, vmInstanceId});
        // The counter rises by 10000 here and by 10000 in the body, so it gains 20000 per 10 s
        // sleep. Example: timeOut 60000 tries at 0, 20000, 40000 and 60000, which is four tries
        // and four sleeps. A negative timeOut makes no attempt at all.
        for (int timeCost = 0; timeCost <= timeOut; timeCost += 10000) {
            LOGGER.debug("Elapse ping-time {} millisecond.", timeCost);

            if (tryConnect(ip, port, vmInstanceId)) {
                return true;
            }

            timeCost += 10000;
            // A timeOut of 0 means one attempt and no wait.
            if (timeOut <= 0) {
                break;
            }

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                LOGGER.error("InterruptedException occured when ping ip " + ip + ",port " + port, e);
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * <p>
     * whether can ping via pvm
     * </p>
     *
     * @param ip ip
     * @param port port
     * @param vmInstanceId vmInstanceId
     * @return true for pvm can ping ip:port , otherwise false
     */
    private static boolean tryConnectByPVM(String ip, int port, String vmInstanceId) {
        LOGGER.debug("tryConnectByPVM: ip={}, port={}, vmInstanceId={}",
                new Object[]{ip, port, vmInstanceId});
        // Every failure in this chain, including lookup errors, gives false, so connect() retries
        // it like a refused connection.
        try {
            // get gmn float ip
            String gmIp = CommonUtil.getGmnFloatIp();
            // get pvm ip
            String pvmIp = InstallingHelper.getPVMIp(vmInstanceId);
            // drive the pvm to connect
            NetworkServicePVMDriver pvmDriverService = (NetworkServicePVMDriver) ServiceProxyFactory
                    .lookup(NetworkServicePVMDriver.class);
            // The request carries the target plus the GM float IP and the PVM IP the check runs
            // through.
            PVMConnectIPPortReq connReq = new PVMConnectIPPortReq(ip, port, gmIp, pvmIp);
            // connect result
            PVMConnectIPPortResp connResp = pvmDriverService.pvmConnectIPPort(connReq);
            if (connResp.isConnect()) {
                LOGGER.debug("tryConnectByPVM: connect result={}", connResp.isConnect());
                return true;
            } else {
                LOGGER.debug("tryConnectByPVM: connect result={}", connResp.isConnect());
                return false;
            }
        } catch (InstallException e) {
            LOGGER.error("tryConnectByPVM: ip={}, port={}, vmInstanceId={}",
                    new Object[]{ip, port, vmInstanceId});
            LOGGER.error("tryConnectByPVM: connected error. InstallException e", e);
            return false;
        } catch (Exception e) {
            LOGGER.error("tryConnectByPVM: ip={}, port={}, vmInstanceId={}",
                    new Object[]{ip, port, vmInstanceId});
            LOGGER.error("tryConnectByPVM: connected error. Exception e", e);
            return false;
        }
    }

    /**
     * Try to ping specified socket.
     *
     * @param ip ip
     * @param port port
     * @return <b>true</b> in case of success
     */
    private static boolean tryConnectByDefault(String ip, int port) {
        Socket server = null;
        try {
            server = new Socket();
            server.connect(new InetSocketAddress(ip, port), 10000);
        } catch (UnknownHostException e) {
            LOGGER.error("UnknownHostException occured when ping " + ip + ":" + port, e);
            return false;
        } catch (IOException e) {
            LOGGER.error("IOException occured when ping " + ip + ":" + port, e);
            return false;
        } catch (Exception e) {
            LOGGER.error("Exception occured when ping " + ip + ":" + port, e);
            return false;
        } finally {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException e) {
                    LOGGER.error("Close socket failed!", e);
                }
            }
        }
        return true;
    }

    /**
     * <p>
     * Connect via the pvm
     * </p>
     *
     * @param ip ip
     * @param port port
     * @param vmInstanceId vmInstanceId
     * @return true for can ping ip:port , otherwise false
     */
    public static boolean tryConnect(String ip, int port, String vmInstanceId) {
        // The check always runs from the PVM in the VM's VPC, not from this host.
        LOGGER.debug("tryConnect: by PVM");
        return tryConnectByPVM(ip, port, vmInstanceId);
    }
}
