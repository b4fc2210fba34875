/*
 * Probes and runs shell commands on a virtual machine through the software inner service.
 * tryToRunTestCommands validates its inputs, waits for the VM's puppet port to accept a socket
 * connection, and then runs an OS-specific echo command as a reachability test. Each batch method
 * builds one RunExecData per non-empty command and hands it to runCommandOnVm. runCommandOnVm
 * fetches the configured command timeout and delegates execution, and a StackException from any
 * command stops the batch. The only shared state is the static OS-to-probe-command table, filled
 * once at class load.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.SocketHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.software.business.model.RunExecData;
import com.misator.ame.software.itfc.ISoftwareInnerService;
import com.misator.ame.vmadapter.itfc.model.VmResAttributeBean;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
* 描    述: 业务逻辑处理类
* 功能说明: 命令管理器
 */
public class VmCommandManager {
    private static final AppLogger LOGGER = AppLogger.getInstance(VmCommandManager.class);
    /**
     * Maps each supported OS to its probe command. Only Linux and Windows are present, so any
     * other OsType makes tryToRunTestCommands fail after the socket check, before any command is
     * sent.
     */
    private static final Map<OsType, String> CMD_MAP = new HashMap<OsType, String>();
    static {
        CMD_MAP.put(OsType.Linux, "echo ok");
        CMD_MAP.put(OsType.Windows, "cmd /C echo ok");
    }

    /**
     * 在虚拟机中执行命令前try command探测是否能连通
     * @param vmIP 虚拟机IP
     * @param vmNodeID 虚拟机NodeID（若是yum源需要传该值，即Puppet_Node_Name）
     * @param osType 系统类型
     * @param needWait 是否需要一直等待到vm的IP连通
     * @param vmInstanceId 虚拟机资源ID
     * @throws StackException 若异常则抛出该异常
     */
    public static void tryToRunTestCommands(String vmIP, String vmNodeID, OsType osType, 
            boolean needWait, String vmInstanceId) throws StackException {
        LOGGER.debug("Start tryToRunTestCommands, vmIP={}, vmNodeID={}, OsType={}, phyID={}",
                new Object[]{vmIP, vmNodeID, osType});
        // vmInstanceId is not validated here; it is only passed on to the socket check and to the
        // RunExecData.
        if (StringUtils.isEmpty(vmIP) || StringUtils.isEmpty(vmNodeID) || osType == null) {
            LOGGER.error("[AME]tryToRunTestCommands: input params is null or empty.");
            throw new StackException(5100003);
        }
        // Fallback values are used when a property cannot be read. Each lookup is caught
        // separately, so one bad entry does not discard the other.
        int port = 12345;
        int waitIpTimeout = 1800000;
        try {
        	port = AppProperties.getAsInt("puppet_port");
        } catch (Exception e) {
        	LOGGER.error("Get puppet_port from application.properties failed!");
        }
        try {
        	waitIpTimeout = AppProperties.getAsInt("wait_for_ip_timeout");
        } catch (Exception e) {
        	LOGGER.error("Get wait_for_ip_timeout from application.properties failed!");
        }
        // When waiting is not requested, SocketHelper.connect receives 0 as its wait value instead
        // of the configured timeout.
        if (!needWait) {
        	waitIpTimeout = 0;
        }
        // The socket check must succeed before any command is sent. A false result aborts with
        // StackException 5102748, and nothing is run on the VM.
        if (!SocketHelper.connect(vmIP, port, waitIpTimeout, vmInstanceId)) {
        	LOGGER.error("connect vm timeout");
        	throw new StackException(5102748);
        }
        // For example, OsType.Windows selects "cmd /C echo ok", while a type absent from CMD_MAP
        // gives null and is rejected below.
        String cmd = CMD_MAP.get(osType);
        if (StringUtils.isEmpty(cmd)) {
            LOGGER.error("[AME]tryToRunTestCommands error, command is null or empty.");
            throw new StackException(5100003);
        }
        //run try command
        LOGGER.debug("need to wait and retry run try command({}) on vmIP({}), vmNodeID({}), osType({})",
                new Object[]{cmd, vmIP, vmNodeID, osType});
        try {
            // The probe is built like every other command in this class, with a null fourth
            // RunExecData argument, so it goes through the same execution path as real commands.
            runCommandOnVm(new RunExecData(vmNodeID, vmIP, osType, null, cmd, vmInstanceId));
            LOGGER.debug("run try command({}) successfully!", cmd);
        } catch (StackException se) {
            LOGGER.error("run try command({}) on vmIP({}), vmNodeID({}), osType({}) failed",
                    new Object[]{cmd, vmIP, vmNodeID, osType});
            LOGGER.error("run try command failed", se);
            throw se;
        }
    }

