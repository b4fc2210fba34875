/*
 * Builds Puppet manifest text for one node as a StringBuilder, wrapped in a node 'ID' block, for
 * uploading, installing or uninstalling a package or running a command. The upload, install and
 * exec methods share one walk over the pieces of destPath. In it, each growing prefix becomes a
 * directory entry chained to its parent and the last piece becomes a file entry, built by
 * PuppetOperation helpers. Uninstall instead runs rpm -qp on the package file to learn the package
 * name. The exec method also writes the command to a script file on this machine before building
 * its text.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.InstallProcessHelper;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.software.common.CommandInfo;
import com.misator.ame.installing.software.common.FtpConfigInfo;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.wcc.framework.log.AppLogger;

class LinuxPuppetConfigurationStrategy implements PuppetConfigurationStrategy {

	private static final AppLogger LOGGER = AppLogger
			.getInstance(LinuxPuppetConfigurationStrategy.class);

	/**
	 * @param nodeInfo
	 * @param destPath
	 * @param software
	 * @param ftpConfig
	 * @return
	 */
	@Override
	public StringBuilder generateUploadFileContent(NodeInfo nodeInfo,
			String destPath, SoftwarePackageInfo software,
			FtpConfigInfo ftpConfig) {
		LOGGER.debug("enter generateUploadFileContent."
				+ "node={},destPath={},software={},ftpConfig={}", new Object[]{nodeInfo,
				destPath, software, ftpConfig});

		StringBuilder stringContentBuilder = new StringBuilder();
		// Every manifest opens with a node block keyed by the node ID, such as node 'n1' and an
		// opening brace on the next line; the matching closing brace is appended last.
		String firstLine = String.format("node '%s'", nodeInfo.getNodeID());
		stringContentBuilder.append(firstLine);
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("{");
		stringContentBuilder.append(System.getProperty("line.separator"));

		// The pieces come from splitting destPath on runs of slashes. Each piece is appended to
		// followDirString behind File.separator, so that builder always holds the path rebuilt up
		// to the current piece.
		List<String> dirList = PuppetOperation.parseString(destPath, "[/]+");
		int listSize = dirList.size();
		StringBuilder followDirString = new StringBuilder();
		followDirString.append("");

		String fileContent = "";
		String parentDirString = "";

		// number counts pieces from 1 and secondNumber stays 1, so the first branch can match only
		// the first piece.
		int number = 0;
		int secondNumber = 1;
		for (String dir : dirList) {
			number++;
			String dirString = dir;
			followDirString.append(File.separator);
			followDirString.append(dirString);
			// The first piece, when it is not also the last, becomes a directory with no parent.
			// With a one-piece path this test fails, and that piece falls through to the file
			// entry.
			if (secondNumber == number && number != listSize) {
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "directory", "", "", "",
						"");
				stringContentBuilder.append(fileContent);
				parentDirString = followDirString.toString();
				continue;
			} else if (number < listSize) {
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "directory",
						parentDirString, "", "", "");
				stringContentBuilder.append(fileContent);
				parentDirString = followDirString.toString();
				continue;
			} else {
				// The last piece is the target file, sourced from software.getPath() with the FTP
				// username and password from ftpConfig; its type argument is empty, where
				// directory entries pass "directory".
				fileContent = PuppetOperation.ftpsFileCombing(
						followDirString.toString(), "", parentDirString,
						software.getPath(), software.getSoftwareID(), "true",
						ftpConfig.getUsername(), ftpConfig.getPasswd());
				stringContentBuilder.append(fileContent);
			}
		}

		// An empty piece list skips the loop entirely, leaving just the node header and this
		// closing brace.
		stringContentBuilder.append("}");
		stringContentBuilder.append(System.getProperty("line.separator"));
		return stringContentBuilder;
	}

	/**
	 * @param nodeInfo
	 * @param software
	 * @param destPath
	 * @return
	 */
	@Override
	public StringBuilder generateUninstallFileContent(NodeInfo nodeInfo,
			SoftwarePackageInfo software, String destPath) {
		StringBuilder stringContentBuilder = new StringBuilder();
		String firstLine = String.format("node '%s'", nodeInfo.getNodeID());
		stringContentBuilder.append(firstLine);
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("{");
		stringContentBuilder.append(System.getProperty("line.separator"));

		stringContentBuilder.append("    ");
		stringContentBuilder.append("package");
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("    ");
		stringContentBuilder.append("{");
		stringContentBuilder.append(System.getProperty("line.separator"));

		// cmd only feeds the log lines; the query itself runs through queryRpmName, which passes
		// the path as its own process argument.
		String cmd = String.format("rpm -qp %s", software.getPath());
		LOGGER.info("exec command: {}", cmd);
		String rpmName;
		// When the query throws or yields a null or empty name, the method returns null rather
		// than the header built so far, so callers must check for null.
		try {
			rpmName = queryRpmName(software.getPath());
		} catch (IOException ioe) {
			LOGGER.warn("exec command: {} failed.", cmd);
			return null;
		}

		if (rpmName == null || rpmName.isEmpty()) {
			LOGGER.warn("exec command: {} failed.", cmd);
			return null;
		}

		// The package is named by what rpm reports rather than by the software ID, and is set to
		// absent with the software's own provider.
		String packageTitle = String.format("        \"%s\":", rpmName);
		stringContentBuilder.append(packageTitle);
		stringContentBuilder.append(System.getProperty("line.separator"));
		String packageEnsure = String.format("        %s => \"%s\",",
				"ensure", "absent");
		stringContentBuilder.append(packageEnsure);
		stringContentBuilder.append(System.getProperty("line.separator"));
		String provider = String.format("        %s => \"%s\",", "provider",
				software.getProvider());
		stringContentBuilder.append(provider);
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("    ");
		stringContentBuilder.append("}");
		stringContentBuilder.append(System.getProperty("line.separator"));

		stringContentBuilder.append("}");
		stringContentBuilder.append(System.getProperty("line.separator"));
		return stringContentBuilder;
	}

	/**
	 * Runs rpm -qp on the package file and returns its standard output as one trimmed string. A
	 * null path returns null without starting any process, and a missing rpm program surfaces as
	 * the IOException thrown by start().
	 */
	private static String queryRpmName(String packagePath) throws IOException {
		if (packagePath == null) {
			return null;
		}
		ProcessBuilder builder = new ProcessBuilder("rpm", "-qp", packagePath);
		// Standard error goes to this JVM's own error stream, so rpm's error text never becomes
		// part of the returned name.
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process process = builder.start();
		StringBuilder output = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				process.getInputStream(), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// The separator goes only between lines, so single-line output comes back with no
				// line break in it.
				if (output.length() > 0) {
					output.append(System.getProperty("line.separator"));
				}
				output.append(line);
			}
		} finally {
			// The finally block closes the reader even when readLine throws.
			reader.close();
		}
		return output.toString().trim();
	}

	/**
	 * @param nodeInfo
	 * @param software
	 * @param destPath
	 * @return
	 */
	@Override
	public StringBuilder generateInstallFileContent(NodeInfo nodeInfo,
			SoftwarePackageInfo software, String destPath) {
		StringBuilder stringContentBuilder = new StringBuilder();
		String firstLine = String.format("node '%s'", nodeInfo.getNodeID());
		stringContentBuilder.append(firstLine);
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("{");
		stringContentBuilder.append(System.getProperty("line.separator"));

		// Same directory walk as the upload manifest, except that the first piece always becomes a
		// parentless directory here, so a one-piece destPath yields no file entry.
		List<String> dirList = PuppetOperation.parseString(destPath, "[/]+");
		int listSize = dirList.size();
		StringBuilder followDirString = new StringBuilder();
		followDirString.append("");

		String fileContent = "";
		String parentDirString = "";
		int number = 0;
		int secondNumber = 1;
		for (String dir : dirList) {
			number++;
			String dirString = dir;
			followDirString.append(File.separator);
			followDirString.append(dirString);
			if (secondNumber == number) {
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "directory", "", "", "",
						"");
				stringContentBuilder.append(fileContent);
				parentDirString = followDirString.toString();
				continue;
			} else if (number < listSize) {
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "directory",
						parentDirString, "", "", "");
				stringContentBuilder.append(fileContent);
				parentDirString = followDirString.toString();
				continue;
			} else {
				// The last piece becomes a file whose source is software.getPath(); the software
				// ID and "true" are passed on to fileCombine.
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "", parentDirString,
						software.getPath(), software.getSoftwareID(), "true");
				stringContentBuilder.append(fileContent);
			}
		}

		stringContentBuilder.append("    ");
		stringContentBuilder.append("package");
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("    ");
		stringContentBuilder.append("{");
		stringContentBuilder.append(System.getProperty("line.separator"));
		// The package entry is named by the software ID, ensured installed, requires the File
		// entry for destPath and installs from destPath as its source.
		String packageTitle = String.format("        \"%s\":",
				software.getSoftwareID());
		stringContentBuilder.append(packageTitle);
		stringContentBuilder.append(System.getProperty("line.separator"));
		String packageEnsure = String.format("        %s => \"%s\",",
				"ensure", "installed");
		stringContentBuilder.append(packageEnsure);
		stringContentBuilder.append(System.getProperty("line.separator"));

		String fileContain = String.format("File[\"%s\"]", destPath);
		String fileDepend = String.format("        %s => %s,", "require",
				fileContain);
		stringContentBuilder.append(fileDepend);
		stringContentBuilder.append(System.getProperty("line.separator"));
		String packageSource = String.format("        %s => \"%s\",", "source",
				destPath);
		stringContentBuilder.append(packageSource);
		stringContentBuilder.append(System.getProperty("line.separator"));
		String provider = String.format("        %s => \"%s\",", "provider",
				software.getProvider());
		stringContentBuilder.append(provider);
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("    ");
		stringContentBuilder.append("}");
		stringContentBuilder.append(System.getProperty("line.separator"));

		// A delete entry then removes the directory holding destPath and is tied to Package[ID].
		// For example, /opt/app/pkg.rpm gives /bin/rm -rf /opt/app.
		String destDirPath = new File(destPath).getParent();
		String deleteCommand = String.format("/bin/rm -rf %s", destDirPath);
		String packageContain = String.format("Package[\"%s\"]",
				software.getSoftwareID());
		String deleteFileContent = PuppetOperation.generateDeleteContent(
				deleteCommand, packageContain);
		stringContentBuilder.append(deleteFileContent);
		stringContentBuilder.append("}");
		stringContentBuilder.append(System.getProperty("line.separator"));
		return stringContentBuilder;
	}

	@Override
	public StringBuilder generateExecCommandFileContent(NodeInfo nodeInfo,
			CommandInfo command, String destPath) {

		// The command text is written to a local script named after the node ID; node n1 gives
		// /etc/puppet/files/n1_exec.sh. A failed write is only logged, and the method still sets
		// the file executable and builds the manifest.
		String execFilePath = String.format("/etc/puppet/files/%s_exec.sh",
				nodeInfo.getNodeID());
		LOGGER.info(execFilePath);
		if (!FileOperation.createFile(execFilePath, command.getCommand())) {
			LOGGER.warn("Create {} failed.", execFilePath);
		}

		FileOperation.changeExecFileRight(execFilePath);

		// pathPuppet stays null when the command has no path; otherwise each backslash is doubled,
		// so C:\app becomes C:\\app before it goes into the text.
		String pathPuppet = null;
		if (!StringUtil.isNullOrEmpty(command.getPath())) {
			pathPuppet = command.getPath().replace("\\", "\\\\");
		}

		StringBuilder stringContentBuilder = new StringBuilder();
		String firstLine = String.format("node '%s'", nodeInfo.getNodeID());
		stringContentBuilder.append(firstLine);
		stringContentBuilder.append(System.getProperty("line.separator"));
		stringContentBuilder.append("{");
		stringContentBuilder.append(System.getProperty("line.separator"));

		List<String> dirList = PuppetOperation.parseString(destPath, "[/]+");
		int listSize = dirList.size();
		StringBuilder followDirString = new StringBuilder();
		followDirString.append("");

		String fileContent = "";
		String parentDirString = "";
		int number = 0;
		int secondNumber = 1;
		// Same walk as the install manifest: the first piece is always a parentless directory and
		// only a later last piece becomes the file entry.
		for (String dir : dirList) {
			number++;
			String dirString = dir;
			followDirString.append(File.separator);
			followDirString.append(dirString);
			if (secondNumber == number) {
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "directory", "", "", "",
						"");
				stringContentBuilder.append(fileContent);
				parentDirString = followDirString.toString();
				continue;
			} else if (number < listSize) {
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "directory",
						parentDirString, "", "", "");
				stringContentBuilder.append(fileContent);
				parentDirString = followDirString.toString();
				continue;
			}else {
				// The file entry for the last piece takes the local script path execFilePath as
				// its source argument.
				fileContent = PuppetOperation.fileCombine(
						followDirString.toString(), "", parentDirString,
						execFilePath, "/", "true");
				stringContentBuilder.append(fileContent);
			}
		}
		// The exec entry runs the rebuilt path with /bin/bash and refers to its File entry by that
		// same path; pieces tmp, run, job.sh give /bin/bash /tmp/run/job.sh.
		String fileContain = String.format("File[\"%s\"]",
				followDirString.toString());
		String execCommand = String.format("/bin/bash %s",
				followDirString.toString());
		String execContent = PuppetOperation.generateExecCommandContent(
				command, pathPuppet, fileContain, execCommand);
		stringContentBuilder.append(execContent);

		stringContentBuilder.append("}");
		stringContentBuilder.append(System.getProperty("line.separator"));
		return stringContentBuilder;
	}

}
