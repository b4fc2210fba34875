/*
 * Groups host-level helpers: the deployment scenario from SystemConfigHwService, a PVM
 * default-policy flag read from a local properties file, the GMN floating IP parsed from shell
 * ifconfig output, and file-name logging helpers. Failures are logged and turned into fallback
 * values such as false, an empty string or null rather than thrown. The PVM flag is the only
 * shared state. PVM_POLICY_MAP is filled on the first call to getPVMDefaultPolicyFlg and reused
 * after that.
 */
package com.misator.ame.common.util;

import com.misator.ame.installing.common.AppConfigUtil;
import com.misator.extern.irm.rpool.system.service.SystemConfigHwService;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

public class CommonUtil {

    private static final AppLogger LOGGER = AppLogger.getInstance(CommonUtil.class);

    /**
     * Holds at most the "default" key. Once filled it is never cleared, so later edits to the
     * properties file are not read again in the same process.
     */
    private static final Map<String, Boolean> PVM_POLICY_MAP = new HashMap<String, Boolean>(1);

    private static final String NONE_ALL_IN_ONE = "noneAllInOne";

    public static boolean isAllInOneScenario() {
        SystemConfigHwService sysConfig =
                (SystemConfigHwService) ServiceProxyFactory.lookup(SystemConfigHwService.class);
        if (null == sysConfig) {
            LOGGER.error("isAllInOneScenario: sysConfig null");
            return false;
        }
        String deployScenario = null;
        try {
            deployScenario = sysConfig.getDeployScenarios();
        } catch (ResourceOperationException e) {
            LOGGER.error("isAllInOneScenario: ResourceOperationException e", e);
            return false;
        }
        LOGGER.debug("isAllInOneScenario: deployScenario={}", deployScenario);
        // Every value other than noneAllInOne counts as all-in-one, including a null scenario.
        // Besides that exact value, false comes only from a missing service or a
        // ResourceOperationException.
        if (NONE_ALL_IN_ONE.equals(deployScenario)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean getPVMDefaultPolicyFlg() {
        if (PVM_POLICY_MAP.isEmpty()) {
            initPVMPolicy();
        }
        // Each path through initPVMPolicy that returns normally puts "default", so the unboxing
        // here gets a value.
        boolean retur = PVM_POLICY_MAP.get("default");
        LOGGER.debug("getPVMDefaultPolicyFlg: retur={}", retur);
        return retur;
    }

    private static void initPVMPolicy() {
        Properties prop = new Properties();
        InputStream propIn = null;
        try {
            // The path is relative to the working directory. A missing or unreadable file leaves
            // prop empty, and the flag then falls back to false below.
            propIn = new BufferedInputStream(new FileInputStream("config/pvm_config.properties"));
            prop.load(propIn);
        } catch (FileNotFoundException e) {
            LOGGER.error("initPVMPolicy: FileNotFoundException e", e);
        } catch (IOException e) {
            LOGGER.error("initPVMPolicy: IOException e", e);
        } finally {
            if (null != propIn) {
                try {
                    propIn.close();
                    propIn = null;
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        }
        String defaultPolicyFlg = prop.getProperty("default");
        if (StringUtils.isEmpty(defaultPolicyFlg)) {
            PVM_POLICY_MAP.put("default", false);
            return;
        }
        try {
            // parseBoolean gives true only for "true" in any letter case, so "TRUE" gives true
            // while "yes" or "1" give false.
            boolean defaultFlg = Boolean.parseBoolean(defaultPolicyFlg);
            PVM_POLICY_MAP.put("default", defaultFlg);
        } catch (Exception e) {
            LOGGER.error("initPVMPolicy: Exception e", e);
            PVM_POLICY_MAP.put("default", false);
        }
    }

    /**
     * 获取GMN浮动IP，先查询GmnEx:1，未取到时再查询GmnEx
     */
    public static String getGmnFloatIp() {
        LOGGER.debug("Enter getGmnFloatIp.");
        String gmIP = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            String[] commands = new String[] {"sh", "-c",
                    "ifconfig GmnEx:1|grep addr:|awk '{print $2}'|tr -d 'addr:'"};
            Process process = Runtime.getRuntime().exec(commands);

            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String line = null;
            // Only the first non-empty output line is kept.
            while ((line = input.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                gmIP = line;
                break;
            }
            // The GmnEx:1 alias wins when it prints an address. The plain GmnEx interface is
            // queried only when the alias printed nothing.
            if (!StringUtils.isEmpty(gmIP)) {
                LOGGER.debug("Leave getGmnFloatIp, GMN IP is {}", gmIP);
                return gmIP;
            }
            input.close();
            process.destroy();
            commands = new String[] {"sh", "-c", "ifconfig GmnEx|grep addr:|awk '{print $2}'|tr -d 'addr:'"};
            process = Runtime.getRuntime().exec(commands);

            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            line = null;
            while ((line = input.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                gmIP = line;
                break;
            }
        } catch (IOException e) {
            LOGGER.error("get ip IOException", e);
        } catch (Exception e) {
            LOGGER.error("get ip Exception", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (ir != null) {
                    ir.close();
                }
            } catch (IOException e) {
                LOGGER.error("close io exception", e);
            }
        }
        LOGGER.debug("Leave getGmnFloatIp, GMN IP is {}", gmIP);
        // Gives an empty string when neither interface printed an address or a command failed.
        return gmIP.trim();
    }

    public static void printConfigPathFiles() {
        File file = new File(AppConfigUtil.getPuppetConfigFilePaht());
        // Only an existing directory is listed. A missing path or a regular file just logs a
        // warning.
        if (!file.exists() || file.isFile()) {
            try {
                LOGGER.warn("dir {} not exits or is a file.", file.getCanonicalPath());
            } catch (IOException e) {
                LOGGER.warn("dir {} not exits or is a file.");
            }
            return;
        }
        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be read.
        if (null == files) {
            LOGGER.warn("printConfigPathFiles: files is null");
            return;
        }
        for (File f : files) {
            LOGGER.info("printConfigPathFiles: f={}", f.getName());
        }
    }

    public static String getFileName(String filePath) {
        LOGGER.error("getFileName: filePath={}", filePath);
        if (StringUtils.isEmpty(filePath)) {
            LOGGER.error("getFileName: filePath null or empty");
            return null;
        }
        // File.getName gives the last path segment, for example "/opt/conf/a.properties" becomes
        // "a.properties". There is no check that the file exists.
        File f = new File(filePath);
        return f.getName();
    }
}
