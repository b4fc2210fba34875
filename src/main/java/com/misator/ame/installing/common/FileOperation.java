/*
 * Provides the installer's file-system helpers: moving, deleting and creating files and
 * directories, testing paths, and changing modes and ownership with external commands. Java File
 * and NIO calls come first where the code has them. move falls back to the system mv or move
 * command when renameTo fails, chosen by matching the os.name property. Every path a caller
 * supplies is passed to Runtime.exec or InstallProcessHelper as one element of an argument array.
 * Exit values come from waitFor, with -1 standing for an exception. Most methods report failure by
 * logging and returning null, false or -1 rather than by throwing.
 */
package com.misator.ame.installing.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * 对文件进行操作，包括删除、移动等操作，出错时返回null
 * 
 */
public final class FileOperation {
	/**
	 * 日志记录器
	 */
	private static final AppLogger LOGGER = AppLogger.getInstance(FileOperation.class);

	/**
	 * move cmd for linux
	 */
	private static final String MV_LINUX = "/bin/mv %s %s";

	/**
	 * move cmd for windows
	 */
	private static final String MV_WINDOWS = "cmd /c move /y %s %s";

	/**
     * delete cmd for shell
     */
    private static final String DELETE_LINUX = "/bin/rm -rf %s";
	
	/**
	 * 变更包路径所在的文件组属性为galaxmanager:misator 
	 */
	private static final String CHANGE_FILE_GROUP_COMMAND_TEMPLATE = "sudo /bin/chown misator:misator -R /opt/goku/data/ame/packages";

	/**
	 * 变更镜像文件属性为可读写
	 * 0644
	 */
	private static final String CHANGE_FILE_PROPERTY_COMMAND_TEMPLATE = "sudo /bin/chmod 644 %s";


    /**
     * 变更镜像文件属性为可读写、可执行
     * 0775
     */
    private static final String CHANGE_ISO_PROPERTY_COMMAND = "sudo /bin/chmod 775 -R %s";

	/**
	 * Get the operating system name.
	 */
	private static final String PROP_OS_NAME = "os.name";

	/**
	 * UNIX/LINUX
	 */
	private static final String OSNAME_TAG_UNIX = "nix";

	/**
	 * U-LINUX
	 */
	private static final String OSNAME_TAG_ULINUX = "nux";

	/**
	 * WINDOWS
	 */
	private static final String OSNAME_TAG_WINDOWS = "win";

	/**
	 * exit value when failed
	 */
	private static final int FAILURE_EXITVALUE = -1;

	/**
	 * change the privilege of the app-template storage directory
	 */
	private static final String CMD_CHAGERIGHT = "sudo /bin/chmod -R 777 /opt/goku/data/ame/packages/temp/";

    /**
     * change the privilege of some file
     */
    private static final String CMD_EXEC_FILE_CHAGERIGHT = "sudo /bin/chmod -R 775 ";

	/**
	 * 变更生成包后的app-template的访问权限为755
	 */
	private static final String CMD_EXPORT_APPTEMPLATE_PATH_CHANGERIGHT = "sudo /bin/chmod -R 755 /opt/goku/services/portal/webapps/ROOT/download";

	/**
	 * 不允许new FileOperation()
	 */
	private FileOperation() {
		super();
	}

	/**
	 * 将源文件移动到该目录<br>
	 * 支持如下操作：srcFilePath=/opt/goku/Test.txt, destPath=/opt/goku/target 将文件移动到：/opt/goku/target/Test.txt<br>
	 * srcFilePath=/opt/goku/target/Test.txt, destPath=/opt/goku/target 文件移动到自身<br>
	 * srcFilePath=/opt/goku/target/Test.txt, destPath=/opt/goku/target/target2 将文件移动到：/opt/goku/target/target2/Test.txt<br>
	 * srcFilePath=/opt/goku/target/Test.txt, destPath=/opt/java<br>
	 *
	 * @param srcFilePath
	 *            要移动的文件路径
	 * @param destPath
	 *            要移动到的目录
	 * @return 移动完成之后的文件路径
	 */
	public static String move(final String srcFilePath, final String destPath) {
		// A null or empty argument returns null before any file is touched.
		if (StringUtil.isNullOrEmpty(srcFilePath) || StringUtil.isNullOrEmpty(destPath)) {
			LOGGER.warn("Arguments is null.");
			return null;
		}

		File srcFile = new File(srcFilePath);
		File dir = new File(destPath);

		try {
			// A missing source returns null. A SecurityException thrown by these File calls is
			// caught at the end and also gives null.
			if (!srcFile.exists()) {
                LOGGER.error("File {} is not exist.", srcFilePath);
				return null;
			}

			// mkdirs also creates missing parents, and a false result stops the move.
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
                    LOGGER.error("make dir ({}) failed.", destPath);
					return null;
				}
			}
			// This runs whether or not the directory already existed.
			setReadable(dir);

