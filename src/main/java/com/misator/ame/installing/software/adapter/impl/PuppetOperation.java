/*
 * Builds Puppet manifest text and runs Puppet pushes on a remote host through the
 * NetworkServicePVMDriver service looked up from ServiceProxyFactory. In execPuppet the flow is as
 * follows. It writes a push script and the manifest to the host with createFile, then runs the
 * script with runCommand, which submits it with pvmRunCmd and polls pvmQueryAsyncTask until the
 * task status is "over". It deletes the manifest with removeFile and repeats while the output
 * shows one of several retry markers, then judges the last output with analysePushCommandResult.
 * The remaining builders return indented resource blocks and path strings for callers to put
 * together into manifests. Every method is static, and the only shared mutable state is the atomic
 * counter that numbers configuration file names.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.common.util.CommonUtil;
import com.misator.ame.common.util.InstallingHelper;
import com.misator.ame.installing.common.AppConfigUtil;
import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.InstallProcessHelper;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.software.common.CommandInfo;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;
import com.misator.extern.irm.rpool.pvm.model.request.PVMCreateFileReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMQueryAsyncTaskReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMRemoveFileReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMRunCmdReq;
import com.misator.extern.irm.rpool.pvm.model.response.PVMCreateFileResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMQueryAsyncTaskResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMRemoveFileResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMRunCmdResp;
import com.misator.extern.irm.rpool.pvm.service.NetworkServicePVMDriver;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * puppet文件与脚本基础操作工具类
 */
public final class PuppetOperation {
    /** Log. */
    private static final AppLogger LOGGER = AppLogger
            .getInstance(PuppetOperation.class);

    /**
     * Poll interval between PVM task status queries; execPuppet also waits twice this, 10 seconds,
     * after writing each manifest before running it.
     */
    private static final int WAIT_TIME_RUNNING = 5000; // in millisecond

    /**
     * Upper bound on push attempts in execPuppet. Each attempt costs at least the 10-second wait
     * plus the command's own polling time, so exhausting all attempts takes at least 72 × 10 = 720
     * seconds.
     */
    private static final int TRY_COUNT = 72;

    /**
     * This marker and the three below are substrings of push output that make execPuppet treat an
     * attempt as inconclusive and try again rather than judge the result.
     */
    private static final String AGENT_NO_RESULT_FILE = "agent: no result file.";

    private static final String COULD_NOT_RETRIEVE_CATALOG = "Could not retrieve catalog";

    private static final String RUNNING = "status: running";

    private static final String ERROR_400_ON_SERVER = "Error 400 on SERVER: Could not find default node";

    private PuppetOperation() {

    }

    /**
     * Process-wide counter, starting at 1, that suffixes configuration file names. getAndIncrement
     * is atomic, so concurrent callers each get a distinct number for as long as the class stays
     * loaded.
     */
    private static final AtomicInteger ID = new AtomicInteger(1);

    /**
     * 创建puppet配置文件路径
     * 
     * @param directory
     *            String puppet配置的路径
     * @param nodeID
     *            String 节点ID
     * @param id
     *            String 任务ID
     * @param operationType
     *            String 动作类型
     * @return puppet配置文件路径
     */
    public static String createConfFilePath(String directory, String nodeID,
            String id, String operationType) {
        // The path joins directory, nodeID and the next counter value. Example on a host whose
        // separator is "/": directory "/etc/puppet/tasks", nodeID "n1" and a counter value of 7
        // give "/etc/puppet/tasks/n1_7.pp", and the next call yields n1_8.
        StringBuilder confPathBuilder = new StringBuilder();
        confPathBuilder.append(directory);
        confPathBuilder.append(File.separator);
        confPathBuilder.append(nodeID);
        confPathBuilder.append("_").append(ID.getAndIncrement());
        confPathBuilder.append(".pp");
        return confPathBuilder.toString();
    }

