// Stand-in for the infrastructure resource manager (another server): its PVM driver, working on the
// state in IrmStore. A PVM is named by the address of its management NIC. Its files are kept in
// IrmStore: a file created exists until it is removed. A node can be reached, and be authenticated,
// when a running VM of the PVM's VPC has its address. A command runs on the PVM when it is given,
// as a task that a later query finds over, with the output: the PVM runs a script file of its own
// (bash or sh with the file's path, line by line), echo, cat and rm on its files, and takes any other
// command as a push to the nodes whose addresses it names: a running node of the VPC applies the
// catalog that a manifest on the PVM declares for the node ID the command names ("node '<id>'"),
// and reports "status: success"; without such a manifest the server finds no node definition, and
// any other address fails. The catalogs applied are kept per node ID. Nothing runs on this machine.
package com.misator.extern.irm.rpool.pvm.service;

import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.memory.IrmStore.Vpc;
import com.misator.extern.irm.rpool.pvm.model.request.PVMAuthenticateReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMConnectIPPortReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMCreateFileReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMQueryAsyncTaskReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMRemoveFileReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMRunCmdReq;
import com.misator.extern.irm.rpool.pvm.model.response.PVMAuthenticateResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMConnectIPPortResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMCreateFileResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMQueryAsyncTaskResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMRemoveFileResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMRunCmdResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.log.AppLogger;

/**
 * The PVM driver of the infrastructure resource manager, in memory.
 */
public class NetworkServicePVMDriverImpl implements NetworkServicePVMDriver
{
    private static final AppLogger LOGGER = AppLogger.getInstance(NetworkServicePVMDriverImpl.class);

    /** The status of a command task that has finished. */
    private static final String TASK_OVER = "over";

    /** How deep scripts may run scripts. */
    private static final int MAX_DEPTH = 8;

    public NetworkServicePVMDriverImpl()
    {
    }