			// The target keeps the source's file name under the given directory, for example src
			// /data/a/Test.txt with dest /data/b gives /data/b/Test.txt.
			StringBuilder destFilePathBuilder = new StringBuilder();
			destFilePathBuilder.append(dir.getPath());
			destFilePathBuilder.append(File.separator);
			destFilePathBuilder.append(srcFile.getName());
			String destFilePath = destFilePathBuilder.toString();

            File destFile = new File(destFilePath);

            // Canonical paths resolve forms such as /data/b/../b and symbolic links. When source
            // and target are the same file, its path is returned and nothing is deleted or
            // renamed.
            if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
                LOGGER.info("file {} is already in {}", new Object[] { srcFilePath, destPath });
                return destFile.getCanonicalPath();
            }
            // An existing target is removed first. If delete returns false the move returns null,
            // but an exception from delete is only logged and the rename is still tried.
            if (destFile.exists()) {
				try {
                    LOGGER.info("delete file {}", destFilePath);
					if (!destFile.delete()) {
                        LOGGER.error("delete file {} failed.", destFilePath);
						return null;
					}
				} catch (Exception ex) {
					LOGGER.error("delete dest file failed. continue.", ex);
				}
			}

            LOGGER.info("rename file {} to {}", new Object[] { srcFilePath, destFilePath });
            // renameTo can fail, for example across file systems, and then the system command is
            // tried. On success the canonical target path is returned.
            if (srcFile.renameTo(destFile)) {
                LOGGER.info("rename file succeed.");
                return destFile.getCanonicalPath();
            }
            // renameTo失败时使用sysMoveFile方法移动文件
            if (0 == sysMoveFile(srcFile.getCanonicalPath(), destFile.getCanonicalPath())) {
                LOGGER.error("rename file {} to {} failed.",
                        new Object[] { srcFile.getCanonicalPath(), destFile.getCanonicalPath() });
                return destFile.getCanonicalPath();
            }
            LOGGER.error("sysMoveFile failed.");
            return null;

        } catch (SecurityException se) {
            LOGGER.error("SecurityException occurred.", se);
            return null;
        } catch (IOException e) {
            LOGGER.error("IOException occurred.", e);
            return null;
        }
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            要删除的文件路径
	 * @return 是否删除成功
	 */
	public static boolean remove(final String filePath) {
        LOGGER.info("remove {}", filePath);
        if (StringUtil.isNullOrEmpty(filePath)) {
            LOGGER.warn("filePath is null.");
            return false;
        }

		File destFile = new File(filePath);
		try {
			// A path that is already absent counts as removed and returns true. A non-empty
			// directory cannot be deleted by File.delete and gives false.
			if (!destFile.exists()) {
				return true;
			}
			return destFile.delete();
		} catch (SecurityException se) {
			LOGGER.error(se);
			return false;
		}
	}

	/**
	 * 判断文件(或目录)是否存在
	 * 
	 * @param filePath
	 *            文件名或目录名
	 * @return 文件(或目录)是否存在
	 */
	public static boolean isExist(final String filePath) {
		if (StringUtil.isNullOrEmpty(filePath)) {
			LOGGER.warn("filePath is null.");
			return false;
		}

		File dir = new File(filePath);
		try {
			// Unlike remove, a SecurityException is logged and then rethrown to the caller.
			return dir.exists();
		} catch (SecurityException se) {
			LOGGER.error(se);
			throw se;
		}
	}

	/**
	 * 指定路径是否是目录
	 * 
	 * @param filePath
	 *            指定路径
	 * @return true：是目录，false：不是目录
	 */
	public static boolean isDirectory(final String filePath) {
		if (StringUtil.isNullOrEmpty(filePath)) {
			LOGGER.warn("filePath is null.");
			return false;
		}

		// Returns false both for a missing path and for a plain file.
		return new File(filePath).isDirectory();
	}

	/**
	 * 建立目录，如果不存在，并添加可读属性<br>
	 * 目录已存在时也添加可读属性
	 * 
	 * @param directoryPath
	 *            要建立的目录
	 * @return 是否创建成功
	 */
	public static boolean createDirectory(final String directoryPath) {
		LOGGER.debug("createDirectory {}", directoryPath);
		if (StringUtil.isNullOrEmpty(directoryPath)) {
			LOGGER.warn("directoryPath is null.");
			return false;
		}

		File dir = new File(directoryPath);
		// Any existing path returns true after its permissions are widened.
		if (dir.exists()) {
			setReadable(dir);
            LOGGER.info("{} exists", directoryPath);
			return true;
		}

		boolean result = false;
		try {
			LOGGER.info("{} mkdirs", directoryPath);
			// mkdirs returns false if any part could not be made. A SecurityException is logged
			// and leaves result false.
			result = dir.mkdirs();
		} catch (SecurityException se) {
			LOGGER.error("mkdir failed.", se);
		}

		if (result) {
			// Only the final directory is widened, not the parents mkdirs created.
			setReadable(dir);
		}

		return result;
	}

	/**
	 * 建立文件并添加读写权限，如果不存在，如果已存在，则覆盖内容
	 * 
	 * @param filePath
	 *            要建立的文件
	 * @param fileContent
	 *            要写入文件的内容
	 * @return 是否创建成功
	 */
	public static boolean createFile(String filePath, String fileContent) {
		LOGGER.debug("createFile {}", filePath);
		// Null content is refused but an empty string is allowed and writes just a line separator.
		if (StringUtil.isNullOrEmpty(filePath) || null == fileContent) {
            LOGGER.warn("Argument is illegal.");
			return false;
		}
		
        Path path = (new File(filePath)).toPath();
        Set<OpenOption> options = new HashSet<>();
        options.add(StandardOpenOption.CREATE_NEW);
        options.add(StandardOpenOption.APPEND);

        // Only a newly created file gets the rw-r--r-- mode; an existing file keeps its mode.
        Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rw-r--r--");
        FileAttribute<Set<PosixFilePermission>> attr = PosixFilePermissions.asFileAttribute(perms);
		File file = new File(filePath);
		if (!file.exists()) {
            // The channel only creates the empty file with that mode and is closed at once. If the
            // file appears between the check and this call, CREATE_NEW fails with an IOException
            // and the method returns false.
            try (SeekableByteChannel sbc = Files.newByteChannel(path, options, attr);) {
                
                LOGGER.debug("createNewFile：{}.", filePath);
				
            } catch (IOException ie) {
                LOGGER.error(ie);
                return false;
            }
		}
		FileWriter fileWriter = null;
		PrintWriter printWriter = null;
		boolean flag = true;
		try {
            LOGGER.debug("begin write file {}.", filePath);
			// Without the append flag FileWriter truncates, so old content is replaced.
			fileWriter = new FileWriter(file);
			printWriter = new PrintWriter(new BufferedWriter(fileWriter));
			// println adds a line separator after the content.
			printWriter.println(fileContent);
			printWriter.flush();
            LOGGER.debug("write file success.");
		} catch (IOException ie) {
            LOGGER.error(ie);
            return false;
		} finally {
			// Closing the PrintWriter closes the writers under it. Only an IOException from the
			// explicit FileWriter close turns the result false.
			if (printWriter != null) {
				printWriter.close();
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException ie) {
	                LOGGER.error(ie);
					flag = false;
				}
			}
		}

		return flag;
	}

	/**
	 * 建立文件并在文件尾添加内容
	 * 
	 * @param filePath
	 *            要建立的文件
	 * @param fileContent
	 *            要写入文件的内容
	 * @return 是否创建成功
	 */
	public static boolean createFileAppend(String filePath, String fileContent) {
		if (StringUtil.isNullOrEmpty(filePath) || null == fileContent) {
            LOGGER.warn("Argument is illegal.");
			return false;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				// The file is created with default permissions. false from createNewFile means the
				// file appeared in the meantime, and the method stops.
				if (!file.createNewFile()) {
                    LOGGER.debug("Create the file {} failed.", filePath);
					return false;
				}
			} catch (IOException ie) {
                LOGGER.error(ie);
				return false;
			}
		}

		FileWriter fileWriter = null;
		PrintWriter printWriter = null;
		boolean flag = true;
		try {
			// The second argument opens the file for append, so each call adds the content plus a
			// line separator at the end.
			fileWriter = new FileWriter(file, true);
			printWriter = new PrintWriter(new BufferedWriter(fileWriter));
			printWriter.println(fileContent);
		} catch (IOException ie) {
            LOGGER.error(ie);
			return false;
		} finally {
			if (printWriter != null) {
				printWriter.close();
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException ie) {
	                LOGGER.error(ie);
					flag = false;
				}
			}
		}

		return flag;
	}

	/**
	 * 判断当前的操作系统是否为UNIX或者LINUX.
	 * 
	 * @return 当前操作系统的类型
	 */
	public static boolean isUnixOrLinux() {
		// The name is lower-cased before matching. For example "Linux" becomes "linux", which
		// contains "nux".
		String os = System.getProperty(PROP_OS_NAME).toLowerCase();

		return os.indexOf(OSNAME_TAG_UNIX) >= 0 || os.indexOf(OSNAME_TAG_ULINUX) >= 0;
	}

	/**
	 * 判断当前的操作系统是否为WINDOWS
	 * 
	 * @return 当前的操作系统是否为WINDOWS
	 */
	public static boolean isWindows() {
		String os = System.getProperty(PROP_OS_NAME).toLowerCase();

		return os.indexOf(OSNAME_TAG_WINDOWS) >= 0;
	}


	/**
	 * 执行赋权命令
	 * 
	 * @return exitValue
	 */
	private static int changeRightHandler(String cmd) {
		// Splitting on single spaces is enough for the constant commands, which hold no quoted
		// arguments. CMD_CHAGERIGHT gives five tokens.
		return changeRightHandler(cmd.split(" "));
	}

	/**
	 * 执行赋权命令
	 * 
	 * @param cmdarray 命令及参数
	 * @return exitValue
	 */
	private static int changeRightHandler(String[] cmdarray) {
		// The joined text is used only for logging.
		String cmd = StringUtils.join(cmdarray, ' ');
        LOGGER.info("changeRightHandler: exec command: {}", cmd);
		int exitVal = 0;

		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(cmdarray);
			// The exit value is whatever the command returned. Any exception, including an
			// interrupted wait, gives -1.
			exitVal = proc.waitFor();
		} catch (Exception ex) {
			LOGGER.error(String.format("changeRightHandler: call system cmd(%s) failed", cmd), ex);
			exitVal = FAILURE_EXITVALUE;
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
        LOGGER.debug("changeRightHandler: cmd={}, result={}", new Object[] { cmd, exitVal });
		return exitVal;
	}

	/**
	 * 赋权
	 * 
	 * @return exitValue
	 */
	public static int changeRight() {
		return changeRightHandler(CMD_CHAGERIGHT);
	}

    /**
     * 赋权
     * 
     * @return exitValue
     */
    public static int changeExecFileRight(String filePath) {
        // trim drops the trailing space before splitting, so base has four tokens. With "--" and
        // the path, cmdarray has six, and a path with spaces stays one argument.
        String[] base = CMD_EXEC_FILE_CHAGERIGHT.trim().split(" ");
        String[] cmdarray = new String[base.length + 2];
        System.arraycopy(base, 0, cmdarray, 0, base.length);
        cmdarray[base.length] = "--";
        cmdarray[base.length + 1] = filePath;
        return changeRightHandler(cmdarray);
    }

	/**
	 * 赋权
	 * 
	 * @return exitValue
	 */
	public static int changeAppTemplateExportPathRight() {
		return changeRightHandler(CMD_EXPORT_APPTEMPLATE_PATH_CHANGERIGHT);
	}

	/**
	 * 调用系统文件移动命令
	 * 
	 * @param source
	 *            原文件路径
	 * @param dest
	 *            目标文件路径
	 * @return exitValue
	 */
	private static int sysMoveFile(String source, String dest) {
		Process proc = null;
		int exitVal = 0;
		String cmd = null;
		String[] cmdarray = null;

		// An OS that matches neither test returns -1 without running anything.
		if (isUnixOrLinux()) {
			cmd = String.format(MV_LINUX, source, dest);
			// "--" ends option parsing, so a path that starts with "-" is read as a path.
			cmdarray = new String[] { "/bin/mv", "--", source, dest };
		} else if (isWindows()) {
			cmd = String.format(MV_WINDOWS, source, dest);
			cmdarray = new String[] { "cmd", "/c", "move", "/y", source, dest };
		} else {
			return FAILURE_EXITVALUE;
		}

		LOGGER.info("exec command: {}", cmd);
		try {
			proc = Runtime.getRuntime().exec(cmdarray);
			exitVal = proc.waitFor();
		} catch (Exception ex) {
			LOGGER.error(String.format("call system cmd(%s) failed", cmd), ex);
			exitVal = FAILURE_EXITVALUE;
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}

		LOGGER.info("exitVal: {}", String.valueOf(exitVal));
		return exitVal;
	}

	/**
	 * 调用系统文件删除命令
	 * 
	 * @param filePath 需要删除的文件路径
	 * @return exitValue
	 */
	public static int sysDeleteFile(String filePath) {
		Process proc = null;
		int exitVal = 0;

		// StringUtils.isEmpty is true for null and "".
		if (StringUtils.isEmpty(filePath)) {
			LOGGER.error("the filePath is invalid");
			exitVal = FAILURE_EXITVALUE;
			return exitVal;
		}

		String cmd = String.format(DELETE_LINUX, filePath);
		// -r removes directories recursively, and -f keeps the exit value 0 when the path does not
		// exist.
		String[] cmdarray = new String[] { "/bin/rm", "-rf", "--", filePath };

		LOGGER.info("exec command: {}", cmd);
		try {
			proc = Runtime.getRuntime().exec(cmdarray);
			exitVal = proc.waitFor();
		} catch (Exception ex) {
			LOGGER.error(String.format("call system cmd(%s) failed", cmd), ex);
			exitVal = FAILURE_EXITVALUE;
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}

		LOGGER.info("exitVal: {}", String.valueOf(exitVal));
		return exitVal;
	}

	/**
	 * 更改文件属性
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 更改是否成功
	 */
	public static boolean changeFileProperty(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
            LOGGER.error("the filePath is invalid");
            return false;
        }

		// The formatted string is only logged; the array below is what runs.
		String command = String.format(CHANGE_FILE_PROPERTY_COMMAND_TEMPLATE, filePath);
        LOGGER.info("exec cmd: " + command);

		try {
			// The chmod exit value is not examined. An IOException, which InstallProcessHelper
			// raises on an exception or a timeout, is only logged, so the group change still runs.
			InstallProcessHelper.runCommand(new String[] { "sudo", "/bin/chmod", "644", "--", filePath },
					AppConfigUtil.getTimeOut());
		} catch (IOException e) {
            LOGGER.error(String.format("exec cmd(%s) failed.", command), e);
		}

        command = CHANGE_FILE_GROUP_COMMAND_TEMPLATE;
        LOGGER.info("exec cmd: " + command);
		try {
			// The command string is split on whitespace. true only means no IOException was
			// raised; the exit value is not checked.
			InstallProcessHelper.runCommand(command);
			return true;
		} catch (IOException e) {
            LOGGER.error(String.format("exec cmd(%s) failed.", command), e);
			return false;
		}
	}

	/**
	 * 更改文件所在目录的属性
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 更改是否成功
	 */
	public static boolean changeISOFilePrivilige(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            LOGGER.error("the filePath is invalid");
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
        	return false;
        }
        // Taking the absolute file first gives a bare name such as "a.iso" the working directory
        // as its parent instead of null.
        String tempFile = file.getAbsoluteFile().getParentFile().getPath();
        
		String command = String.format(CHANGE_ISO_PROPERTY_COMMAND, tempFile);
        // The mode is applied recursively to the whole parent directory, not only to the file.
        String[] cmdarray = new String[] { "sudo", "/bin/chmod", "775", "-R", "--", tempFile };
        LOGGER.info("exec cmd: " + command);

		//调用系统命令修改目录权限
        int exitVal = 0;
        Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(cmdarray);
			exitVal = proc.waitFor();
		} catch (Exception ex) {
			LOGGER.error(String.format("call system cmd(%s) failed", command), ex);
			exitVal = FAILURE_EXITVALUE;
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
		// Only the -1 set on an exception counts as failure, so a nonzero exit from chmod still
		// returns true.
		if (exitVal == FAILURE_EXITVALUE) {
			return false;
		}
		return true;
	}

	/**
	 * set read permission for app template storage directory
	 * 
	 * @param file
	 *            要添加可读属性的文件或目录
	 */
	private static void setReadable(File file) {
        LOGGER.info("set {} readable", file.getName());
		try {
			// ownerOnly false grants the bit to all users. Directories also get execute so their
			// contents can be traversed. The boolean results are ignored.
			if (file.isDirectory()) {
				file.setExecutable(true, false);
			}

			file.setReadable(true, false);
        } catch (Exception ex) {
            LOGGER.warn("setReadable failed.", ex);
		}
	}

}