    /**
     * 用正则表达式拆分字符串
     * 
     * @param strPath
     *            String
     * @param rule
     *            String
     * @return List<String>
     */
    public static List<String> parseString(String strPath, String rule) {
        // The rule is NFKC-normalized before compiling, so compatibility forms such as full-width
        // punctuation in the regex become their plain equivalents.
        rule = Normalizer.normalize(rule, Normalizer.Form.NFKC);
        Pattern pattern = Pattern.compile(rule);
        // Pattern.split keeps leading empty pieces, and the loop below drops every empty one. For
        // example ",a" split by "[,]+" gives ["a"] instead of ["", "a"].
        String[] dirString = pattern.split(strPath);
        List<String> list = new ArrayList<String>();
        for (String str : dirString) {
            if ((null != str) && (!str.isEmpty())) {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * 默认取得的是AME Server的 IP 上执行命令
     * 
     * @param command
     *            String 命令在本地服务器上执行
     * @param timeout
     *            int 执行时间
     * @return StringBuilder 返回执行结果
     */
    private static StringBuilder runCommandByDefault(String command, int timeout) {
        // Runs the command through InstallProcessHelper and returns its output. On any exception
        // it returns the "exceptionRunCommand" marker line followed by the exception message, the
        // same shape runCommandByPVM produces, which analysePushCommandResult treats as failure.
        StringBuilder result = new StringBuilder();
        try {
            InstallProcessHelper.Result cmdResult = InstallProcessHelper
                    .runCommand(command, timeout);
            result.append(cmdResult.getOutput());
        } catch (Exception e) {
            LOGGER.error(e);
            result.append("exceptionRunCommand");
            result.append(System.getProperty("line.separator"));
            result.append(e.getMessage());
            result.append(System.getProperty("line.separator"));
        }
        return result;
    }

    /**
     * 通过PVM接口执行命令
     * 
     * @param command
     * @param timeout
     * @param vmInstanceId
     * @return
     */
    private static StringBuilder runCommandByPVM(String command, int timeout,
            String vmInstanceId) {
        LOGGER.debug(
                "runCommandByPVM: command={} timeout={} vmInstanceId={}",
                command, timeout, vmInstanceId);
        CommonUtil.printConfigPathFiles();
        StringBuilder result = new StringBuilder();
        try {
            // 获取参数
            String gmIp = CommonUtil.getGmnFloatIp();
            // The PVM address is resolved from the VM instance id, and gmIp is sent with it in the
            // run request. An exception from either lookup ends in the catch blocks below and
            // becomes the exception marker text.
            String pvmIp = InstallingHelper.getPVMIp(vmInstanceId);

            // 调用PVM执行命令的外部接口
            NetworkServicePVMDriver pvmDriverService = ServiceProxyFactory
                    .lookup(NetworkServicePVMDriver.class);
            // The command runs asynchronously on the PVM side and only a task id comes back. The
            // timeout is passed as its decimal string form.
            PVMRunCmdReq runCmdReq = new PVMRunCmdReq(command,
                    Integer.toString(timeout), gmIp, pvmIp);
            PVMRunCmdResp runCmdResp = pvmDriverService
                    .pvmRunCmd(runCmdReq);
            String taskId = runCmdResp.getTaskId();

            LOGGER.debug("runCommandByPVM: runCmdResp={}", runCmdResp);

            // 同步阻塞式轮询查询任务处理
            int curTimes = 0;
            int QUERY_TASK_INTERVAL = 5;
            // Polls at most timeout / 5 + 1 times, with a 5-second sleep after each unfinished
            // query. Example: timeout 600 gives 121 queries, about 605 seconds of waiting; timeout
            // 3 gives 1 query. If no query reports "over" within that budget, the loop ends and
            // result stays empty. analysePushCommandResult rejects that empty result, and it
            // matches none of execPuppet's retry markers.
            int MAX_QUERY_TIMES = (timeout / QUERY_TASK_INTERVAL) + 1;
            LOGGER.debug(
                    "runCommandByPVM: start to query task. taskId={}",
                    taskId);
            for (curTimes = 0; curTimes < MAX_QUERY_TIMES; curTimes++) {
                // 一次查询请求
                PVMQueryAsyncTaskReq queryReq = new PVMQueryAsyncTaskReq(
                        taskId, pvmIp);
                PVMQueryAsyncTaskResp queryResp = pvmDriverService
                        .pvmQueryAsyncTask(queryReq);
                String taskStatus = queryResp.getTaskStatus();

                // 判断任务是否完成
                if ("over".equals(taskStatus)) {
                    // 任务完成，返回任务执行结果
                    LOGGER.debug(
                            "runCommandByPVM: task already over, taskId={}, taskResult={}",
                            taskId, queryResp.getTaskResult());
                    // Only a status of exactly "over" ends polling; any other status, including
                    // null, counts as still running. The task result is appended once and is what
                    // callers parse.
                    result.append(queryResp.getTaskResult());

                    break;
                }

                // 任务未完成，休眠
                LOGGER.debug(
                        "runCommandByPVM: task still processing, sleep 10 seconds. taskId={}",
                        taskId);
                // InterruptedException from this sleep is caught by the Exception handler below,
                // so an interrupt ends polling and yields the exception marker text instead of
                // propagating.
                Thread.sleep(WAIT_TIME_RUNNING);
            }
            LOGGER.debug(
                    "runCommandByPVM: end query task. taskId={}",
                    taskId);
        } catch (InstallException e) {
            LOGGER.error("runCommandByPVM: InstallException e", e);
            // Every catch below writes the same "exceptionRunCommand" line plus the message, and
            // analysePushCommandResult looks for that marker to report failure. Exceptions raised
            // inside the try block therefore reach the caller only as this text.
            result.append("exceptionRunCommand");
            result.append(System.getProperty("line.separator"));
            result.append(e.getMessage());
            result.append(System.getProperty("line.separator"));
        } catch (Exception e) {
            LOGGER.error("runCommandByPVM: Exception e", e);
            result.append("exceptionRunCommand");
            result.append(System.getProperty("line.separator"));
            result.append(e.getMessage());
            result.append(System.getProperty("line.separator"));
        } catch (Throwable e) {
            LOGGER.error("runCommandByPVM: e={}", e);
            LOGGER.error("runCommandByPVM: Throwable e", e);
            result.append("exceptionRunCommand");
            result.append(System.getProperty("line.separator"));
            result.append(e.getMessage());
            result.append(System.getProperty("line.separator"));
        }

        LOGGER.debug("runCommandByPVM: result={}", result.toString());

        return result;
    }

    /**
     * 执行命令
     * 
     * @param command
     *            String 命令
     * @param timeout
     *            int
     * @return StringBuilder 执行结果
     */
    public static StringBuilder runCommand(String command, int timeout,
            String vmInstanceId) {
        // 走PVM接口
        LOGGER.debug("runCommand: by PVM");
        // Every command goes through the PVM service; the runCommandByDefault path is not taken
        // here.
        return runCommandByPVM(command, timeout, vmInstanceId);
    }

    /**
     * 解析pushCommand命令结果
     * 
     * @param commandResult
     *            String 命令结果
     * @return boolean 执行结果是否成功
     */
    public static boolean analysePushCommandResult(String commandResult) {
        if (StringUtil.isNullOrEmpty(commandResult)) {
            LOGGER.info("commandResult is null.");
            return false;
        }

        // Error markers are checked before the success marker, so output that contains both
        // "status: success" and "level: !ruby/sym err" still counts as failure.
        if (commandResult.contains("level: !ruby/sym err")
                || commandResult.contains("exceptionRunCommand")) {
            return false;
        }

        // Anything without the success marker fails. This includes an empty result from a poll
        // that ran out of queries and output still showing "status: running".
        if (commandResult.contains("status: success")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 执行指定的puppet脚本
     * 
     * @param configFilePath
     *            String 配置文件路径
     * @param puppetFilePath
     *            String puppet脚本文件路径
     * @param content
     *            String puppet脚本内容
     * @param node
     *            NodeInfo
     * @return 执行成功或失败
     */
    public static boolean execPuppet(String configFilePath,
            String puppetFilePath, String content, NodeInfo node) {
        // The timeout comes from AppConfigUtil.getPuppetTaskTimeout() and is handed to every
        // runCommand call made by the overload below.
        int timeout = AppConfigUtil.getPuppetTaskTimeout();
        return execPuppet(configFilePath, puppetFilePath, content, node,
                timeout);
    }

    /**
     * 创建puppet配置文件，先写临时文件再重命名为目标文件
     * 
     * @param puppetFilePath
     *            String 配置文件路径
     * @param fileContent
     *            String 配置文件内容
     * @return 创建成功或失败
     */
    private static boolean createPupetConfigFile(String puppetFilePath,
            String fileContent) {

        // Writes the content to a sibling file named with a "_temp" suffix and then renames it
        // onto the target, so the target is not written in place. An existing target is deleted
        // first, since File.renameTo may fail when the destination exists; if that delete fails,
        // the method returns false.
        String tmpFilepath = puppetFilePath + "_temp";
        boolean result = false;

        if (FileOperation.createFile(tmpFilepath, fileContent)) {

            File dest = new File(puppetFilePath);

            // 如果目标文件存在， 先删除，再执行修改文件默认名
            if (dest.exists()) {
                if (!dest.delete()) {
                    return false;
                }
            }

            File file = new File(tmpFilepath);

            // On a failed rename the temporary file is removed; a failed removal is only logged,
            // and the result stays false.
            result = file.renameTo(dest);
            if (!result) {
                if (!file.delete()) {
                    LOGGER.warn("delete file failed");
                }
            }
        }
        LOGGER.debug("create file {}={}", new String[] { puppetFilePath,
                String.valueOf(result) });
        return result;
    }

    /**
     * 创建文件
     * 
     * @param filePath
     * @param content
     * @param vmInstanceId
     * @return
     */
    public static boolean createFile(String filePath, String content,
            String vmInstanceId) {
        LOGGER.debug("createFile: filePath={}, vmInstanceId={}", filePath,
                vmInstanceId);

        // 参数校验
        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(content)
                || StringUtils.isEmpty(vmInstanceId)) {
            LOGGER.error(
                    "createFile: input params invalid. filePath={}, vmInstanceId={}",
                    filePath, vmInstanceId);
            // Empty content is rejected as well as empty paths and ids, so this method cannot
            // create an empty file; StringUtils.isEmpty treats null and "" alike.
            return false;
        }

        // 走PVM接口
        boolean result = false;
        // createFileOnPVM repeats the same checks, so both layers reject the same inputs.
        result = createFileOnPVM(filePath, content, vmInstanceId);

        return result;
    }

    /**
     * 在PVM宿主机上创建文件
     * 
     * @param puppetFilePath
     * @param fileContent
     * @param vmInstanceId
     * @return
     */
    private static boolean createFileOnPVM(String puppetFilePath,
            String fileContent, String vmInstanceId) {
        LOGGER.debug(
                "createFileOnPVM: puppetFilePath={}, vmInstanceId={}",
                puppetFilePath, vmInstanceId);

        // 参数校验
        if (StringUtils.isEmpty(puppetFilePath)
                || StringUtils.isEmpty(fileContent)
                || StringUtils.isEmpty(vmInstanceId)) {
            LOGGER.error("removeFileOnPVM: puppetFilePath or fileContent or vmInstanceId empty");
            return false;
        }

        // The file is written at the PVM address resolved from the VM instance id through
        // InstallingHelper.getPVMIp, not on the local file system.
        try {
            // 获取参数
            String pvmIp = InstallingHelper.getPVMIp(vmInstanceId);

            // 调用PVM创建文件的外部接口
            NetworkServicePVMDriver pvmDriverService = ServiceProxyFactory
                    .lookup(NetworkServicePVMDriver.class);
            PVMCreateFileReq createReq = new PVMCreateFileReq(puppetFilePath,
                    fileContent, pvmIp);
            PVMCreateFileResp createResp = pvmDriverService
                    .pvmCreateFile(createReq);
            // Success is whatever the driver response reports. Any Exception is logged and turned
            // into false, so callers get a boolean rather than an exception.
            return createResp.isSuccess();
        } catch (InstallException e) {
            LOGGER.error("createPuppetConfigFileOnPVM: InstallException e", e);
        } catch (Exception e) {
            LOGGER.error("createPuppetConfigFileOnPVM: Exception e", e);
        }
        return false;
    }

    /**
     * 删除文件
     * 
     * @param filePath
     * @param vmInstanceId
     * @return
     */
    public static boolean removeFile(String filePath, String vmInstanceId) {
        LOGGER.debug("removeFile: filePath={}, vmInstanceId={}", filePath,
                vmInstanceId);

        // 参数校验
        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(vmInstanceId)) {
            LOGGER.error("removeFile: input params invalid. filePath={}, vmInstanceId={}",
                    filePath, vmInstanceId);
            return false;
        }

        // 走PVM接口
        boolean result = false;
        // Same validation as createFile except for content; the removal itself is done by the PVM
        // driver.
        result = removeFileOnPVM(filePath, vmInstanceId);

        return result;
    }

    /**
     * 在PVM服务器上删除文件
     * 
     * @param puppetFilePath
     * @param vmInstanceId
     * @return
     */
    private static boolean removeFileOnPVM(String puppetFilePath,
            String vmInstanceId) {
        LOGGER.debug(
                "removeFileOnPVM: puppetFilePath={}, vmInstanceId={}",
                puppetFilePath, vmInstanceId);

        // 参数校验
        if (StringUtils.isEmpty(puppetFilePath)
                || StringUtils.isEmpty(vmInstanceId)) {
            LOGGER.error("removeFileOnPVM: puppetFilePath or vmInstanceId empty");
            return false;
        }

        try {
            // 获取参数
            String pvmIp = InstallingHelper.getPVMIp(vmInstanceId);

            // 调用PVM外部接口
            NetworkServicePVMDriver pvmDriverService = ServiceProxyFactory
                    .lookup(NetworkServicePVMDriver.class);
            PVMRemoveFileReq removeReq = new PVMRemoveFileReq(puppetFilePath,
                    pvmIp);
            PVMRemoveFileResp removeResp = pvmDriverService
                    .pvmRemoveFile(removeReq);

            // As with file creation, driver failures are logged and reported as false rather than
            // thrown.
            return removeResp.isSuccess();
        } catch (InstallException e) {
            LOGGER.error("removeResp: InstallException e", e);
        } catch (Exception e) {
            LOGGER.error("removeResp: Exception e", e);
        }
        return false;
    }

    /**
     * 执行指定的puppet脚本
     * 
     * @param configFilePath
     *            String 配置文件路径
     * @param puppetFilePath
     *            String puppet脚本文件路径
     * @param content
     *            String puppet脚本内容
     * @param node
     *            NodeInfo
     * @param timeout
     *            int 超时时间
     * @return 执行成功或失败
     */
    public static boolean execPuppet(String configFilePath,
            String puppetFilePath, String content, NodeInfo node, int timeout) {
        LOGGER.info(
                "execPuppet: node={}, configFilePath={}, puppetFilePath={}, timeout={}",
                node, configFilePath, puppetFilePath, timeout);

        // 参数校验
        if (configFilePath == null || puppetFilePath == null || content == null
                || node == null) {
            // Only null is rejected here. An empty puppetFilePath or content passes this check but
            // fails later in createFile, which refuses empty values.
            LOGGER.error("the params is invalid.");
            return false;
        }

        boolean execResult = false;
        // A false result from FileOperation.createDirectory on configFilePath stops the push
        // before any remote work starts.
        if (!FileOperation.createDirectory(configFilePath)) {
            return execResult;
        }

        // The node id is embedded in the remote script path below, so a "/" in it would move the
        // script into another directory. Ids containing "/" are rejected, as is null.
        if (node.getNodeID() == null || node.getNodeID().contains("/")) {
            LOGGER.error("the node id is invalid.");
            return false;
        }

        // The configured command template receives the node IP and then the node id. Each is
        // wrapped by quoteShellArg so that spaces or quotes in them stay within one shell word.
        String pushCommand = String.format(
                AppConfigUtil.getPuppetExecCommand(),
                quoteShellArg(node.getNodeIP()),
                quoteShellArg(node.getNodeID()));
        // 记录执行的指令
        LOGGER.info(pushCommand);

        // 执行指令
        String commandFilePath = String.format("/etc/puppet/manifests/businesses/%spushCommand.sh",
                node.getNodeID());

        // Example: node id "n1" gives "/etc/puppet/manifests/businesses/n1pushCommand.sh", with no
        // separator between the id and the rest of the name.
        LOGGER.info("commandFilePath: {}", commandFilePath);

        // The push command is stored as a script file through the PVM driver and later run with
        // bash, rather than sent as the command text itself. If writing it fails, the method
        // returns false before any manifest is written.
        if (!createFile(commandFilePath, pushCommand, node.getVmInstanceId())) {
            return execResult;
        }

        // The script path is quoted too, since it contains the node id.
        String execFileCommand = "/bin/bash " + quoteShellArg(commandFilePath);

        StringBuilder result = null;
        String msg = null;

        // Each attempt rewrites the manifest, waits, runs the push script and deletes the manifest
        // again. The loop stops at the first output without a retry marker, or after 72 attempts;
        // in the latter case result holds the last attempt's output.
        for (int i = 0; i < TRY_COUNT; i++) {
            // 创建puppet脚本
            LOGGER.debug("create puppet task file: {}", puppetFilePath);

            // The manifest must be written again on every attempt because the previous attempt
            // removed it; a write failure ends the method with false at once.
            if (!createFile(puppetFilePath, content, node.getVmInstanceId())) {
                LOGGER.error(
                        "createPupetConfigFile failed. puppetFilePath={}",
                        puppetFilePath);
                return false;
            }

            // 等待 puppet 的 server 端参数更新
            LOGGER.debug("wait puppet config update...{}", i);
            try {
                // Fixed 10-second pause so the Puppet server side can pick up the new manifest
                // before the push runs; an interrupt is only logged and the attempt continues.
                Thread.sleep(WAIT_TIME_RUNNING * 2);
            } catch (InterruptedException irex) {
                LOGGER.error("sleep error", irex);
            }

            // 执行脚本
            LOGGER.debug("exec puppet task");
            // runCommandByPVM returns a builder, never null, holding either output or the
            // exception marker text, so the toString calls below get a value even after a failure.
            result = runCommand(execFileCommand, timeout, node.getVmInstanceId());

            // 删除脚本
            LOGGER.debug("delete puppet task file: {}", puppetFilePath);

            // A failed removal is only logged, so the attempt's output still decides whether to
            // retry.
            if (!removeFile(puppetFilePath, node.getVmInstanceId())) {
                LOGGER.warn("{} remove failed.", puppetFilePath);
            }

            // 记录执行结果
            LOGGER.info(result);
            msg = result.toString();
            // Retry markers are a still-running status, the server reporting no default node, a
            // catalog fetch failure, a missing agent result file, or a client run that expired.
            // Output with none of them, whether success or hard error, ends the loop and is judged
            // below.
            if (msg.contains(RUNNING)
                    || msg.contains(ERROR_400_ON_SERVER)
                    || msg.contains(COULD_NOT_RETRIEVE_CATALOG)
                    || msg.contains(AGENT_NO_RESULT_FILE)
                    || msg.contains("err: Could not run Puppet configuration client: execution expired")) {
                LOGGER.error("node:{}. retry {}:\n{}", node, i, msg);
            } else {
                break;
            }
        }

        // The push script is removed once after the loop, whatever the outcome; if removal fails,
        // the method still goes on to judge the result.
        LOGGER.debug("delete command exec file: {}", commandFilePath);

        // 删除指令执行文件
        if (!removeFile(commandFilePath, node.getVmInstanceId())) {
            LOGGER.warn("{} removing failed.", commandFilePath);
        }

        // 执行结果分析
        LOGGER.debug("analy result");
        // result is non-null here, since the loop runs at least once and every early exit inside
        // it returns. Only the last attempt's output is analyzed.
        if (analysePushCommandResult(result.toString())) {
            execResult = true;
        } else {
            LOGGER.error("exec puppet task failed. {}\n{}", node, result);
        }
        return execResult;
    }

    /**
     * 将参数用单引号包裹为一个shell参数
     * 
     * @param value
     *            String 参数值
     * @return String 单引号包裹后的参数
     */
    private static String quoteShellArg(String value) {
        // Null becomes an empty quoted argument instead of the text null.
        if (value == null) {
            return "''";
        }
        // Each single quote is replaced by a closing quote, an escaped quote and a reopening
        // quote. Example: it's becomes 'it'\''s', which the shell reads as the single word it's.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * 文件操作表达式拼装
     * 
     * @param pathName
     *            String 完整路径
     * @param ensureValue
     *            String 操作类型
     * @param dependTitle
     *            String 依赖
     * @param registerPath
     *            String 源文件的路径
     * @param softwareID
     *            String 软件ID
     * @param replace
     *            String replace属性值
     * @return String 组装后的内容
     */
    public static String fileCombine(String pathName, String ensureValue,
            String dependTitle, String registerPath, String softwareID,
            String replace) {
        // Produces a Puppet file resource block titled and pathed by pathName, with mode 755, plus
        // optional ensure, require, replace and source lines when those arguments are non-empty.
        // Values are placed between double quotes as given. Example: pathName "/opt/a.sh" and
        // ensure "file", with no other options, give the lines file, {, "/opt/a.sh":, path =>
        // "/opt/a.sh", mode => "755", ensure => "file" and the closing brace.
        StringBuilder fileBuilder = new StringBuilder();
        fileBuilder.append("    ");
        fileBuilder.append("file");
        fileBuilder.append(System.getProperty("line.separator"));
        fileBuilder.append("    ");
        fileBuilder.append("{");
        fileBuilder.append(System.getProperty("line.separator"));
        String fileTitle = String.format("        \"%s\":", pathName);
        fileBuilder.append(fileTitle);
        fileBuilder.append(System.getProperty("line.separator"));
        String filePath = String.format("        %s => \"%s\",",
                "path", pathName);
        fileBuilder.append(filePath);
        fileBuilder.append(System.getProperty("line.separator"));
        String mode = String.format("        %s => \"%s\",",
                "mode", "755");
        fileBuilder.append(mode);
        fileBuilder.append(System.getProperty("line.separator"));
        if (!StringUtil.isNullOrEmpty(ensureValue)) {
            String fileEnsure = String.format("        %s => \"%s\",",
                    "ensure", ensureValue);
            fileBuilder.append(fileEnsure);
            fileBuilder.append(System.getProperty("line.separator"));
        }

        // The dependency is written unquoted as a File reference; for example dependTitle "/opt"
        // yields require => File["/opt"].
        if (!StringUtil.isNullOrEmpty(dependTitle)) {
            String fileContain = String.format("File[\"%s\"]",
                    dependTitle);
            String fileDepend = String.format("        %s => %s,",
                    "require", fileContain);
            fileBuilder.append(fileDepend);
            fileBuilder.append(System.getProperty("line.separator"));
        }
        if (!StringUtil.isNullOrEmpty(replace)) {
            String fileReplace = String.format("        %s => \"%s\",",
                    "replace", replace);
            fileBuilder.append(fileReplace);
            fileBuilder.append(System.getProperty("line.separator"));
        }

        if (!StringUtil.isNullOrEmpty(registerPath)) {
            int pathSeparatorIndex = registerPath
                    .lastIndexOf(File.separatorChar);
            String fileName = registerPath.substring(pathSeparatorIndex + 1);

            String sourceContent = String.format("puppet:///ame/%s/%s",
                    softwareID, fileName);
            String fileSource = String.format("        %s => \"%s\",",
                    "source", sourceContent);
            fileBuilder.append(fileSource);
            fileBuilder.append(System.getProperty("line.separator"));
        }
        fileBuilder.append("    ");
        fileBuilder.append("}");
        fileBuilder.append(System.getProperty("line.separator"));
        return fileBuilder.toString();
    }
    
    public static String ftpsFileCombing(String pathName, String ensureValue,
            String dependTitle, String registerPath, String softwareID,
            String replace, String username, String password) {
        // Builds a block of resource type "ftps" whose title and path are pathName, followed by
        // user and pass lines holding the given credentials as they are. There is no mode line,
        // unlike fileCombine.
        StringBuilder fileBuilder = new StringBuilder();
        fileBuilder.append("    ");
        fileBuilder.append("ftps");
        fileBuilder.append(System.getProperty("line.separator"));
        fileBuilder.append("    ");
        fileBuilder.append("{");
        fileBuilder.append(System.getProperty("line.separator"));
        String fileTitle = String.format("        \"%s\":", pathName);
        fileBuilder.append(fileTitle);
        fileBuilder.append(System.getProperty("line.separator"));
        
        String filePath = String.format("        %s => \"%s\",",
                "path", pathName);
        fileBuilder.append(filePath);
        fileBuilder.append(System.getProperty("line.separator"));
        
        String user = String.format("        %s => \"%s\",",
                "user", username);
        fileBuilder.append(user);
        fileBuilder.append(System.getProperty("line.separator"));
        
        String passwd = String.format("        %s => \"%s\",",
                "pass", password);
        fileBuilder.append(passwd);
        fileBuilder.append(System.getProperty("line.separator"));

        if (!StringUtil.isNullOrEmpty(registerPath)) {
            int pathSeparatorIndex = registerPath
                    .lastIndexOf(File.separatorChar);
            String fileName = registerPath.substring(pathSeparatorIndex + 1);

            // The source is relative, "./" + softwareID + "/" + file name; for example
            // "/data/pkg/app.tar" with "s1" gives "./s1/app.tar". A null or empty registerPath
            // leaves the line out.
            String sourceContent = String.format("./%s/%s",
                    softwareID, fileName);
            String fileSource = String.format("        %s => \"%s\",",
                    "source", sourceContent);
            fileBuilder.append(fileSource);
            fileBuilder.append(System.getProperty("line.separator"));
        }
        fileBuilder.append("    ");
        fileBuilder.append("}");
        fileBuilder.append(System.getProperty("line.separator"));
        return fileBuilder.toString();
    }

    /**
     * 拼接上传到linux全路径
     * 
     * @param software
     *            SoftwarePackageInfo
     * @param path
     *            String 路径
     * @param flag
     *            boolean 是否拼接ID
     * @return String
     */
    public static String createLinuxUploadFullPath(
            SoftwarePackageInfo software, String path, boolean flag) {
        // software.getPath() and path are dereferenced without checks, and separators use
        // File.separator of the machine running this code. Example on a "/" host: path "/opt/up",
        // package path "/x/y/app.rpm", softwareID "s1" and flag true give "/opt/up/s1/app.rpm";
        // with flag false the result is "/opt/up/app.rpm".
        int pathSeparatorIndex = software.getPath()
                .lastIndexOf(File.separatorChar);
        String fileName = software.getPath()
                .substring(pathSeparatorIndex + 1);

        StringBuilder uploadFullPath = new StringBuilder();
        uploadFullPath.append(path);
        // Avoids a doubled separator when path already ends with one, so "/opt/up/" and "/opt/up"
        // give the same result.
        if (!path.endsWith(File.separator)) {
            uploadFullPath.append(File.separator);
        }

        if (flag) {
            uploadFullPath.append(software.getSoftwareID());
            uploadFullPath.append(File.separator);
        }
        uploadFullPath.append(fileName);
        return uploadFullPath.toString();
    }

    /**
     * 拼接上传到windows全路径
     * 
     * @param software
     *            SoftwarePackageInfo
     * @param path
     *            String 路径
     * @param flag
     *            boolean 是否拼接ID
     * @return String
     */
    public static String createWindowsUploadFullPath(
            SoftwarePackageInfo software, String path, boolean flag) {
        // The target directory is first passed through transformPathToWindows, so separators in
        // the result are pairs of backslash characters. Example on a "/" host: path "D:/soft",
        // package path "/x/app.exe", softwareID "s1" and flag true give D:\\soft\\s1\\app.exe.
        String destPath = transformPathToWindows(path);
        int pathSeparatorIndex = software.getPath()
                .lastIndexOf(File.separatorChar);
        String fileName = software.getPath()
                .substring(pathSeparatorIndex + 1);

        StringBuilder uploadFullPath = new StringBuilder();
        uploadFullPath.append(destPath);
        // After transformation, a path ending in "/" or "\" ends in a backslash, so no extra pair
        // is added; otherwise the Java literal appends two backslash characters.
        if (!destPath.endsWith("\\")) {
            uploadFullPath.append("\\\\");
        }
        if (flag) {
            uploadFullPath.append(software.getSoftwareID());
            uploadFullPath.append("\\\\");
        }
        uploadFullPath.append(fileName);
        return uploadFullPath.toString();
    }

    /**
     * 参数校验
     * 
     * @param node
     *            NodeInfo
     * @throws InstallException
     *             InstallException
     */
    public static void checkNode(NodeInfo node) throws InstallException {
        // Checks run in a fixed order, and the first failure throws: null node gives 400002, empty
        // node id 401008, empty node IP 401009 and null OS type 401022.
        if (null == node) {
            LOGGER.warn("Arguments is illegal.");
            throw new InstallException(400002);
        }
        if (StringUtil.isNullOrEmpty(node.getNodeID())) {
            LOGGER.warn("nodeID is illegal.");
            throw new InstallException(401008);
        }
        if (StringUtil.isNullOrEmpty(node.getNodeIP())) {
            LOGGER.warn("nodeIP is illegal.");
            throw new InstallException(401009);
        }
        if (null == node.getNodeOSType()) {
            LOGGER.warn("node OSType is null.");
            throw new InstallException(401022);
        }
    }

    /**
     * windows路径转换 windows下路径字符串的表达为 \\ ，例如：C:\\EnvSoftNFS\\TestFile.txt，
     * 所以需要把\更改成\\,否则\T,\t也是特殊字符，表达为tab之类的字符
     * 
     * @param transformedPath
     *            String 转换路径
     * @return String 目标路径
     */
    public static String transformPathToWindows(String transformedPath) {
        // Backslashes are doubled first and only then are slashes converted, so the new pairs are
        // not doubled again. Example: C:\Soft/a.txt becomes C:\\Soft\\a.txt.
        String path = transformedPath.replace("\\", "\\\\");
        return path.replace("/", "\\\\");
    }

    /**
     * 生成删除内容
     * 
     * @param deleteCommand
     *            String 删除内容
     * @param node
     *            NodeInfo
     * @return String 组合的内容
     */
    public static String generateDeleteFullFileContent(String deleteCommand,
            NodeInfo node) {
        // Wraps a single exec resource in a node block named by node.getNodeID(). The command is
        // both title and command, the search path is just ["$path"], and the timeout is "-1".
        StringBuilder deleteFileContent = new StringBuilder();
        String firstLine = String.format("node '%s'",
                node.getNodeID());
        deleteFileContent.append(firstLine);
        deleteFileContent.append(System.getProperty("line.separator"));
        deleteFileContent.append("{");
        deleteFileContent.append(System.getProperty("line.separator"));
        deleteFileContent.append("    ");
        deleteFileContent.append("exec");
        deleteFileContent.append(System.getProperty("line.separator"));
        deleteFileContent.append("    ");
        deleteFileContent.append("{");
        deleteFileContent.append(System.getProperty("line.separator"));
        String fileTitle = String.format("        \"%s\":", deleteCommand);
        deleteFileContent.append(fileTitle);
        deleteFileContent.append(System.getProperty("line.separator"));
        String commandLine = String.format("        %s => \"%s\",",
                "command", deleteCommand);
        deleteFileContent.append(commandLine);
        deleteFileContent.append(System.getProperty("line.separator"));
        String pathTransformation = transformString("", false);
        String commandPath = String.format("        %s => %s,", "path",
                pathTransformation);
        deleteFileContent.append(commandPath);
        deleteFileContent.append(System.getProperty("line.separator"));
        String timeoutLine = String.format("        %s => \"%s\",",
                "timeout", "-1");
        deleteFileContent.append(timeoutLine);
        deleteFileContent.append(System.getProperty("line.separator"));
        deleteFileContent.append("    ");
        deleteFileContent.append("}");
        deleteFileContent.append(System.getProperty("line.separator"));
        deleteFileContent.append("}");
        deleteFileContent.append(System.getProperty("line.separator"));
        return deleteFileContent.toString();
    }

    /**
     * 字符串转换 得到一个字符串转换成数组的表达式
     * 
     * @param transformedString
     *            String 转换字符串
     * @param flag
     *            boolean 是否拼接
     * @return String 目标路径
     */
    public static String transformString(String transformedString,
            boolean flag) {
        // Turns a comma-separated list into a Puppet array literal of quoted items; runs of commas
        // count as one separator, and empty items are dropped. With flag false, "$path" is
        // appended as the last element; with flag true, the trailing comma is removed instead.
        // Examples: ("/bin,/usr/bin", false) gives ["/bin","/usr/bin","$path"], ("/bin,/usr/bin",
        // true) gives ["/bin","/usr/bin"], and ("", false) gives ["$path"].
        StringBuilder transformation = new StringBuilder();
        transformation.append("[");
        if (!StringUtil.isNullOrEmpty(transformedString)) {
            List<String> dirList = parseString(transformedString,
                    "[,]+");
            for (String str : dirList) {
                transformation.append("\"");
                transformation.append(str);
                transformation.append("\"");
                transformation.append(",");
            }
        }
        // With flag true this removes the last character, which is the comma after the final item
        // when at least one item was written.
        if (flag) {
            transformation.deleteCharAt(transformation.length() - 1);
        } else {
            transformation.append("\"");
            transformation.append("$path");
            transformation.append("\"");
        }
        transformation.append("]");
        return transformation.toString();
    }

    /**
     * 生成exec类型命令内容
     * 
     * @param command
     *            CommandInfo CommandInfo
     * @param pathPuppet
     *            String puppet路径
     * @param fileContain
     *            String 文件任务依赖内容
     * @param execCommand
     *            String 执行命令
     * @return 生成的内容
     */
    public static String generateExecCommandContent(CommandInfo command,
            String pathPuppet, String fileContain, String execCommand) {
        // Builds an exec resource titled and run with execCommand, searched along pathPuppet plus
        // $path. It is tied to fileContain through subscribe with refreshonly "true", so under
        // Puppet's rules it runs only when the subscribed resource changes. fileContain is written
        // unquoted and must already be a resource reference such as File["/opt/app"].
        StringBuilder execCommandContent = new StringBuilder();
        execCommandContent.append("    ");
        execCommandContent.append("exec");
        execCommandContent.append(System.getProperty("line.separator"));
        execCommandContent.append("    ");
        execCommandContent.append("{");
        execCommandContent.append(System.getProperty("line.separator"));
        String fileTitle = String.format("        \"%s\":", execCommand);
        execCommandContent.append(fileTitle);
        execCommandContent.append(System.getProperty("line.separator"));
        String pathTransformation = transformString(pathPuppet, false);
        String commandPath = String.format("        %s => %s,", "path",
                pathTransformation);
        execCommandContent.append(commandPath);
        execCommandContent.append(System.getProperty("line.separator"));
        // A null pathPuppet leaves out the cwd line, while an empty string still writes cwd => "".
        if (null != pathPuppet) {
            String cwdLine = String.format("        %s => \"%s\",",
                    "cwd", pathPuppet);
            execCommandContent.append(cwdLine);
            execCommandContent.append(System.getProperty("line.separator"));
        }
        String commandLine = String.format("        %s => \"%s\",",
                "command", execCommand);
        execCommandContent.append(commandLine);
        execCommandContent.append(System.getProperty("line.separator"));
        // onlyif uses flag true, so the array holds only the given conditions without "$path"; for
        // example "test -f /a,test -d /b" gives ["test -f /a","test -d /b"].
        if (!StringUtil.isNullOrEmpty(command.getOnlyif())) {
            String transformation = transformString(command.getOnlyif(), true);
            String commandOnlyif = String.format("        %s => %s,",
                    "onlyif", transformation);
            execCommandContent.append(commandOnlyif);
            execCommandContent.append(System.getProperty("line.separator"));
        }
        String fileDepend = String.format("        %s => %s,",
                "subscribe", fileContain);
        execCommandContent.append(fileDepend);
        execCommandContent.append(System.getProperty("line.separator"));
        String refreshonlyLine = String.format("        %s => \"%s\",",
                "refreshonly", "true");
        execCommandContent.append(refreshonlyLine);
        execCommandContent.append(System.getProperty("line.separator"));
        // The timeout is formatted with %s, so whatever command.getTimeout() returns is written as
        // its string form, and a null is written as null.
        String timeoutLine = String.format("        %s => \"%s\",",
                "timeout", command.getTimeout());
        execCommandContent.append(timeoutLine);
        execCommandContent.append(System.getProperty("line.separator"));
        String logoutputLine = String.format("        %s => \"%s\",",
                "logoutput", "true");
        execCommandContent.append(logoutputLine);
        execCommandContent.append(System.getProperty("line.separator"));
        execCommandContent.append("    ");
        execCommandContent.append("}");
        execCommandContent.append(System.getProperty("line.separator"));
        return execCommandContent.toString();
    }

    /**
     * 生成删除内容
     * 
     * @param deleteCommand
     *            String 删除内容
     * @param subscribe
     *            String 依赖
     * @return String 组合的内容
     */
    public static String generateDeleteContent(String deleteCommand,
            String subscribe) {
        // Same exec as in generateDeleteFullFileContent, but without the node wrapper and with
        // subscribe plus refreshonly "true", so the delete command runs only when the subscribed
        // resource changes. subscribe is written unquoted and must already be a resource
        // reference.
        StringBuilder deleteFileContent = new StringBuilder();
        deleteFileContent.append("    ");
        deleteFileContent.append("exec");
        deleteFileContent.append(System.getProperty("line.separator"));
        deleteFileContent.append("    ");
        deleteFileContent.append("{");
        deleteFileContent.append(System.getProperty("line.separator"));
        String fileTitle = String.format("        \"%s\":", deleteCommand);
        deleteFileContent.append(fileTitle);
        deleteFileContent.append(System.getProperty("line.separator"));
        String commandLine = String.format("        %s => \"%s\",",
                "command", deleteCommand);
        deleteFileContent.append(commandLine);
        deleteFileContent.append(System.getProperty("line.separator"));
        String pathTransformation = transformString("", false);
        String commandPath = String.format("        %s => %s,", "path",
                pathTransformation);
        deleteFileContent.append(commandPath);
        deleteFileContent.append(System.getProperty("line.separator"));
        String fileDepend = String.format("        %s => %s,",
                "subscribe", subscribe);
        deleteFileContent.append(fileDepend);
        deleteFileContent.append(System.getProperty("line.separator"));
        String refreshonlyLine = String.format("        %s => \"%s\",",
                "refreshonly", "true");
        deleteFileContent.append(refreshonlyLine);
        deleteFileContent.append(System.getProperty("line.separator"));
        String timeoutLine = String.format("        %s => \"%s\",",
                "timeout", "-1");
        deleteFileContent.append(timeoutLine);
        deleteFileContent.append(System.getProperty("line.separator"));
        deleteFileContent.append("    ");
        deleteFileContent.append("}");
        deleteFileContent.append(System.getProperty("line.separator"));
        return deleteFileContent.toString();
    }

}
