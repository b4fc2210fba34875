/*
 * Runs external commands under a timeout and returns their exit value and standard output. The
 * static runCommand methods delegate to one shared ProcessBuilder, which code in this package can
 * replace. A string command is split on whitespace into an argument array. Each run happens inside
 * an AbstractTimeoutTask: execute starts the process, reads its output and waits for its exit
 * value, while timeout destroys it. An exception or timeout is recorded in a list shared with the
 * caller, and after task.start returns the first entry is rethrown as an IOException.
 */
package com.misator.ame.installing.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * 安装进程辅助类
 * 
 */
public class InstallProcessHelper {

    /** 
     * 日志记录器 
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(InstallProcessHelper.class);

    /**
     * call shell command result
     */
    public static class Result {
        /**
         * Stays 0 unless set. Integer.MIN_VALUE marks an empty command, a failed wait or a
         * timeout.
         */
        private int exitValue = 0;

        /**
         * null until runCommand sets it, which it does not do for an empty command or a failed
         * run.
         */
        private String output;

        public int exitValue() {
            return exitValue;
        }

        public void setExitValue(int value) {
            this.exitValue = value;
        }

        public String getOutput() {
            return output;
        }

        public void setOutput(String value) {
            this.output = value;
        }

        @Override
        public String toString() {
            return new StringBuffer().append("exitValue=").append(exitValue).append(", output=").append(output).toString();
        }
    }

    /**
     * Process builder to run commands in system
     */
	public static class ProcessBuilder {

	    /**
	     * 执行命令
	     * 
	     * @param command - 执行命令
	     * @return 命令执行结果:Result
	     * @throws IOException  Signals that an I/O exception has occurred.
	     */
		public Result runCommand(String command) throws IOException {
	        // Uses the timeout from AppConfigUtil.
	        return runCommand(command, AppConfigUtil.getTimeOut());
        }

		/**
		 * 执行命令
		 * 
		 * @param command - 执行命令
		 * @param timeout
		 *            - 超时时间
		 * @return 命令执行结果:Result
		 * @throws IOException
		 *             Signals that an I/O exception has occurred.
		 */
		public Result runCommand(String command, int timeout) throws IOException {
			// An empty or null command yields a Result with Integer.MIN_VALUE instead of an
			// exception.
			if(StringUtils.isEmpty(command)) {
                LOGGER.error("the command is null or empty");
                Result result = new Result();
                result.setExitValue(Integer.MIN_VALUE);
                return result;
			}
			
			// StringTokenizer splits on blanks, tabs and line breaks and ignores quotes, so "sudo
			// /bin/chmod 644 a b" gives five arguments.
			StringTokenizer st = new StringTokenizer(command);
			String[] cmdarray = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
	            cmdarray[i] = st.nextToken();
			}
			
			return runCommand(cmdarray, timeout);
		}
		