    @Override
    public PVMConnectIPPortResp pvmConnectIPPort(PVMConnectIPPortReq request) throws ResourceOperationException
    {
        if (request == null || !IrmStore.isAddress(request.getIp()) || request.getPort() < 1
                || request.getPort() > 65535)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "address or port missing or wrong");
        }
        synchronized (IrmStore.LOCK)
        {
            Vpc vpc = IrmStore.vpcOfPvm(request.getPvmIp());
            return new PVMConnectIPPortResp(IrmStore.runningVmAt(request.getIp(), vpc) != null);
        }
    }

    @Override
    public PVMAuthenticateResp pvmAuthenticate(PVMAuthenticateReq request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getNodeId()) || !IrmStore.isAddress(request.getNodeIp()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "node id or address missing or wrong");
        }
        synchronized (IrmStore.LOCK)
        {
            Vpc vpc = IrmStore.vpcOfPvm(request.getPvmIp());
            boolean reached = IrmStore.runningVmAt(request.getNodeIp(), vpc) != null;
            if (reached)
            {
                vpc.authenticatedNodes.add(request.getNodeId());
                IrmStore.save();
                LOGGER.info("IRM stand-in: node {} at {} authenticated by the PVM of VPC {}", request.getNodeId(),
                        request.getNodeIp(), vpc.id);
            }
            return new PVMAuthenticateResp(reached);
        }
    }

    @Override
    public PVMCreateFileResp pvmCreateFile(PVMCreateFileReq request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getFilePath()) || request.getContent() == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "file path or content missing");
        }
        synchronized (IrmStore.LOCK)
        {
            IrmStore.vpcOfPvm(request.getPvmIp()).files.put(request.getFilePath(), request.getContent());
            IrmStore.save();
        }
        return new PVMCreateFileResp(true);
    }

    @Override
    public PVMRemoveFileResp pvmRemoveFile(PVMRemoveFileReq request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getFilePath()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "file path missing");
        }
        synchronized (IrmStore.LOCK)
        {
            // Removing a file that is not there fails.
            boolean removed = IrmStore.vpcOfPvm(request.getPvmIp()).files.remove(request.getFilePath()) != null;
            IrmStore.save();
            return new PVMRemoveFileResp(removed);
        }
    }

    @Override
    public PVMRunCmdResp pvmRunCmd(PVMRunCmdReq request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getCommand()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "command missing");
        }
        synchronized (IrmStore.LOCK)
        {
            Vpc vpc = IrmStore.vpcOfPvm(request.getPvmIp());
            String taskId = "pvm-task-" + IrmStore.nextNumber();
            String output = run(vpc, request.getCommand(), 0);
            vpc.taskResults.put(taskId, output);
            IrmStore.save();
            LOGGER.info("IRM stand-in: PVM of VPC {} ran {} as {}:\n{}", vpc.id, request.getCommand(), taskId,
                    output);
            return new PVMRunCmdResp(taskId);
        }
    }

    @Override
    public PVMQueryAsyncTaskResp pvmQueryAsyncTask(PVMQueryAsyncTaskReq request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getTaskId()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "task id missing");
        }
        synchronized (IrmStore.LOCK)
        {
            String output = IrmStore.vpcOfPvm(request.getPvmIp()).taskResults.get(request.getTaskId());
            if (output == null)
            {
                throw IrmStore.error(IrmStore.OBJECT_NOT_EXIST, "task " + request.getTaskId() + " does not exist");
            }
            return new PVMQueryAsyncTaskResp(TASK_OVER, output);
        }
    }

    /**
     * @return the catalogs (manifest texts) that the node of this ID applied, oldest first
     */
    public static List<String> appliedCatalogs(String nodeId)
    {
        synchronized (IrmStore.LOCK)
        {
            List<String> applied = IrmStore.CATALOGS.get(nodeId);
            return applied == null ? new ArrayList<String>() : new ArrayList<String>(applied);
        }
    }

    /**
     * Runs one command line on the PVM and gives its output.
     */
    private static String run(Vpc vpc, String commandLine, int depth)
    {
        List<String> words = words(commandLine);
        if (words.isEmpty())
        {
            return "";
        }
        String program = words.get(0).substring(words.get(0).lastIndexOf('/') + 1);
        List<String> args = words.subList(1, words.size());
        StringBuilder out = new StringBuilder();
        if ("bash".equals(program) || "sh".equals(program))
        {
            if (args.isEmpty())
            {
                return program + ": no script given\n";
            }
            String script = vpc.files.get(args.get(0));
            if (script == null)
            {
                return program + ": " + args.get(0) + ": No such file or directory\n";
            }
            if (depth >= MAX_DEPTH)
            {
                return program + ": " + args.get(0) + ": scripts nested too deep\n";
            }
            for (String line : script.split("\\r?\\n"))
            {
                String trimmed = line.trim();
                if (!trimmed.isEmpty() && !trimmed.startsWith("#"))
                {
                    out.append(run(vpc, trimmed, depth + 1));
                }
            }
            return out.toString();
        }
        if ("echo".equals(program))
        {
            return String.join(" ", args) + "\n";
        }
        if ("cat".equals(program))
        {
            for (String path : args)
            {
                String content = vpc.files.get(path);
                out.append(content == null ? "cat: " + path + ": No such file or directory\n" : content);
            }
            return out.toString();
        }
        if ("rm".equals(program))
        {
            boolean force = args.contains("-f") || args.contains("-rf");
            for (String path : args)
            {
                if (!path.startsWith("-") && vpc.files.remove(path) == null && !force)
                {
                    out.append("rm: cannot remove '").append(path).append("': No such file or directory\n");
                }
            }
            return out.toString();
        }
        // Any other command is a push to the nodes it names by address, of the catalog declared
        // for the node it names by ID.
        List<String> nodes = new ArrayList<String>();
        String nodeId = null;
        String catalog = null;
        for (String arg : args)
        {
            if (IrmStore.isAddress(arg))
            {
                nodes.add(arg);
            }
            else if (catalog == null)
            {
                nodeId = arg;
                catalog = manifestOf(vpc, arg);
            }
        }
        if (nodes.isEmpty())
        {
            return program + ": command not found\n";
        }
        for (String node : nodes)
        {
            if (IrmStore.runningVmAt(node, vpc) == null)
            {
                out.append(node).append(": level: !ruby/sym err, message: host ").append(node)
                        .append(" cannot be reached\n");
            }
            else if (catalog == null)
            {
                out.append(node).append(": err: Could not retrieve catalog from remote server: Error 400 on SERVER: ")
                        .append("Could not find default node or by name on node ").append(node).append('\n');
            }
            else
            {
                List<String> applied = IrmStore.CATALOGS.get(nodeId);
                if (applied == null)
                {
                    applied = new ArrayList<String>();
                    IrmStore.CATALOGS.put(nodeId, applied);
                }
                applied.add(catalog);
                out.append(node).append(": status: success\n");
            }
        }
        return out.toString();
    }

    /**
     * The manifest on the PVM that declares the node of this ID, or null.
     */
    private static String manifestOf(Vpc vpc, String nodeId)
    {
        String declaration = "node '" + nodeId + "'";
        for (String content : vpc.files.values())
        {
            for (String line : content.split("\\r?\\n"))
            {
                if (line.trim().equals(declaration))
                {
                    return content;
                }
            }
        }
        return null;
    }

    /**
     * Splits a command line into words as a shell does: single quotes keep everything, double
     * quotes keep all but backslash escapes, and a backslash outside quotes keeps the next
     * character.
     */
    private static List<String> words(String commandLine)
    {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        int i = 0;
        while (i < commandLine.length())
        {
            char c = commandLine.charAt(i);
            if (Character.isWhitespace(c))
            {
                if (inWord)
                {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
                i++;
                continue;
            }
            inWord = true;
            if (c == '\'')
            {
                int end = commandLine.indexOf('\'', i + 1);
                end = end < 0 ? commandLine.length() : end;
                word.append(commandLine, i + 1, end);
                i = end + 1;
            }
            else if (c == '"')
            {
                i++;
                while (i < commandLine.length() && commandLine.charAt(i) != '"')
                {
                    if (commandLine.charAt(i) == '\\' && i + 1 < commandLine.length())
                    {
                        i++;
                    }
                    word.append(commandLine.charAt(i));
                    i++;
                }
                i++;
            }
            else if (c == '\\' && i + 1 < commandLine.length())
            {
                word.append(commandLine.charAt(i + 1));
                i += 2;
            }
            else
            {
                word.append(c);
                i++;
            }
        }
        if (inWord)
        {
            words.add(word.toString());
        }
        return words;
    }

    private static boolean isEmpty(String text)
    {
        return text == null || text.trim().isEmpty();
    }
}
