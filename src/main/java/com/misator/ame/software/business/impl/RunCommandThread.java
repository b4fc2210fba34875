/*
 * Runs one remote exec command under a time limit and turns its outcome into a StackException.
 * runCommandThread wraps runExec in a TaskExecutor task; runExec calls the remote installer and
 * writes its outcome into the response object the caller passed in. runCommandThread then reads
 * the result code from that same object after the task finishes, so the caller must supply a
 * non-null response for the command to run at all. Installer error codes are first mapped to
 * internal codes in runExec and then to exception codes in runCommandThread.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.installing.itfc.request.RunexecRequest;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.software.business.model.RunExecData;

import org.wcc.framework.business.util.thread.task.TaskExecutor;
import org.wcc.framework.business.util.thread.task.TaskImp;
import org.wcc.framework.business.util.thread.task.TaskRunException;
import org.wcc.framework.log.AppLogger;

/**
 * 监控执行脚本命令时间的带返回值的线程
 */
public class RunCommandThread {

    /**
     * 日志
     */
    private static AppLogger LOGGER = AppLogger.getInstance(RunCommandThread.class);


    /**
     * @param data RunExecData
     * @param res 接口调用返回
     * @param softwareID software id
     * @param timeout timeout
     * @throws StackException StackException
     */
    protected static void runCommandThread(final RunExecData data, RunexecResponse res, final String softwareID, final int timeout) throws StackException {
    	
        // With a null response the method logs and returns without running the command or
        // throwing.
        if (null == res) {
            LOGGER.error("Install runExec call exception, RunExecData = {}", data);
            return;
        }
        
        TaskExecutor exe = new TaskExecutor();
        // A final copy is needed for the anonymous task to capture the response.
        final RunexecResponse response = res;
        
        // The task limit is the command timeout plus 60000 ms. Example: a timeout of 3,600,000
        // gives a limit of 3,660,000 ms, while the request itself carries only the 3,600,000.
        exe.addSubRoutine(new TaskImp(timeout + 60000L) {
			@Override
            protected void routine() throws InterruptedException {
				runExec(data, response, timeout);
			}
		});

        try {
            exe.runRoutineForTime();
        } catch (TaskRunException e ) {
            LOGGER.error("RunCommand {} timeout softwareID {},TaskRunException", data, softwareID);
            throw new StackException(5102727,"RunCommand timeout", e);
        }
        // Reads the code runExec wrote into the shared response object.
        if (0 == res.getResult()) {
            LOGGER.debug("Install runExec command finished, RunExecData:{}", data);
            return;
        }
        // Only 5102748 gets its own exception. Every other nonzero code, including 5100002 and
        // 5100003 from runExec, ends as 5102746.
        if (5102748 == res.getResult()) {
            LOGGER.error("RunCommand {} failed softwareID {}, installing errorcode {}, connet to vm timeout", 
            		data, softwareID, res.getResult());
            throw new StackException(5102748,"connet to vm timeout");
        }
        LOGGER.error("RunCommand {} failed softwareID {}, installing errorcode {}", 
        		data, softwareID, res.getResult());
        throw new StackException(5102746,"RunCommand failed");
    }
    
    /**
     * @param data RunExecData
     * @param res RunexecResponse
     * @param timeout int
     */
    private static void runExec(RunExecData data, RunexecResponse res, int timeout) {
    	// The command timeout is passed into the remote request, separately from the task limit
    	// above.
    	RunexecRequest request = data.toRunexecRequest(timeout);
        RunexecResponse response = null;
        try {
        	// A call exception, like a null reply below, is recorded as 5100003 in the shared
        	// response rather than thrown.
        	response = RemoteInstFactory.getSoftwareInst().runExec(request);
        } catch (Exception e) {
            LOGGER.error("Install runExec call exception, RunExecData:{}", data);
            LOGGER.error("Install runExec call exception", e);
            res.setResult(5100003);
            res.setRunexecErrormsg("Install runExec call exception");
            return;
        }

        if (null == response) {
            res.setResult(5100003);
            res.setRunexecErrormsg("Install runExec return null");
            return;
        }
        if (0 != response.getResult()) {
            LOGGER.error("Install runExec failed command, installing ErrorCode {}, RunExecData:{}", response.getResult(), data);
            // Installer code 10401015 maps to 5100002 and 10402013 to 5102748; any other nonzero
            // installer code maps to 5100003.
            if (10401015 == response.getResult()) {
                res.setResult(5100002);
                res.setRunexecErrormsg("Install runExec command to long");
                return;
            }
            if (10402013 == response.getResult()) {
                LOGGER.error("RunCommand installing errorcode {}, connet to vm timeout.\nRunExecData:{}", response.getResult(), data);
                res.setResult(5102748);
                res.setRunexecErrormsg("connet to vm timeout");
                return;
            }
            res.setResult(5100003);
            res.setRunexecErrormsg("Install runExec error");
            return;
        }
        // On success, the error message and the zero result are copied into the caller's response.
        res.setErrMsg(response.getErrMsg());
        res.setResult(response.getResult());
    }
}