    /**
     * 在新建的虚拟机中运行命令
     * 
     * @param data 命令执行数据
     * @throws StackException
     *             异常
     */
    public static void runCommandOnVm(RunExecData data) throws StackException {
        LOGGER.debug("Start runCommandOnVm, data={}", data);
        if (data == null) {
            LOGGER.error("runCommandOnVm error, data is null");
            throw new StackException(5100003);
        }

        // A fresh response object is handed to the service. This method neither reads it
        // afterwards nor returns anything.
        RunexecResponse res = new RunexecResponse();
        // The timeout is looked up from the software service on each call and passed straight to
        // runCommandThread together with the data.
        int timout = InternalServiceFactory.newService(ISoftwareInnerService.class).getRunCmdTimeout();
        InternalServiceFactory.newService(ISoftwareInnerService.class).runCommandThread(data, res, null, timout);
        LOGGER.debug("End runCommandOnVm");
    }
    
    /**
     * 批量执行命令行
     * @param listCommands 命令列表
     * @param vmIP 虚拟机ip
     * @param vmNodeID 虚拟机NodeID（若是yum源需要传该值，即Puppet_Node_Name）
     * @param osType 系统类型
     * @param vmInstanceId 虚拟机资源ID
     * @throws StackException 异常
     */
    public static void runCommandsOnVm(List<String> listCommands, 
            String vmIP, String vmNodeID, OsType osType, String vmInstanceId) throws StackException {
        LOGGER.debug("Start runCommandsOnVm");
        // A null or empty list is treated as nothing to do rather than as an error.
        if (null == listCommands || listCommands.isEmpty()) {
            return ;
        }
        RunExecData data = null;
        // Commands run one after another in list order, and blank entries are skipped. A
        // StackException from any command propagates, and the later commands are not run.
        for (String cmd : listCommands) {
            if (StringHelper.isNullOrEmpty(cmd)) {
                LOGGER.error("cmd:{} is empty, so no need to run cmd, data:{}", new Object[]{cmd, data});
                continue;
            }
            runCommandOnVm(new RunExecData(vmNodeID, vmIP, osType, null, cmd, vmInstanceId));   
        }
        LOGGER.debug("End runCommandsOnVm");
    }
    
    /**
     * 批量执行命令行
     * @param vmResourceBean 包含命令行的VmResourceBean
     * @param vmIP 虚拟机IP
     * @param vmNodeID 虚拟机NodeID（若是yum源需要传该值，即Puppet_Node_Name）
     * @param osType 系统类型
     * @param vmInstanceId 虚拟机资源ID
     * @throws StackException 异常
     */
    public static void runCommandsOnVm(VmResourceBean vmResourceBean, 
            String vmIP, String vmNodeID, OsType osType, String vmInstanceId) throws StackException {
        LOGGER.debug("Start runCommandsOnVm");
        // A null bean means there are no commands. It is logged at info level and the method
        // returns normally.
        if (null == vmResourceBean) {
            LOGGER.info("cmd is empty, so doesn't need run cmd on vmIP({}), vmNodeID({})",
                    new Object[]{vmIP, vmNodeID});
            return ;
        }
        List<VmResAttributeBean> list = vmResourceBean.getMulRes();
        Map<String, String> mapAttr = null;
        String cmd = null;
        RunExecData data = null;
        // Each attribute bean carries one command under the "cmd" key of its attribute map, which
        // is the layout VmInfoManager.getSoftwareCommandInfo builds. Null beans, null maps and
        // empty commands are skipped.
        for (VmResAttributeBean vmResAttributeBean : list) {
            if (null == vmResAttributeBean) {
                LOGGER.warn("vmResAttributeBean is null in runCommandsOnVm, data:{}.", data);
                continue;
            }
            mapAttr = vmResAttributeBean.getMapAttr();
            if (null == mapAttr) {
                LOGGER.warn("vmResAttributeBean.getMapAttr is null in runCommandsOnVm, " +
                        "vmIP({}), vmNodeID({}).", new Object[]{vmIP, vmNodeID});
                continue;
            }
            cmd = mapAttr.get("cmd");
            if (StringUtils.isEmpty(cmd)) {
                LOGGER.error("cmd:{} is empty, so no need to run cmd, data:{}", new Object[]{cmd, data});
                continue;
            }
            // As in the list overload, the first failing command ends the loop with its exception.
            runCommandOnVm(new RunExecData(vmNodeID, vmIP, osType, null, cmd, vmInstanceId));   
        }
        LOGGER.debug("End runCommandsOnVm");
    }
}