		/**
		 * 执行命令
		 * 
		 * @param cmdarray - 命令array
		 * @param timeout - 超时时间
		 * @return 命令执行结果
		 * @throws IOException
		 *             Signals that an I/O exception has occurred.
		 */
		public Result runCommand(final String[] cmdarray, int timeout) throws IOException {

            LOGGER.debug("enter runCommand.time-out={}s.", String.valueOf(timeout));

            final Result result = new Result();

            // A null or empty array likewise returns Integer.MIN_VALUE with no output.
            if (cmdarray == null || cmdarray.length == 0) {
                result.setExitValue(Integer.MIN_VALUE);
                return result;
            }

            // Both collections are final so the task can fill them and this method can read them
            // after task.start returns.
            final StringBuilder output = new StringBuilder();
            final List<String> errorResult = new ArrayList<String>();

            AbstractTimeoutTask task = new AbstractTimeoutTask("runCommand-" + System.nanoTime()) {
                private BufferedReader bufferReader = null;

                private BufferedWriter bufferWriter = null;
                private Process processRun;

                @Override
                public void execute() {
                    // The nested class named ProcessBuilder hides the JDK class, so the JDK one
                    // must be written with its full name.
                    try {
                        // The child inherits the environment and directory of this JVM. Only
                        // standard output is read; standard error is discarded, so a full pipe
                        // never blocks the child.
                        processRun = new java.lang.ProcessBuilder(cmdarray)
                                .redirectError(java.lang.ProcessBuilder.Redirect.DISCARD).start();
                        bufferReader = new BufferedReader(new InputStreamReader(processRun.getInputStream()));

                        // One newline is written to the child's standard input and flushed. A
                        // write failure is only logged and reading continues.
                        bufferWriter = new BufferedWriter(new OutputStreamWriter(processRun.getOutputStream()));
                        try {
                            // 向进程的标准输入写入一个换行
                            bufferWriter.newLine();
                            bufferWriter.flush();
                        } catch (IOException ex) {
                            LOGGER.error(" bufferWriter failed", ex);
                        }

                        // Lines are joined with the platform separator and no separator is added
                        // at the end, so lines "a" and "b" give "a" + separator + "b", and no
                        // output gives "".
                        String line = bufferReader.readLine();
                        if (line != null) {
                            output.append(line);
                            while ((line = bufferReader.readLine()) != null) {
                                output.append(System.getProperty("line.separator")).append(line);
                            }
                        }

                        // The exit value is collected after standard output reaches its end.
                        result.setExitValue(getProcessExtiValue());

                    } catch (Exception ex) {
                        LOGGER.error("execute command failed", ex);
                        // Any failure, including a failed start, stores its message so the caller
                        // throws an IOException.
                        errorResult.add(ex.getMessage());
                    } finally {
                        if (null != bufferReader) {
                            try {
                                bufferReader.close();
                            } catch (IOException ioe) {
                                LOGGER.error("bufferReader.close() failed", ioe);
                            }
                        }
                        if (null != bufferWriter) {
                            try {
                                bufferWriter.close();
                            } catch (IOException ioe) {
                                LOGGER.error("bufferWriter.close() failed", ioe);
                            }
                        }
                        // The process is destroyed after every run, successful or not.
                        stopProcess();
                    }
                }

                /**
                 * 获取执行命令后进程的退出返回值
                 * 
                 * @return 进程退出返回值
                 */
                private synchronized int getProcessExtiValue() {
                    int exitVal = 0;
                    if (null != processRun) {
                        try {
                            exitVal = processRun.waitFor();
                        } catch (Exception ex) {
                            exitVal = Integer.MIN_VALUE;
                        }
                    }
                    return exitVal;
                }

                /**
                 * 销毁进程
                 */
                private synchronized void stopProcess() {

                    // processRun is cleared after destroy, so a second call from timeout or
                    // finally does nothing.
                    if (null != processRun) {
                        LOGGER.debug("destroy process");

                        processRun.destroy();
                        processRun = null;
                    }
                }

                @Override
                public void timeout() {
                    LOGGER.debug("command timeout");
                    stopProcess();
                    result.setExitValue(Integer.MIN_VALUE);
                    errorResult.add("time-out occurred.");
                }
            };
            task.start(timeout);
            // Only the first recorded message is rethrown, and the output is not set in that case.
            if (errorResult.size() > 0) {
                LOGGER.debug("runCommand failed because {}", errorResult.get(0));
                throw new IOException(errorResult.get(0));
            }

            result.setOutput(output.toString());

            LOGGER.debug("exit runCommand");
            return result;
        }

	}

	/**
     * 执行命令
     * 
     * @param command - 执行命令
     * @return 命令的执行结果
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
	public static Result runCommand(String command) throws IOException {
		// The builder is recreated if it has been set to null.
		if (null == builder) {
			builder = new ProcessBuilder();
		}
		
		return builder.runCommand(command);
	}

    /**
     * 执行命令
     * 
     * @param command - 执行命令
     * @param timeout 超时时间
     * @return 命令的执行结果
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
	public static Result runCommand(String command, int timeout) throws IOException {
		if (null == builder) {
			builder = new ProcessBuilder();
		}
		
		return builder.runCommand(command, timeout);
	}

    /**
     * 执行命令
     * 
     * @param cmdarray - 命令array
     * @param timeout 超时时间
     * @return 命令的执行结果
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
	public static Result runCommand(String[] cmdarray, int timeout) throws IOException {
        if (null == builder) {
        	builder = new ProcessBuilder();
		}
        
		return builder.runCommand(cmdarray, timeout);
	}
	
	private static ProcessBuilder builder = new ProcessBuilder();

	/**
	 * Package-private, so code in this package can substitute a builder, such as a subclass that
	 * overrides runCommand.
	 */
	static void setProcessBuilder(ProcessBuilder procbuilder) {
		builder = procbuilder;
	}


}
