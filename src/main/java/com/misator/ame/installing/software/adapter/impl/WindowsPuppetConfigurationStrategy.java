/*
 * Builds the Puppet manifest text for one Windows node per call, covering four jobs: uploading a
 * package over FTP, installing an MSI, uninstalling an MSI and running a batch command. Each
 * public method first normalizes the destination path with transformPathToWindows and splits it
 * with PuppetOperation.parseString. It then walks the parts to emit a chain of directory
 * resources, each naming the previous one as parent, and ends with a file resource. The install,
 * uninstall and command methods then append exec blocks subscribed to that file. Install and
 * uninstall also add a second exec that removes the package directory after the first exec has
 * run.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.software.common.CommandInfo;
import com.misator.ame.installing.software.common.FtpConfigInfo;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

import java.util.List;

import org.wcc.framework.log.AppLogger;

/**
 * Holds no per-call state apart from the logger; each method returns a new builder whose text
 * opens with node '<id>' { and closes with }.
 */
class WindowsPuppetConfigurationStrategy implements PuppetConfigurationStrategy {
    private static final AppLogger LOGGER = AppLogger.getInstance(WindowsPuppetConfigurationStrategy.class);
    /**
     * Index of the last path element when the path is only a drive plus a file (two elements);
     * generateUploadFileContent handles that case outside the loop.
     */
    private final int MIN_PATH = 1;

    @Override
    public StringBuilder generateUploadFileContent(NodeInfo node, String destPath, SoftwarePackageInfo software, FtpConfigInfo ftpConfig) {
        StringBuilder stringContentBuilder = new StringBuilder();
        // Opens the node block; the matching closing brace is appended after all resources.
        String firstLine = String.format("node '%s'", node.getNodeID());
        stringContentBuilder.append(firstLine);
        stringContentBuilder.append(System.getProperty("line.separator"));
        stringContentBuilder.append("{");
        stringContentBuilder.append(System.getProperty("line.separator"));
        /* Support path using "\\" or "/"
         * Divide the destination path
         * Generate the file content
         */
        final String destPathBuf = transformPathToWindows(destPath);
        // destPathBuf holds every separator as two backslash characters (C:/a/x.msi becomes
        // C:\\a\\x.msi), and the loops below re-insert that same two-character separator when
        // rebuilding paths.
        final List<String> dirList = PuppetOperation.parseString(destPathBuf, "\\\\");

        // Index of the last element, the file name; for the elements C:, a, b, x.msi it is 3.
        final int listSize = dirList.size() - 1;
        // number starts at -1 so the first increment yields 0 for the drive; secondNumber marks
        // the first directory below the drive, which gets no parent.
        int number = -1;
        int secondNumber = 1;
        StringBuilder followDirString = new StringBuilder();
        followDirString.append("");
        String dirString;
        String fileContent = "";
        String parentDirString = "";
        // With exactly two elements, the loop would send index 1 into the first-directory branch,
        // so that case emits the file directly with an empty parent.
        if (listSize != MIN_PATH) {
            // The first element is the drive and gets no resource of its own
            for (String dirName : dirList) {
                // For C:/a/b/x.msi this yields directory C:\\a with no parent, then directory
                // C:\\a\\b with parent C:\\a, then file C:\\a\\b\\x.msi with parent C:\\a\\b.
                if (0 == ++number) {
                    followDirString.append(dirName);
                    continue;
                } else {
                    dirString = dirName;
                }
                // followDirString accumulates the full path so far in the same doubled-separator
                // form as destPathBuf.
                followDirString.append("\\\\");
                followDirString.append(dirString);
                // First directory below the drive
                if (secondNumber == number) {
                    fileContent = PuppetOperation
                            .fileCombine(followDirString.toString(), "directory", "", "", "", "");
                    stringContentBuilder.append(fileContent);
                    // Remembered so that the next resource names this directory as its parent.
                    parentDirString = followDirString.toString();
                }
                // Other directory except the last directory
                else if (number < listSize) {
                    fileContent = PuppetOperation.fileCombine(followDirString.toString(),
                            "directory", parentDirString, "", "", "");
                    stringContentBuilder.append(fileContent);
                    parentDirString = followDirString.toString();
                }
                // The last directory
                else {
                    // Only the final element becomes the file resource, built by ftpsFileCombing
                    // from the package path, the package id and the FTP username and password.
                    fileContent = PuppetOperation
                            .ftpsFileCombing(followDirString.toString(), "", parentDirString, software.getPath(),
                                    software.getSoftwareID(), "true", ftpConfig.getUsername(), ftpConfig.getPasswd());
                    stringContentBuilder.append(fileContent);
                }
            }
        } else {
            // File placed directly under the drive root
            fileContent = PuppetOperation.ftpsFileCombing(destPathBuf, "", parentDirString, software.getPath(),
                    software.getSoftwareID(), "true", ftpConfig.getUsername(), ftpConfig.getPasswd());
            stringContentBuilder.append(fileContent);
        }

        stringContentBuilder.append("}");
        stringContentBuilder.append(System.getProperty("line.separator"));
        return stringContentBuilder;
    }

