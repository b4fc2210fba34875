package com.misator.ame.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * <p>
 * Converts IRM error codes and maps error codes loaded from properties files.
 * </p>
 *
 */
public final class ErrorCodeConvert {

    private static final AppLogger LOGGER = AppLogger
            .getInstance(ErrorCodeConvert.class);

    /**
     * accepted IRM error codes per method
     */
    private static final Map<String, Set<String>> IRM_ERROR_MAP;

    /**
     * loaded error code properties per path
     */
    private static final Map<String, Properties> ERROR_CODE_MAP = new HashMap<String, Properties>(
            2);

    /**
     * IRM error codes accepted for every method
     */
    private static final Set<String> COMMON_ERROR_SET;

    static {
        IRM_ERROR_MAP = new HashMap<String, Set<String>>();
        COMMON_ERROR_SET = new HashSet<String>();
        COMMON_ERROR_SET.add("1001005");

        COMMON_ERROR_SET
                .add("1001006");
        COMMON_ERROR_SET.add("1001008");

        COMMON_ERROR_SET
                .add("1002005");

        COMMON_ERROR_SET
                .add("1000018");
        COMMON_ERROR_SET
                .add("1040015");
        COMMON_ERROR_SET.add("1040016");
        // Each call copies COMMON_ERROR_SET as it stands now, so every common code must be added
        // above this line. A code added to it later would not reach the per-method sets.
        addErrorCode("addApp");
        addErrorCode("applyVm");
        addErrorCode("queryTask");
        addErrorCode("startVm");
        addErrorCode("stopVm");
        addErrorCode("removeVm");
        addErrorCode("createPortGroup");
        addErrorCode("describePortGroup");
        addErrorCode("removePortGroup");
        addErrorCode("vlbOperate");
    }

    private ErrorCodeConvert() {

    }

    /**
     * Reads a comma-separated code list from AppProperties under the method name and keeps only
     * all-digit entries. Example: "1200001,abc,,1181002" keeps 1200001 and 1181002, and " 1181002"
     * is dropped for its leading space. A missing or empty property adds no entry, so
     * convertIRMCode uses only the common codes for that method.
     */
    private static void addErrorCode(String method) {
        String irmErrorCode = null;
        try {
            // A lookup failure is logged and handled like a missing property.
            irmErrorCode = AppProperties.get(method);
        } catch (Exception e) {
            LOGGER.error("AppProperties.get-" + method, e);
        }
        if (StringHelper.isNullOrEmpty(irmErrorCode)) {
            LOGGER.warn("irmErrorCode is null or empty:{} for method:{}",
                    new Object[]{irmErrorCode, method});
            return;
        }

        Set<String> errorSet = new HashSet<String>();
        errorSet.addAll(COMMON_ERROR_SET);

        String[] codeList = irmErrorCode.split(",");
        for (String string : codeList) {
            if (StringHelper.isNullOrEmpty(string) || !string.matches("\\d+")) {
                continue;
            }
            errorSet.add(string);
        }
        IRM_ERROR_MAP.put(method, errorSet);
    }

    /**
     * <p>
     * Whether IRM is busy
     * </p>
     *
     * @param retCode
     *            retCode
     * @return true if IRM is busy
     */
    public static boolean isIrmBusy(String retCode) {
        if ("1001005".equals(retCode)
                || "1001006".equals(retCode)) {
            return true;
        }

        return false;
    }

    /**
     * <p>
     * convert IRM error code to the system's code
     * </p>
     *
     * @param method
     *            the method name such as addApp、applyVm and so on
     * @param retCode
     *            retCode
     * @param defaultRetCode
     *            defaultRetCode
     * @return converted error code
     */
    public static int convertIRMCode(String method, String retCode,
            int defaultRetCode) {
        int result = 400000;
        // An unknown method, or one with no property, is checked against the common codes only.
        Set<String> errorSet = IRM_ERROR_MAP.get(method);
        if (null == errorSet) {
            errorSet = COMMON_ERROR_SET;
        }
        // A null retCode is never in the set, so the default is returned.
        if (errorSet.contains(retCode)) {
            try {
                // Example: "1001005" becomes 1001005 + 4600000 = 5601005.
                result = Integer.parseInt(retCode) + 4600000;
            } catch (NumberFormatException e) {
                result = defaultRetCode;
                LOGGER.error("Integer.parseInt exception:" + retCode, e);
            }
        } else {
            result = defaultRetCode;
        }
        return result;
    }