    @Override
    public StringBuilder generateUninstallFileContent(NodeInfo node, SoftwarePackageInfo software, final String destPath) {
        StringBuilder stringContentBuilder = new StringBuilder();
        String firstLine = String.format("node '%s'", node.getNodeID());
        stringContentBuilder.append(firstLine);
        stringContentBuilder.append(System.getProperty("line.separator"));
        stringContentBuilder.append("{");
        stringContentBuilder.append(System.getProperty("line.separator"));
        /* Support path using "\\" or "/"
         * Divide the destination path
         * Generate the file content
         */
        final String destPathBuf = transformPathToWindows(destPath);
        final List<String> dirList = PuppetOperation.parseString(destPathBuf, "\\\\");

        final int listSize = dirList.size() - 1;
        int number = -1;
        int secondNumber = 1;
        StringBuilder followDirString = new StringBuilder();
        followDirString.append("");
        String dirString;
        String fileContent = "";
        String parentDirString = "";
        // Same walk as in the upload method, but the last element is built with fileCombine from
        // the package path and id instead of FTP details.
        for (String dirName : dirList) {
            if (0 == ++number) {
                followDirString.append(dirName);
                continue;
            } else {
                dirString = dirName;
            }
            followDirString.append("\\\\");
            followDirString.append(dirString);
            // First directory below the drive
            if (secondNumber == number) {
                fileContent = PuppetOperation.fileCombine(followDirString.toString(), "directory", "", "", "", "");
                stringContentBuilder.append(fileContent);
                parentDirString = followDirString.toString();
            }
            // Other directory except the last directory
            else if (number < listSize) {
                fileContent = PuppetOperation.fileCombine(followDirString.toString(),
                        "directory", parentDirString, "", "", "");
                stringContentBuilder.append(fileContent);
                parentDirString = followDirString.toString();
            }
            // The last directory
            else {
                fileContent = PuppetOperation.fileCombine(followDirString.toString(),
                        "", parentDirString, software.getPath(), software.getSoftwareID(), "true");
                stringContentBuilder.append(fileContent);
            }
        }

        // Reference to the package file resource, used as the subscribe target so that the
        // uninstall exec reacts to that file resource.
        String fileContain = String.format("File[\"%s\"]", followDirString.toString());
        // Puppet reads each doubled backslash inside a double-quoted string as one, so msiexec
        // sees an ordinary Windows path.
        String uninstallCommand = String.format("msiexec.exe /quiet /x %s", followDirString.toString());
        String uninstallContent = generateExecCommandContent(uninstallCommand, fileContain);
        stringContentBuilder.append(uninstallContent);

        // Cut off the last escaped separator ("\\\\") and the file name
        int index = destPathBuf.lastIndexOf("\\");
        // lastIndexOf finds the second backslash of the last separator pair, so index-1 drops that
        // pair and the file name: for C:\\a\\x.msi the index is 6 and deletePath is C:\\a. A path
        // with no separator gives index -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String deletePath = destPathBuf.substring(0, (index -1));
        // rd /s /q quietly removes the whole directory tree, including the package file.
        String deleteCommand = String.format("cmd /c rd /s /q %s", deletePath);
        // Exec resources are titled by their command text, so this reference must match
        // uninstallCommand exactly; it makes the delete run after the uninstall exec.
        String execContain = String.format("Exec[\"%s\"]", uninstallCommand);
        String deleteContent = generateExecCommandContent(deleteCommand, execContain);
        stringContentBuilder.append(deleteContent);
        stringContentBuilder.append("}");
        stringContentBuilder.append(System.getProperty("line.separator"));
        return stringContentBuilder;
    }