    /**
     * <p>
     * Initializes.
     * </p>
     *
     * @param path
     *            A path String.
     * @return True if loaded success, otherwise false.
     */
    public static boolean initialize(final String path) {
        // Returns false both for a failed read and for a path that is already loaded.
        if (null == path || path.isEmpty()) {
            LOGGER.error("Illegal argument, path={}", path);
            return false;
        }
        // Load properties file.
        return load(path);
    }

    /**
     * <p>
     * Clears the properties.
     * </p>
     *
     * @param path
     *            A path String.
     */
    public static synchronized void clear(final String path) {
        if (null == path || path.isEmpty()) {
            LOGGER.error("Illegal argument, path={}", path);
            return;
        }

        Properties prop = ERROR_CODE_MAP.get(path);
        if (prop == null) {
            LOGGER.info("no prop found, path={}", path);
            return;
        }
        prop.clear();
        // Removing the entry makes the next getCode for this path reread the file.
        ERROR_CODE_MAP.remove(path);
    }

    /**
     * Load properties file.
     *
     * @param path
     *            the path of ErrorCodeMapping.properties
     * @return false if loading failed or true otherwise.
     */
    private static synchronized boolean load(final String path) {
        // loaded or not
        if (ERROR_CODE_MAP.get(path) != null) {
            // A loaded path is never reread until clear() removes it. This call then reports
            // false.
            LOGGER.info("Abord, error code map already loaded.");
            // Already loaded, abord.
            return false;
        }

        Properties prop = new Properties();
        File errorCodePropFile = new File(path);
        InputStream propIn = null;
        try {
            propIn = new BufferedInputStream(new FileInputStream(
                    errorCodePropFile));
            // Properties.load reads the stream as ISO 8859-1.
            prop.load(propIn);
        } catch (FileNotFoundException e) {
            LOGGER.error(e);
            return false;
        } catch (IOException e) {
            LOGGER.error(e);
            return false;
        } finally {
            if (propIn != null) {
                try {
                    propIn.close();
                    propIn = null;
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        }
        // The map gets an entry only after a complete read, so a failed load leaves none and a
        // later getCode tries again.
        ERROR_CODE_MAP.put(path, prop);

        return true;
    }

    /**
     * Gets the mapped system error code of dicing system.
     *
     * @param path
     *            A path String.
     * @param errorCode
     *            The error code from dicing system.
     * @return the mapped system error code.
     */
    public static int getCode(final String path, final String errorCode) {

        if (null == path || path.isEmpty() || null == errorCode
                || errorCode.isEmpty()) {
            LOGGER.error("The parameter is null or empty, path={}, errorCode={}",
                    new Object[]{path, errorCode});
            return 400000;
        }

        Properties prop;
        synchronized (ErrorCodeConvert.class) {
            prop = ERROR_CODE_MAP.get(path);
        }
        if (null == prop) {
            LOGGER.error("No error code mapping found, initializing, path={}",
                    path);
            // A path is loaded on its first lookup if initialize was not called for it.
            initialize(path);
            synchronized (ErrorCodeConvert.class) {
                prop = ERROR_CODE_MAP.get(path);
            }
            if (null == prop) {
                return 400000;
            }
        }

        String code = prop.getProperty(errorCode);
        if (null == code) {
            LOGGER.error("No error code mapping for {}.", errorCode);
            code = Integer.toString(400000);
        }

        // trim() removes trailing spaces, which Properties keeps in values. A value that is not an
        // integer throws NumberFormatException to the caller.
        return Integer.parseInt(code.trim());
    }
}