    @Override
    public StringBuilder generateInstallFileContent(NodeInfo node, SoftwarePackageInfo software, String destPath) {
        StringBuilder stringContentBuilder = new StringBuilder();
        String firstLine = String.format("node '%s'", node.getNodeID());
        stringContentBuilder.append(firstLine);
        stringContentBuilder.append(System.getProperty("line.separator"));
        stringContentBuilder.append("{");
        stringContentBuilder.append(System.getProperty("line.separator"));
        /* Support path using "\\" or "/"
         * Divide the destination path
         * Generate the file content
         */
        final String destPathBuf = transformPathToWindows(destPath);
        final List<String> dirList = PuppetOperation.parseString(destPathBuf, "\\\\");

        final int listSize = dirList.size() - 1;
        int number = -1;
        int secondNumber = 1;
        StringBuilder followDirString = new StringBuilder();
        followDirString.append("");
        String dirString;
        String fileContent = "";
        String parentDirString = "";
        for (String dirName : dirList) {
            if (0 == ++number) {
                followDirString.append(dirName);
                continue;
            } else {
                dirString = dirName;
            }
            followDirString.append("\\\\");
            followDirString.append(dirString);
            // First directory below the drive
            if (secondNumber == number) {
                fileContent = PuppetOperation
                        .fileCombine(followDirString.toString(), "directory", "", "", "", "");
                stringContentBuilder.append(fileContent);
                parentDirString = followDirString.toString();
            }
            // Other directory except the last directory
            else if (number < listSize) {
                fileContent = PuppetOperation.fileCombine(followDirString.toString(),
                        "directory", parentDirString, "", "", "");
                stringContentBuilder.append(fileContent);
                parentDirString = followDirString.toString();
            }
            // The last directory
            else {
                fileContent = PuppetOperation.fileCombine(followDirString.toString(),
                        "", parentDirString, software.getPath(), software.getSoftwareID(), "true");
                stringContentBuilder.append(fileContent);
            }
        }

        String fileContain = String.format("File[\"%s\"]", followDirString.toString());
        String installCommand;
        // The parameters are escaped because they end up inside double-quoted Puppet strings, both
        // as the exec title and as the command.
        if (StringUtil.isNullOrEmpty(software.getParameter())) {
            installCommand = String.format("msiexec.exe /quiet /i %s", followDirString.toString());
        } else {
            installCommand = String.format("msiexec.exe /quiet /i %s %s", followDirString.toString(),
                    escapeForPuppetString(software.getParameter()));
        }
        String installContent = generateExecCommandContent(installCommand, fileContain);
        stringContentBuilder.append(installContent);

        // Cut off the last escaped separator ("\\\\") and the file name
        int index = destPathBuf.lastIndexOf("\\");
        // Same cut as in the uninstall method: drops the last doubled separator and the file name,
        // leaving the package directory.
        String deletePath = destPathBuf.substring(0, (index -1));
        String deleteCommand = String.format("cmd /c rd /s /q %s", deletePath);
        // The delete exec subscribes to the install exec by its title, which is the full install
        // command, including any escaped parameters.
        String execContain = String.format("Exec[\"%s\"]", installCommand);
        String deleteContent = generateExecCommandContent(deleteCommand, execContain);
        stringContentBuilder.append(deleteContent);
        stringContentBuilder.append("}");
        stringContentBuilder.append(System.getProperty("line.separator"));
        return stringContentBuilder;
    }

    @Override
    public StringBuilder generateExecCommandFileContent(NodeInfo node, CommandInfo command, String destPath) {
        // Writes the command text to a per-node batch file under /etc/puppet/files; a failed write
        // is only logged, and building the manifest continues.
        String execFilePath =  String.format("/etc/puppet/files/%s_exec.bat", node.getNodeID());
        LOGGER.info(execFilePath);
        if (!FileOperation.createFile(execFilePath, command.getCommand())) {
            LOGGER.warn("Create {} failed.", execFilePath);
        }
        FileOperation.changeExecFileRight(execFilePath);
        String pathPuppet = null;
        // pathPuppet stays null when no path is given; otherwise its backslashes are doubled for a
        // Puppet double-quoted string.
        if (!StringUtil.isNullOrEmpty(command.getPath())) {
            pathPuppet = command.getPath().replace("\\", "\\\\");
        }
        StringBuilder stringContentBuilder = new StringBuilder();
        String firstLine = String.format("node '%s'", node.getNodeID());
        stringContentBuilder.append(firstLine);
        stringContentBuilder.append(System.getProperty("line.separator"));
        stringContentBuilder.append("{");
        stringContentBuilder.append(System.getProperty("line.separator"));
        /* Support path using "\\" or "/"
         * Divide the destination path
         * Generate the file content
         */
        final String destPathBuf = transformPathToWindows(destPath);
        final List<String> dirList = PuppetOperation.parseString(destPathBuf, "\\\\");

        final int listSize = dirList.size() - 1;
        int number = -1;
        int secondNumber = 1;
        StringBuilder followDirString = new StringBuilder();
        followDirString.append("");
        String dirString;
        String fileContent = "";
        String parentDirString = "";
        for (String dirName : dirList) {
            if (0 == ++number) {
                followDirString.append(dirName);
                continue;
            } else {
                dirString = dirName;
            }
            followDirString.append("\\\\");
            followDirString.append(dirString);
            // First directory below the drive
            if (secondNumber == number && number < listSize) {
                fileContent= PuppetOperation
                        .fileCombine(followDirString.toString(), "directory", "", "", "", "");
                stringContentBuilder.append(fileContent);
                parentDirString = followDirString.toString();
            }
            // Other directory except the last directory
            else if (number < listSize) {
                fileContent = PuppetOperation.fileCombine(followDirString.toString(),
                        "directory", parentDirString, "", "", "");
                stringContentBuilder.append(fileContent);
                parentDirString = followDirString.toString();
            }
            // The last directory
            else {
                // The file resource takes the generated batch file path as its source argument in
                // place of a package path.
                fileContent = PuppetOperation.fileCombine(followDirString.toString(),
                        "", parentDirString, execFilePath, "/", "true");
                stringContentBuilder.append(fileContent);
            }
        }

        String fileContain = String.format("File[\"%s\"]", followDirString.toString());
        // Delegates the exec block to PuppetOperation, which receives the command, its escaped
        // path, the file reference and the destination path; this differs from the private
        // two-argument helper below.
        String execContent = PuppetOperation.generateExecCommandContent(command, pathPuppet, fileContain, destPathBuf);
        stringContentBuilder.append(execContent);
        stringContentBuilder.append("}");
        stringContentBuilder.append(System.getProperty("line.separator"));
        return stringContentBuilder;
    }

    /**
     * Order matters: backslashes are doubled first, so the backslashes added before quotes and $
     * are not doubled again. For example, a"b becomes a\"b and $x becomes \$x, which keeps Puppet
     * from treating it as a variable.
     */
    private static String escapeForPuppetString(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$");
    }

    /**
     * Both separator styles end up as two backslash characters: C:\tmp/x.msi gives C:\\tmp\\x.msi.
     * Converting / first would not work, because the backslash step would then double that output
     * again.
     */
    private static String transformPathToWindows(String transformedPath) {
        String path = transformedPath.replace("\\", "\\\\");
        return path.replace("/", "\\\\");
    }

    /**
     * Emits one Puppet exec block titled by the command itself, so other resources can reference
     * it as Exec["<command>"]. Because refreshonly is true, the exec runs only when the resource
     * it subscribes to sends it a refresh.
     */
    private static String generateExecCommandContent(String command, String subscribe) {
        StringBuilder execCommandContent = new StringBuilder();
        execCommandContent.append("    ");
        execCommandContent.append("exec");
        execCommandContent.append(System.getProperty("line.separator"));
        execCommandContent.append("    ");
        execCommandContent.append("{");
        execCommandContent.append(System.getProperty("line.separator"));
        String fileTitle = String.format("        \"%s\":", command);
        execCommandContent.append(fileTitle);
        execCommandContent.append(System.getProperty("line.separator"));
        String commandLine = String.format("        %s => \"%s\",", "command", command);
        execCommandContent.append(commandLine);
        execCommandContent.append(System.getProperty("line.separator"));
        // The path attribute comes from PuppetOperation.transformString called with an empty
        // string, and it is written without quotes.
        String pathTransformation = PuppetOperation.transformString("", false);
        String commandPath = String.format("        %s => %s,", "path", pathTransformation);
        execCommandContent.append(commandPath);
        execCommandContent.append(System.getProperty("line.separator"));
        String fileDepend = String.format("        %s => %s,", "subscribe", subscribe);
        execCommandContent.append(fileDepend);
        execCommandContent.append(System.getProperty("line.separator"));
        String refreshonlyLine = String.format("        %s => \"true\",", "refreshonly");
        execCommandContent.append(refreshonlyLine);
        execCommandContent.append(System.getProperty("line.separator"));
        String timeoutLine = String.format("        %s => \"-1\",", "timeout");
        execCommandContent.append(timeoutLine);
        execCommandContent.append(System.getProperty("line.separator"));
        execCommandContent.append("    ");
        execCommandContent.append("}");
        execCommandContent.append(System.getProperty("line.separator"));
        return execCommandContent.toString();
    }
}
