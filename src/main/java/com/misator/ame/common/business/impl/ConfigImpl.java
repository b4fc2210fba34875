/*
 * Loads values from the commonConfig resource bundle into static fields and serves them through
 * static getters, plus setters for some fields. One call to init() runs four groups of plain reads
 * and then six groups that build lists, always in that order. Each step reads one key; if the read
 * or a number parse throws, it logs an error and throws IllegalArgumentException, so no later step
 * runs. Numeric keys become int or long settings for capacities, timers, log limits and a thread
 * pool, and most other keys stay plain strings. Comma-separated values are split into lists and
 * stored in two maps keyed by IRMMethod and AMEMethod constants; until init() finishes, getters
 * return 0, null, or maps that are empty or only partly filled.
 */
package com.misator.ame.common.business.impl;

import com.misator.ame.application.business.constants.AMEMethod;
import com.misator.ame.application.business.constants.IRMMethod;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.wcc.framework.log.AppLogger;

/**
 * Config of Vm Management.
 */
public class ConfigImpl {
    /**
     * logger.
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(ConfigImpl.class);
    /**
     * init config.
     */
    private static ResourceBundle commonConfig = ResourceBundle.getBundle("commonConfig");
    /**
     * SHF capacity.
     */
    private static int ameProcessDeployCapacity;
    /**
     * No key feeds this field. initGroupOne sets it to 5 inside the same try as
     * AMEPROCESS_CAPACITY, after that value has parsed, so it stays 0 if that parse throws or if
     * init() never runs.
     */
    private static int ameProcessDeleteCapacity;
    /**
     * Build VM FaildTime to start SHP Time.
     */
    private static int timeToStartProvision;
    /**
     * Timing constancy.
     */
    private static int periodOfTimer;

    /**
     * Max Number of Log.
     */
    private static int maxAppLog;
    /**
     * period of Deleting Log.
     */
    private static int deleteAppLogPeriod;
    /**
     * pool size.
     */
    private static int poolSize;
    /**
     * max pool size.
     */
    private static int maxPoolSize;
    /**
     * keep alive time.
     */
    private static int keepAliveTime;
    /**
     * pool block size.
     */
    private static int poolBlockSize;
    /**
     * task time out.
     */
    private static long taskTimeOut;
    /**
     * Duplicate Template Name.
     */
    private static String duplicateTemplateName;
    /**
     * invalid params.
     */
    private static String invalidParams;
    /**
     * Published template cannot delete.
     */
    private static String templatePublishedCannotDelete;
    /**
     * In valid Template Content.
     */
    private static String inValidTemplateContent;
    /**
     * Published Template cannot update.
     */
    private static String publishedTemplateCannotUpdate;
    /**
     * Template not publish not be export.
     */
    private static String templateNotPublishNotExport;
    /**
     * Template package is not exists.
     */
    private static String templatePackageNotExists;
    /**
     * Ame resource already exist.
     */
    private static String ameResourceAlreadyExist;
    /**
     * Ame resource is in use.
     */
    private static String ameResourceIsInUse;
    /**
     * Ame resource is in app use.
     */
    private static String ameResourceIsInAppUse;
    /**
     * Registered vm template number is max.
     */
    private static String registeredvmTemplateNumIsMax;
    /**
     * Error Code and Action MAP for IRM.
     */
    private static Map<IRMMethod, List<String>> irmErrorCodeFilter = new HashMap<>();
    /**
     * Error Code and Action MAP for AME.
     */
    private static Map<AMEMethod, List<String>> ameErrorCodeFilter = new HashMap<>();
    /**
     * templateFormatError.
     */
    private static String templateFormatError;
    /**
     * templateResourceNotFound.
     */
    private static String templateResourceNotFound;
    /**
     * applicationStatusException.
     */
    private static String applicationStatusExceptionZHCN;

    /**
     * The English counterpart of the ZH_CN field above, filled from
     * APPLICATION_STATUS_EXCEPTION_EN_US in initGroupFour. No setter exists, so only init()
     * assigns it, and callers choose between the two language fields themselves.
     */
    private static String applicationStatusExceptionENUS;

    /**
     * template capacity.
     */
    private static int templateCapacity;
    /**
     * Start number of the system defined the stack.
     */
    private static String stackStartNumExceedSystemDefine;
    /**
     * The number system definition of the host stop.
     */
    private static String stackStopNumExceedSystemDefine;
    /**
     * Stack status can not start.
     */
    private static String stackStatusCannotStart;
    /**
     * Stack status can not stop.
     */
    private static String stackStatusCannotStop;
    /**
     * invalid stack status.
     */
    private static String invalidStackStatus;
    /**
     * default Catalog Name.
     */
    private static String defaultCatalogName;
    /**
     * default Catalog ID.
     */
    private static String defaultCatalogID;
    /**
     * default Page Size.
     */
    private static String defaultPageSize;

    /**
     * check template failed.
     */
    private static String templateCheckFailed;

    /**
     * resourceNotFound.
     */
    private static String resourceNotFound;

    /**
     * stackSoftwareJsonInvalid.
     */
    private static String stackSoftwareJsonInvalid;

    /**
     * missingRequiredParameter.
     */
    private static String missingRequiredParameter;
    /**
     * resouceAttributeNotExist.
     */
    private static String resouceAttributeNotExist;
    /**
     * internalServiceError.
     */
    private static String internalServiceError;
    /**
     * resouceNotRegister.
     */
    private static String resouceNotRegister;
    /**
     * templateNotFound.
     */
    private static String templateNotFound;
    /**
     * templateDraftCannotCopy.
     */
    private static String templateNotPublishedCannotCopy;
    /**
     * templatePackagePathError.
     */
    private static String templatePackagePathError;
    /**
     * templateNumberExceedMax.
     */
    private static String templateNumberExceedMax;
    /**
     * templatePackageImportMatchRequestError.
     */
    private static String templatePackageImportMatchRequestError;
    /**
     * templatePackageImportExceedTaskFailed.
     */
    private static String templatePackageImportExceedTaskFailed;
    /**
     * dbError.
     */
    private static String dbError;
    /**
     * exportExceedSystemDefine.
     */
    private static String exportExceedSystemDefine;
    /**
     * IAM delete user operation id.
     */
    private static String iamDelUserOperationId;
    /**
     * AME system is busy.
     */
    private static String ameBusy;

    /**
     * Filled by initGroupOne from TEMPLATEPACKAGE_IMPORT_GETSUBFILE_FAILED. Like the five import
     * fields below it, it has a getter but no setter, so its value changes only when init()
     * rereads the bundle.
     */
    private static String templatePackageImportGetSubfileFailed;

    /**
     * Holds the text of TEMPLATEPACKAGE_IMPORT_EXTRACT_FAILED, read in initGroupOne right after
     * the get-subfile key, so it is null if that earlier key is absent.
     */
    private static String templatePackageImportExtractFailed;

    /**
     * Holds the text of TEMPLATEPACKAGE_IMPORT_REGISTERSUBFILE_FAILED, read in initGroupOne; the
     * key spells the step as one word while the field splits it.
     */
    private static String templatePackageImportRegisterSubfileFailed;

    /**
     * Holds the text of TEMPLATEPACKAGE_IMPORT_CONVERT_FAILED, read in initGroupOne.
     */
    private static String templatePackageImportConvertFailed;

    /**
     * Holds the text of TEMPLATEPACKAGE_IMPORT_SOFTWARE_DELETED, read in initGroupOne.
     */
    private static String templatePackageImportSoftwareDeleted;

    /**
     * Holds the text of TEMPLATEPACKAGE_IMPORT_VMT_DELETED. It is the last read in initGroupOne,
     * so it is set only when every earlier key of that group loaded.
     */
    private static String templatePackageImportVMTDeleted;
    /**
     * rebuild App failed.
     */
    private static String rebuildAppfailed;

    /**
     * Read from SCALING_CAN_NOT_DELETE inside amemErrorCodeFilterThree, not in the initGroup
     * methods. It is therefore filled only after all four plain groups and the IRM and AME list
     * entries before it have loaded.
     */
    private static String scalingCanNotDelete;

    /**
     * Read from SCALING_CAN_NOT_STOP in amemErrorCodeFilterThree, after SCALING_CAN_NOT_DELETE;
     * there is no setter.
     */
    private static String scalingCanNotStop;

    /**
     * Read from POLICY_CAN_NOT_STOP as the very last step of init(), so a non-null value shows
     * that every earlier key loaded.
     */
    private static String policyCanNotStop;


    /**
     * Init.
     */
    public static void init() {
        // The bundle is loaded once, by the static field initializer, when the class is
        // initialized. A missing bundle fails there with MissingResourceException wrapped in
        // ExceptionInInitializerError, before this method can run. A second call to init() rereads
        // the same bundle object and does not load it again.
        LOGGER.debug("ConfigImpl starting");
        // Plain groups run first and list groups after them. No group reads a field that another
        // group sets, so the order only decides which fields are already filled when a step
        // throws: if initGroupThree throws, for example, groups one and two are loaded and both
        // maps are still empty.
        initGroupOne();
        // Also rereads INVALID_TEMPLATE_CONTENT, which initGroupOne already loaded, so
        // inValidTemplateContent ends with the value read here; both reads use the same key.
        initGroupTwo();
        initGroupThree();
        initGroupFour();
        // These three methods put 7, 7 and 3 entries into irmErrorCodeFilter, 17 in all, each
        // keyed by the IRMMethod constant whose name matches the bundle key.
        irmErrorCodeFilterOne();
        irmErrorCodeFilterTwo();
        irmErrorCodeFilterThree();
        // These three methods put 7, 7 and 4 entries into ameErrorCodeFilter, 18 in all; the third
        // method then also reads four single message strings.
        amemErrorCodeFilterOne();
        amemErrorCodeFilterTwo();
        amemErrorCodeFilterThree();

        // Logged only when every step above returned. The first key that fails leaves this line
        // unlogged and passes its IllegalArgumentException, which is unchecked, to whoever called
        // init().
        LOGGER.debug("ConfigImpl end");
    }

    /**
     * Adds seven AMEMethod entries to ameErrorCodeFilter. Each block reads the key spelled like
     * the enum constant and splits the value with String.split on commas. That split keeps inner
     * empty items, drops trailing ones and trims nothing: "E1,E2" gives [E1, E2]; "E1, E2" gives
     * [E1, " E2"] with a leading space; "E1,,E2" gives three items; "E1,E2," gives two.
     */
    private static void amemErrorCodeFilterOne() {
        // getString throws MissingResourceException for an absent key. The catch below turns that
        // into IllegalArgumentException, so the first absent key here also stops the rest of
        // init().
        try {
            // A new list per key means no two map entries share a list, and put replaces any list
            // left by an earlier init() call instead of adding to it.
            List<String> tempList = new LinkedList<>();
            // An empty value "" splits into one empty-string item, giving a one-item list, while a
            // value made only of commas, such as ",", splits into nothing and gives an empty list.
            for (String s : commonConfig.getString("CREATESTACK").split(",")) {
                tempList.add(s);
            }
            // The map key is the enum constant itself, so a lookup through getAmeErrorCodeFilter
            // has to use AMEMethod.CREATESTACK. A constant with no key here returns null from get.
            ameErrorCodeFilter.put(AMEMethod.CREATESTACK, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(CREATESTACK) does not exist");
            // The message says the key does not exist, but this branch runs for any exception
            // thrown by the read or the split, not only for an absent key.
            throw new IllegalArgumentException("CREATESTACK does not exist");
        }
        //DESCRIBE_STACKS
        try {
            // Same steps as the block above, for key DESCRIBESTACKS and constant
            // AMEMethod.DESCRIBESTACKS; the key text and the constant name must stay spelled the
            // same.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("DESCRIBESTACKS").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.DESCRIBESTACKS, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DESCRIBESTACKS) does not exist");
            throw new IllegalArgumentException("DESCRIBESTACKS does not exist");
        }
        //START_STACK
        try {
            // Key STARTSTACK fills AMEMethod.STARTSTACK. It runs only if the two keys above
            // loaded, because each earlier failure throws out of the method.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("STARTSTACK").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.STARTSTACK, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STARTSTACK) does not exist");
            throw new IllegalArgumentException("STARTSTACK does not exist");
        }
        //STOP_STACK
        try {
            // Key STOPSTACK fills AMEMethod.STOPSTACK with its comma-split list.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("STOPSTACK").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.STOPSTACK, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STOPSTACK) does not exist");
            throw new IllegalArgumentException("STOPSTACK does not exist");
        }
        //DELETE_STACK
        try {
            // Key DELETESTACK fills AMEMethod.DELETESTACK.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("DELETESTACK").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.DELETESTACK, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DELETESTACK) does not exist");
            throw new IllegalArgumentException("DELETESTACK does not exist");
        }
        //DESCRIBE_STACK_RESOURCES
        try {
            // Key DESCRIBESTACKRESOURCES fills AMEMethod.DESCRIBESTACKRESOURCES.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("DESCRIBESTACKRESOURCES").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.DESCRIBESTACKRESOURCES, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DESCRIBESTACKRESOURCES) does not exist");
            throw new IllegalArgumentException("DESCRIBESTACKRESOURCES does not exist");
        }
        //CREATE_TEMPLATE
        try {
            // Key CREATETEMPLATE is the seventh and last entry of this method; once it loads,
            // init() moves on to amemErrorCodeFilterTwo.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("CREATETEMPLATE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.CREATETEMPLATE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(CREATETEMPLATE) does not exist");
            throw new IllegalArgumentException("CREATETEMPLATE does not exist");
        }

    }

    /**
     * Adds seven more AMEMethod entries with the same read, split and put steps. It does not
     * depend on amemErrorCodeFilterOne's results, but runs after it, so a failure there leaves all
     * seven of these keys unread.
     */
    private static void amemErrorCodeFilterTwo() {
        //DELETE_TEMPLATE
        try {
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("DELETETEMPLATE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.DELETETEMPLATE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DELETETEMPLATE) does not exist");
            throw new IllegalArgumentException("DELETETEMPLATE does not exist");
        }
        //GET_STACK_TEMPLATE_BODY
        try {
            // Key GETSTACKTEMPLATEBODY fills AMEMethod.GETSTACKTEMPLATEBODY.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("GETSTACKTEMPLATEBODY").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.GETSTACKTEMPLATEBODY, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(GETSTACKTEMPLATEBODY) does not exist");
            throw new IllegalArgumentException("GETSTACKTEMPLATEBODY does not exist");
        }
        //DESCRIBE_TEMPLATES
        try {
            // Key DESCRIBETEMPLATES fills AMEMethod.DESCRIBETEMPLATES.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("DESCRIBETEMPLATES").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.DESCRIBETEMPLATES, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DESCRIBETEMPLATES) does not exist");
            throw new IllegalArgumentException("DESCRIBETEMPLATES does not exist");
        }
        //UPDATE_TEMPLATE
        try {
            // Key UPDATETEMPLATE fills AMEMethod.UPDATETEMPLATE.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("UPDATETEMPLATE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.UPDATETEMPLATE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(UPDATETEMPLATE) does not exist");
            throw new IllegalArgumentException("UPDATETEMPLATE does not exist");
        }
        //REGISTER_RESOURCE
        try {
            // Key REGISTERRESOURCE fills AMEMethod.REGISTERRESOURCE.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("REGISTERRESOURCE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.REGISTERRESOURCE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(REGISTERRESOURCE) does not exist");
            throw new IllegalArgumentException("REGISTERRESOURCE does not exist");
        }
        //DELETE_RESOURCE
        try {
            // Key DELETERESOURCE fills AMEMethod.DELETERESOURCE.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("DELETERESOURCE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.DELETERESOURCE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DELETERESOURCE) does not exist");
            throw new IllegalArgumentException("DELETERESOURCE does not exist");
        }
        //EXPORT_PACKAGE
        try {
            // Key EXPORTPACKAGE is the last of this method's seven entries.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("EXPORTPACKAGE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.EXPORTPACKAGE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(EXPORTPACKAGE) does not exist");
            throw new IllegalArgumentException("EXPORTPACKAGE does not exist");
        }
    }

    /**
     * Adds four more AMEMethod list entries, then reads four single message strings straight into
     * fields without splitting. Because those four strings are read last, they stay null whenever
     * any list key before them, from either map, fails to load.
     */
    private static void amemErrorCodeFilterThree() {
        //DESCRIBE_PACKAGE_TASK
        try {
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("DESCRIBEPACKAGETASK").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.DESCRIBEPACKAGETASK, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DESCRIBEPACKAGETASK) does not exist");
            throw new IllegalArgumentException("DESCRIBEPACKAGETASK does not exist");
        }
        //COPY_TEMPLATE
        try {
            // Key COPYTEMPLATE fills AMEMethod.COPYTEMPLATE.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("COPYTEMPLATE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.COPYTEMPLATE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(COPYTEMPLATE) does not exist");
            throw new IllegalArgumentException("COPYTEMPLATE does not exist");
        }
        //MATCH_PACKAGE
        try {
            // Key MATCHPACKAGE fills AMEMethod.MATCHPACKAGE.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("MATCHPACKAGE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.MATCHPACKAGE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(MATCHPACKAGE) does not exist");
            throw new IllegalArgumentException("MATCHPACKAGE does not exist");
        }
        //IMPORT_PACKAGE
        try {
            // Key IMPORTPACKAGE is the eighteenth and last entry put into ameErrorCodeFilter.
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("IMPORTPACKAGE").split(",")) {
                tempList.add(s);
            }
            ameErrorCodeFilter.put(AMEMethod.IMPORTPACKAGE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(IMPORTPACKAGE) does not exist");
            throw new IllegalArgumentException("IMPORTPACKAGE does not exist");
        }
        //rebuildAppfailed
        try {
            // REBUILD_APP_FAILED is kept as one whole string: no split is applied, so any commas
            // in the value stay part of the text.
            rebuildAppfailed = commonConfig.getString("REBUILD_APP_FAILED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(REBUILD_APP_FAILED) does not exist");
            throw new IllegalArgumentException("REBUILD_APP_FAILED does not exist");
        }
        //scalingCanNotDelete
        try {
            // SCALING_CAN_NOT_DELETE is stored unchanged; it is exposed only through
            // getScalingCanNotDelete.
            scalingCanNotDelete = commonConfig.getString("SCALING_CAN_NOT_DELETE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(SCALING_CAN_NOT_DELETE) does not exist");
            throw new IllegalArgumentException("SCALING_CAN_NOT_DELETE does not exist");
        }
        //scalingCanNotStop
        try {
            // SCALING_CAN_NOT_STOP is stored unchanged.
            scalingCanNotStop = commonConfig.getString("SCALING_CAN_NOT_STOP");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(SCALING_CAN_NOT_STOP) does not exist");
            throw new IllegalArgumentException("SCALING_CAN_NOT_STOP does not exist");
        }
        //policyCanNotStop
        try {
            // POLICY_CAN_NOT_STOP is the final read of init(); after it, only the closing debug
            // log runs.
            policyCanNotStop = commonConfig.getString("POLICY_CAN_NOT_STOP");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(POLICY_CAN_NOT_STOP) does not exist");
            throw new IllegalArgumentException("POLICY_CAN_NOT_STOP does not exist");
        }

    }

    /**
     * Adds seven IRMMethod entries to irmErrorCodeFilter with the same split rules as the AME
     * methods. It runs right after all four plain groups, so by this point every plain field has
     * loaded.
     */
    private static void irmErrorCodeFilterOne() {
        //REMOVE_App
        try {
            List<String> tempList = new LinkedList<>();
            // Key REMOVEAPP fills IRMMethod.REMOVEAPP; for example, a value "E1,E2" becomes a
            // two-item list.
            for (String s : commonConfig.getString("REMOVEAPP").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.REMOVEAPP, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(REMOVEAPP) does not exist");
            throw new IllegalArgumentException("REMOVEAPP does not exist");
        }
        //ATTACH_ISO
        try {
            List<String> tempList = new LinkedList<>();
            // Key ATTACHISO fills IRMMethod.ATTACHISO.
            for (String s : commonConfig.getString("ATTACHISO").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.ATTACHISO, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(ATTACHISO) does not exist");
            throw new IllegalArgumentException("ATTACHISO does not exist");
        }
        //DETTACH_ISO
        try {
            List<String> tempList = new LinkedList<>();
            // The key DETTACHISO is spelled exactly like the constant IRMMethod.DETTACHISO; a key
            // renamed only in the bundle would fail here at startup.
            for (String s : commonConfig.getString("DETTACHISO").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.DETTACHISO, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DETTACHISO) does not exist");
            throw new IllegalArgumentException("DETTACHISO does not exist");
        }
        //CREATE_VM
        try {
            List<String> tempList = new LinkedList<>();
            // Key CREATEVM fills IRMMethod.CREATEVM.
            for (String s : commonConfig.getString("CREATEVM").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.CREATEVM, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(CREATEVM) does not exist");
            throw new IllegalArgumentException("CREATEVM does not exist");
        }
        //DESCRIBE_VM_INFO
        try {
            List<String> tempList = new LinkedList<>();
            // Key DESCRIBEVMINFO fills IRMMethod.DESCRIBEVMINFO.
            for (String s : commonConfig.getString("DESCRIBEVMINFO").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.DESCRIBEVMINFO, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DESCRIBEVMINFO) does not exist");
            throw new IllegalArgumentException("DESCRIBEVMINFO does not exist");
        }
        //DELETE_VM
        try {
            List<String> tempList = new LinkedList<>();
            // Under the DELETE_VM marker the key actually read is REMOVEVM, and the map key is
            // IRMMethod.REMOVEVM to match it.
            for (String s : commonConfig.getString("REMOVEVM").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.REMOVEVM, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(REMOVEVM) does not exist");
            throw new IllegalArgumentException("REMOVEVM does not exist");
        }
        //MODIFY_VM
        try {
            List<String> tempList = new LinkedList<>();
            // Key MODIFYVM is the seventh entry of this method.
            for (String s : commonConfig.getString("MODIFYVM").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.MODIFYVM, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(MODIFYVM) does not exist");
            throw new IllegalArgumentException("MODIFYVM does not exist");
        }
    }

    /**
     * Adds seven more IRMMethod entries and runs only after irmErrorCodeFilterOne has finished
     * without throwing.
     */
    private static void irmErrorCodeFilterTwo() {
        //REBOOT_VM
        try {
            List<String> tempList = new LinkedList<>();
            // Key REBOOTVM fills IRMMethod.REBOOTVM.
            for (String s : commonConfig.getString("REBOOTVM").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.REBOOTVM, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(REBOOTVM) does not exist");
            throw new IllegalArgumentException("REBOOTVM does not exist");
        }
        //STOP_VM
        try {
            List<String> tempList = new LinkedList<>();
            // Key STOPVM fills IRMMethod.STOPVM.
            for (String s : commonConfig.getString("STOPVM").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.STOPVM, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STOPVM) does not exist");
            throw new IllegalArgumentException("STOPVM does not exist");
        }
        //GET_RESOURCE_CLUSTERS_IN_USER
        try {
            List<String> tempList = new LinkedList<>();
            // Key GETRESOURCECLUSTERSINUSER fills IRMMethod.GETRESOURCECLUSTERSINUSER.
            for (String s : commonConfig.getString("GETRESOURCECLUSTERSINUSER").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.GETRESOURCECLUSTERSINUSER, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(GETRESOURCECLUSTERSINUSER) does not exist");
            throw new IllegalArgumentException("GETRESOURCECLUSTERSINUSER does not exist");
        }
        //START_VM
        try {
            List<String> tempList = new LinkedList<>();
            // Key STARTVM fills IRMMethod.STARTVM.
            for (String s : commonConfig.getString("STARTVM").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.STARTVM, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STARTVM) does not exist");
            throw new IllegalArgumentException("STARTVM does not exist");
        }
        //REPAIR_VMOS
        try {
            List<String> tempList = new LinkedList<>();
            // Key REPAIRVMOS fills IRMMethod.REPAIRVMOS.
            for (String s : commonConfig.getString("REPAIRVMOS").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.REPAIRVMOS, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(REPAIRVMOS) does not exist");
            throw new IllegalArgumentException("REPAIRVMOS does not exist");
        }
        //QUERY_VM_ISO
        try {
            List<String> tempList = new LinkedList<>();
            // Key QUERYVMISO fills IRMMethod.QUERYVMISO.
            for (String s : commonConfig.getString("QUERYVMISO").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.QUERYVMISO, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(QUERYVMISO) does not exist");
            throw new IllegalArgumentException("QUERYVMISO does not exist");
        }
        //QUERY_REPAIR_TASK
        try {
            List<String> tempList = new LinkedList<>();
            // Key QUERYREPAIRTASK is the last entry of this method.
            for (String s : commonConfig.getString("QUERYREPAIRTASK").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.QUERYREPAIRTASK, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(QUERYREPAIRTASK) does not exist");
            throw new IllegalArgumentException("QUERYREPAIRTASK does not exist");
        }
    }

    /**
     * Adds the last three IRMMethod entries, bringing irmErrorCodeFilter to 17. The AME list
     * methods run after it.
     */
    private static void irmErrorCodeFilterThree() {
        //QUERY_TASK
        try {
            List<String> tempList = new LinkedList<>();
            for (String s : commonConfig.getString("QUERYTASK").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.QUERYTASK, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(QUERYTASK) does not exist");
            throw new IllegalArgumentException("QUERYTASK does not exist");
        }
        //GET_VNC
        try {
            List<String> tempList = new LinkedList<>();
            // Key GETVNC fills IRMMethod.GETVNC.
            for (String s : commonConfig.getString("GETVNC").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.GETVNC, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(GETVNC) does not exist");
            throw new IllegalArgumentException("GETVNC does not exist");
        }
        //DISCOVER_VM_TEMPLATE
        try {
            List<String> tempList = new LinkedList<>();
            // Key DISCOVERVMTEMPLATE is the final IRM entry.
            for (String s : commonConfig.getString("DISCOVERVMTEMPLATE").split(",")) {
                tempList.add(s);
            }
            irmErrorCodeFilter.put(IRMMethod.DISCOVERVMTEMPLATE, tempList);
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DISCOVERVMTEMPLATE) does not exist");
            throw new IllegalArgumentException("DISCOVERVMTEMPLATE does not exist");
        }

    }

    /**
     * The second plain group: message strings for templates, resources and stack states, plus
     * catalog defaults. Every value is stored as read, with no parsing, so a present key can only
     * fail here if the bundle holds a non-string object under it.
     */
    private static void initGroupTwo() {
        // invalidTemplateContent.
        try {
            // Reads the same key as initGroupOne, which ran earlier, so this overwrites that field
            // with an equal value.
            inValidTemplateContent = commonConfig.getString("INVALID_TEMPLATE_CONTENT");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(INVALID_TEMPLATE_CONTENT) does not exist");
            throw new IllegalArgumentException("INVALID_TEMPLATE_CONTENT does not exist");
        }
        // publishedTemplateCannotUpdate
        try {
            publishedTemplateCannotUpdate = commonConfig.getString("PUBLISHED_TEMPLATE_CANNOT_UPDATE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(PUBLISHED_TEMPLATE_CANNOT_UPDATE) does not exist");
            throw new IllegalArgumentException("PUBLISHED_TEMPLATE_CANNOT_UPDATE does not exist");
        }
        // ameResourceAlreadyExist
        try {
            // The key ends in EXISTS while the field ends in Exist; it is exposed through
            // getAmeResourceAlreadyExist and can be replaced with setAmeResourceAlreadyExist.
            ameResourceAlreadyExist = commonConfig.getString("AME_RESOURCE_ALREADY_EXISTS");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(AME_RESOURCE_ALREADY_EXISTS) does not exist");
            throw new IllegalArgumentException("AME_RESOURCE_ALREADY_EXISTS does not exist");
        }
        // stackStatusCannotStart
        try {
            stackStatusCannotStart = commonConfig.getString("STACK_STATUS_CANNOT_START");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STACK_STATUS_CANNOT_START) does not exist");
            throw new IllegalArgumentException("STACK_STATUS_CANNOT_START does not exist");
        }
        // stackStatusCannotStop
        try {
            stackStatusCannotStop = commonConfig.getString("STACK_STATUS_CANNOT_STOP");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STACK_STATUS_CANNOT_STOP) does not exist");
            throw new IllegalArgumentException("STACK_STATUS_CANNOT_STOP does not exist");
        }
        // invalidStackStatus
        try {
            invalidStackStatus = commonConfig.getString("INVALID_STACK_STATUS");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(INVALID_STACK_STATUS) does not exist");
            throw new IllegalArgumentException("INVALID_STACK_STATUS does not exist");
        }
        // defaultCatalogName
        try {
            // The catalog name and the ID below are plain strings; nothing here checks that they
            // belong together.
            defaultCatalogName = commonConfig.getString("DEFAULT_CATALOG_NAME");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DEFAULT_CATALOG_NAME) does not exist");
            throw new IllegalArgumentException("DEFAULT_CATALOG_NAME does not exist");
        }
        // defaultCatalogID
        try {
            defaultCatalogID = commonConfig.getString("DEFAULT_CATALOG_ID");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DEFAULT_CATALOG_ID) does not exist");
            throw new IllegalArgumentException("DEFAULT_CATALOG_ID does not exist");
        }
        // defaultPageSize
        try {
            // The page size is kept as a String and not parsed, so a non-numeric value loads
            // without error, and turning it into a number is left to callers of
            // getDefaultPageSize.
            defaultPageSize = commonConfig.getString("DEFAULT_PAGE_SIZE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DEFAULT_PAGE_SIZE) does not exist");
            throw new IllegalArgumentException("DEFAULT_PAGE_SIZE does not exist");
        }
        // publishedTemplateCannotUpdate
        try {
            // Reads PUBLISHED_TEMPLATE_CANNOT_UPDATE a second time within this group; the key is
            // the same, so the field ends with the same value either way.
            publishedTemplateCannotUpdate = commonConfig.getString("PUBLISHED_TEMPLATE_CANNOT_UPDATE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(PUBLISHED_TEMPLATE_CANNOT_UPDATE) does not exist");
            throw new IllegalArgumentException("PUBLISHED_TEMPLATE_CANNOT_UPDATE does not exist");
        }

        try {
            // Holds the message text for stacks that start past the system-defined number; the
            // limit itself is not read here.
            stackStartNumExceedSystemDefine = commonConfig.getString("STACK_START_NUM_EXCEED_SYSTEM_DEFINE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STACK_START_NUM_EXCEED_SYSTEM_DEFINE) does not exist");
            throw new IllegalArgumentException("STACK_START_NUM_EXCEED_SYSTEM_DEFINE does not exist");
        }

        try {
            // Holds the message text for stacks that stop past the system-defined number.
            stackStopNumExceedSystemDefine = commonConfig.getString("STACK_STOP_NUM_EXCEED_SYSTEM_DEFINE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STACK_STOP_NUM_EXCEED_SYSTEM_DEFINE) does not exist");
            throw new IllegalArgumentException("STACK_STOP_NUM_EXCEED_SYSTEM_DEFINE does not exist");
        }

        // ameResourceIsInUse
        try {
            // AME_RESOURCE_IS_IN_USE and the next key, AME_RESOURCE_IS_IN_APP_USE, are separate
            // keys with separate getters and setters.
            ameResourceIsInUse = commonConfig.getString("AME_RESOURCE_IS_IN_USE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(AME_RESOURCE_IS_IN_USE) does not exist");
            throw new IllegalArgumentException("AME_RESOURCE_IS_IN_USE does not exist");
        }

        try {
            // The last read of initGroupTwo; after it, init() goes on to initGroupThree.
            ameResourceIsInAppUse = commonConfig.getString("AME_RESOURCE_IS_IN_APP_USE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(AME_RESOURCE_IS_IN_APP_USE) does not exist");
            throw new IllegalArgumentException("AME_RESOURCE_IS_IN_APP_USE does not exist");
        }

    }

    /**
     * The first plain group. Numeric keys are parsed with Integer.valueOf or Long.valueOf and
     * unboxed into primitive fields; string keys are stored as read. A number that fails to parse
     * throws NumberFormatException, which lands in the same catch as an absent key.
     */
    private static void initGroupOne() {
        try {
            // Integer.valueOf reads signed decimal: "8" and "08" both give 8, while " 8", "8.0" or
            // "2147483648" throw and are reported as the key not existing.
            ameProcessDeployCapacity = Integer.valueOf(commonConfig.getString("AMEPROCESS_CAPACITY"));
            // A fixed value, not read from the bundle. It is reached only after the line above
            // parses, so a bad AMEPROCESS_CAPACITY leaves it at 0.
            ameProcessDeleteCapacity = 5;
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(AMEPROCESS_CAPACITY) does not exist");
            throw new IllegalArgumentException("AMEPROCESS_CAPACITY does not exist");
        }
        // Build VM Faild to build SHP time
        try {
            // Stored as the bare number from TIME_TO_START_PROVISION; no unit is applied or
            // checked here.
            timeToStartProvision = Integer.valueOf(commonConfig.getString("TIME_TO_START_PROVISION"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TIME_TO_START_PROVISION) does not exist");
            throw new IllegalArgumentException("TIME_TO_START_PROVISION does not exist");
        }
        // Periodic constancy
        try {
            // PERIOD_OF_TIMER is parsed like the other int keys; 0 or a negative number loads
            // without any check.
            periodOfTimer = Integer.valueOf(commonConfig.getString("PERIOD_OF_TIMER"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(PERIOD_OF_TIMER) does not exist");
            throw new IllegalArgumentException("PERIOD_OF_TIMER does not exist");
        }
        // Maximum number of LOGS
        try {
            // MAXNUM_OF_APPLOG gives the log maximum returned by getmaxAppLog.
            maxAppLog = Integer.valueOf(commonConfig.getString("MAXNUM_OF_APPLOG"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(MAXNUM_OF_APPLOG) does not exist");
            throw new IllegalArgumentException("MAXNUM_OF_APPLOG does not exist");
        }
        // Deleting the Log Cycle
        try {
            // DELETE_APPLOG_PERIOD gives the value returned by getdeleteAppLogPeriod.
            deleteAppLogPeriod = Integer.valueOf(commonConfig.getString("DELETE_APPLOG_PERIOD"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DELETE_APPLOG_PERIOD) does not exist");
            throw new IllegalArgumentException("DELETE_APPLOG_PERIOD does not exist");
        }
        // Minimum number of threads in thread pool
        try {
            // No range or ordering check is made among the pool values: POOLSIZE=10 with
            // MAXPOOLSIZE=4 loads as is and reaches callers unchanged.
            poolSize = Integer.valueOf(commonConfig.getString("POOLSIZE"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(POOLSIZE) does not exist");
            throw new IllegalArgumentException("POOLSIZE does not exist");
        }
        // Maximum number of threads in thread pool
        try {
            // MAXPOOLSIZE is parsed on its own and is not compared with POOLSIZE.
            maxPoolSize = Integer.valueOf(commonConfig.getString("MAXPOOLSIZE"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(MAXPOOLSIZE) does not exist");
            throw new IllegalArgumentException("MAXPOOLSIZE does not exist");
        }
        // Thread keep alive time
        try {
            // KEEPALIVETIME is stored as an int with no unit attached; callers apply one.
            keepAliveTime = Integer.valueOf(commonConfig.getString("KEEPALIVETIME"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(KEEPALIVETIME) does not exist");
            throw new IllegalArgumentException("KEEPALIVETIME does not exist");
        }
        // Thread Job Queue Capacity Threshold
        try {
            // POOLBLOCKSIZE is stored as read.
            poolBlockSize = Integer.valueOf(commonConfig.getString("POOLBLOCKSIZE"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(POOLBLOCKSIZE) does not exist");
            throw new IllegalArgumentException("POOLBLOCKSIZE does not exist");
        }
        // Thread Job Timeout Threshold
        try {
            // Long.valueOf accepts up to 9223372036854775807, so a value such as "3000000000"
            // loads here although it would throw for the int keys above.
            taskTimeOut = Long.valueOf(commonConfig.getString("TASKTIMEOUT"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TASKTIMEOUT) does not exist");
            throw new IllegalArgumentException("TASKTIMEOUT does not exist");
        }
        // duplicateTemplateName.
        try {
            // The key is TEMPLATE_NAME_DUPLICATE, with the words in a different order from the
            // field name.
            duplicateTemplateName = commonConfig.getString("TEMPLATE_NAME_DUPLICATE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_NAME_DUPLICATE) does not exist");
            throw new IllegalArgumentException("TEMPLATE_NAME_DUPLICATE does not exist");
        }
        // invalidParams.
        try {
            // INVALIDPARAMS is written without an underscore, unlike most keys here.
            invalidParams = commonConfig.getString("INVALIDPARAMS");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(INVALIDPARAMS) does not exist");
            throw new IllegalArgumentException("INVALIDPARAMS does not exist");
        }

        //template capacity
        try {
            // TEMPLATE_CAPACITY is the one int read after the first string keys; if it fails, the
            // string fields read before it are already set.
            templateCapacity = Integer.valueOf(commonConfig.getString("TEMPLATE_CAPACITY"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_CAPACITY) does not exist");
            throw new IllegalArgumentException("TEMPLATE_CAPACITY does not exist");
        }

        //templatePublishedCannotDelete
        try {
            // The key CANNOT_DELETE_PUBLISHED_TEMPLATE orders its words differently from
            // templatePublishedCannotDelete.
            templatePublishedCannotDelete = commonConfig.getString("CANNOT_DELETE_PUBLISHED_TEMPLATE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(CANNOT_DELETE_PUBLISHED_TEMPLATE) does not exist");
            throw new IllegalArgumentException("CANNOT_DELETE_PUBLISHED_TEMPLATE does not exist");
        }

        // inValidTemplateContent.
        try {
            // The first read of INVALID_TEMPLATE_CONTENT; initGroupTwo reads the same key again
            // later.
            inValidTemplateContent = commonConfig.getString("INVALID_TEMPLATE_CONTENT");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(INVALID_TEMPLATE_CONTENT) does not exist");
            throw new IllegalArgumentException("INVALID_TEMPLATE_CONTENT does not exist");
        }

        // ameBusy.
        try {
            // ameBusy comes from the key STACK_IRM_SYSTEM_BUSY, not from a key named after the
            // field.
            ameBusy = commonConfig.getString("STACK_IRM_SYSTEM_BUSY");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STACK_IRM_SYSTEM_BUSY) does not exist");
            throw new IllegalArgumentException("STACK_IRM_SYSTEM_BUSY does not exist");
        }

        // templateFormatError.
        try {
            // TEMPLATE_FORMAT_ERROR has a getter but no setter.
            templateFormatError = commonConfig.getString("TEMPLATE_FORMAT_ERROR");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_FORMAT_ERROR) does not exist");
            throw new IllegalArgumentException("TEMPLATE_FORMAT_ERROR does not exist");
        }

        // templateResourceNotFound.
        try {
            // TEMPLATE_RESOURCE_NOT_FOUND is a different key from RESOURCE_NOT_FOUND, which
            // initGroupThree reads into resourceNotFound.
            templateResourceNotFound = commonConfig.getString("TEMPLATE_RESOURCE_NOT_FOUND");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_RESOURCE_NOT_FOUND) does not exist");
            throw new IllegalArgumentException("TEMPLATE_RESOURCE_NOT_FOUND does not exist");
        }

        // templatePackageImportGetSubfileFailed.
        try {
            // The six template-package import messages start here; their keys use TEMPLATEPACKAGE
            // as one word, unlike the TEMPLATE_PACKAGE keys in initGroupThree and initGroupFour.
            templatePackageImportGetSubfileFailed = commonConfig.getString("TEMPLATEPACKAGE_IMPORT_GETSUBFILE_FAILED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATEPACKAGE_IMPORT_GETSUBFILE_FAILED) does not exist");
            throw new IllegalArgumentException("TEMPLATEPACKAGE_IMPORT_GETSUBFILE_FAILED does not exist");
        }

        // templatePackageImportExtractFailed.
        try {
            templatePackageImportExtractFailed = commonConfig.getString("TEMPLATEPACKAGE_IMPORT_EXTRACT_FAILED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATEPACKAGE_IMPORT_EXTRACT_FAILED) does not exist");
            throw new IllegalArgumentException("TEMPLATEPACKAGE_IMPORT_EXTRACT_FAILED does not exist");
        }

        // templatePackageImportRegisterSubfileFailed.
        try {
            templatePackageImportRegisterSubfileFailed = commonConfig.getString("TEMPLATEPACKAGE_IMPORT_REGISTERSUBFILE_FAILED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATEPACKAGE_IMPORT_REGISTERSUBFILE_FAILED) does not exist");
            throw new IllegalArgumentException("TEMPLATEPACKAGE_IMPORT_REGISTERSUBFILE_FAILED does not exist");
        }

        // templatePackageImportConvertFailed.
        try {
            templatePackageImportConvertFailed = commonConfig.getString("TEMPLATEPACKAGE_IMPORT_CONVERT_FAILED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATEPACKAGE_IMPORT_CONVERT_FAILED) does not exist");
            throw new IllegalArgumentException("TEMPLATEPACKAGE_IMPORT_CONVERT_FAILED does not exist");
        }
        // templatePackageImportSoftwareDeleted.
        try {
            templatePackageImportSoftwareDeleted = commonConfig.getString("TEMPLATEPACKAGE_IMPORT_SOFTWARE_DELETED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATEPACKAGE_IMPORT_SOFTWARE_DELETED) does not exist");
            throw new IllegalArgumentException("TEMPLATEPACKAGE_IMPORT_SOFTWARE_DELETED does not exist");
        }
        // templatePackageImportVMTDeleted.
        try {
            templatePackageImportVMTDeleted = commonConfig.getString("TEMPLATEPACKAGE_IMPORT_VMT_DELETED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATEPACKAGE_IMPORT_VMT_DELETED) does not exist");
            throw new IllegalArgumentException("TEMPLATEPACKAGE_IMPORT_VMT_DELETED does not exist");
        }
    }

    /**
     * The third plain group: message strings for export, package, check and lookup failures, plus
     * an operation ID. All values are stored as read.
     */
    private static void initGroupThree() {
        // templateNotPublishNotExport
        try {
            // TEMPLATE_NOT_PUBLISHED_NOT_EXPORT feeds the getter and setter pair for
            // templateNotPublishNotExport.
            templateNotPublishNotExport = commonConfig.getString("TEMPLATE_NOT_PUBLISHED_NOT_EXPORT");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_NOT_PUBLISHED_NOT_EXPORT) does not exist");
            throw new IllegalArgumentException("TEMPLATE_NOT_PUBLISHED_NOT_EXPORT does not exist");
        }

        // templatePackageNotExists
        try {
            // TEMPLATE_PACKAGE_NOT_EXISTS has a setter whose parameter is named templateNotExists,
            // but it assigns this same field.
            templatePackageNotExists = commonConfig.getString("TEMPLATE_PACKAGE_NOT_EXISTS");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_PACKAGE_NOT_EXISTS) does not exist");
            throw new IllegalArgumentException("TEMPLATE_PACKAGE_NOT_EXISTS does not exist");
        }

        //templateCheckFailed
        try {
            templateCheckFailed = commonConfig.getString("TEMPLATE_CHECK_FAILED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_CHECK_FAILED) does not exist");
            throw new IllegalArgumentException("TEMPLATE_CHECK_FAILED does not exist");
        }

        // resourceNotFound
        try {
            // RESOURCE_NOT_FOUND is separate from TEMPLATE_RESOURCE_NOT_FOUND, which initGroupOne
            // reads.
            resourceNotFound = commonConfig.getString("RESOURCE_NOT_FOUND");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(RESOURCE_NOT_FOUND) does not exist");
            throw new IllegalArgumentException("RESOURCE_NOT_FOUND does not exist");
        }

        // stackSoftwareJsonInvalid
        try {
            stackSoftwareJsonInvalid = commonConfig.getString("STACK_SOFTWARE_JSON_INVALID");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(STACK_SOFTWARE_JSON_INVALID) does not exist");
            throw new IllegalArgumentException("STACK_SOFTWARE_JSON_INVALID does not exist");
        }

        // missingRequiredParameter
        try {
            missingRequiredParameter = commonConfig.getString("MISSING_REQUIRED_PARAMETER");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(MISSING_REQUIRED_PARAMETER) does not exist");
            throw new IllegalArgumentException("MISSING_REQUIRED_PARAMETER does not exist");
        }

        //resouceAttributeNotExist
        try {
            // The key keeps the spelling RESOUCE, and the field and its accessors use the same
            // spelling.
            resouceAttributeNotExist = commonConfig.getString("RESOUCE_ATTRIBUTE_NOT_EXIST");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(RESOUCE_ATTRIBUTE_NOT_EXIST) does not exist");
            throw new IllegalArgumentException("RESOUCE_ATTRIBUTE_NOT_EXIST does not exist");
        }

        //internalServiceError
        try {
            internalServiceError = commonConfig.getString("INTERNAL_SERVICE_ERROR");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(INTERNAL_SERVICE_ERROR) does not exist");
            throw new IllegalArgumentException("INTERNAL_SERVICE_ERROR does not exist");
        }

        //resouceNotRegister
        try {
            // RESOUCE_NOT_REGISTER uses that same spelling in the key and in the accessors.
            resouceNotRegister = commonConfig.getString("RESOUCE_NOT_REGISTER");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(RESOUCE_NOT_REGISTER) does not exist");
            throw new IllegalArgumentException("RESOUCE_NOT_REGISTER does not exist");
        }

        //templateNotFound
        try {
            templateNotFound = commonConfig.getString("TEMPLATE_NOT_FOUND");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_NOT_FOUND) does not exist");
            throw new IllegalArgumentException("TEMPLATE_NOT_FOUND does not exist");
        }

        //templateDraftCannotCopy
        try {
            // This field is exposed as getTemplateDraftCannotCopy and setTemplateDraftCannotCopy,
            // so the accessor names differ from both the field and the key
            // TEMPLATE_NOT_PUBLISHED_CANNOT_COPY.
            templateNotPublishedCannotCopy = commonConfig.getString("TEMPLATE_NOT_PUBLISHED_CANNOT_COPY");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_NOT_PUBLISHED_CANNOT_COPY) does not exist");
            throw new IllegalArgumentException("TEMPLATE_NOT_PUBLISHED_CANNOT_COPY does not exist");
        }

        //iamDelUserOperationId
        try {
            // The operation ID is kept as a String; nothing checks its format when it loads.
            iamDelUserOperationId = commonConfig.getString("IAM_DEL_USER_OPERATION_ID");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(IAM_DEL_USER_OPERATION_ID) does not exist");
            throw new IllegalArgumentException("IAM_DEL_USER_OPERATION_ID does not exist");
        }

    }

    /**
     * The last plain group. Once it returns, init() starts the IRM list methods.
     */
    private static void initGroupFour() {
        //templatePackagePathError
        try {
            templatePackagePathError = commonConfig.getString("TEMPLATE_PACKAGE_PATH_ERROR");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_PACKAGE_PATH_ERROR) does not exist");
            throw new IllegalArgumentException("TEMPLATE_PACKAGE_PATH_ERROR does not exist");
        }

        //templateNumberExceedMax
        try {
            templateNumberExceedMax = commonConfig.getString("TEMPLATE_NUMBER_EXCEED_MAX");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_NUMBER_EXCEED_MAX) does not exist");
            throw new IllegalArgumentException("TEMPLATE_NUMBER_EXCEED_MAX does not exist");
        }

        //templatePackageImportMatchRequestError
        try {
            templatePackageImportMatchRequestError = commonConfig.getString("TEMPLATE_PACKAGE_IMPORT_MATCH_REQUEST_ERROR");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_PACKAGE_IMPORT_MATCH_REQUEST_ERROR) does not exist");
            throw new IllegalArgumentException("TEMPLATE_PACKAGE_IMPORT_MATCH_REQUEST_ERROR does not exist");
        }

        //templatePackageImportExceedTaskFailed
        try {
            templatePackageImportExceedTaskFailed = commonConfig.getString("TEMPLATE_PACKAGE_IMPORT_EXCEED_TASK_FAILED");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(TEMPLATE_PACKAGE_IMPORT_EXCEED_TASK_FAILED) does not exist");
            throw new IllegalArgumentException("TEMPLATE_PACKAGE_IMPORT_EXCEED_TASK_FAILED does not exist");
        }

        //dbError
        try {
            dbError = commonConfig.getString("DB_ERROR");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(DB_ERROR) does not exist");
            throw new IllegalArgumentException("DB_ERROR does not exist");
        }

        //exportExceedSystemDefine
        try {
            // The message for exports past the system-defined number; the limit itself is not read
            // here.
            exportExceedSystemDefine = commonConfig.getString("EXPORT_EXCEED_SYSTEM_DEFINE");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(EXPORT_EXCEED_SYSTEM_DEFINE) does not exist");
            throw new IllegalArgumentException("EXPORT_EXCEED_SYSTEM_DEFINE does not exist");
        }

        try {
            // Assigns through the public setter; the effect is the same as a direct assignment,
            // and a later call to that setter replaces the value until the next init().
            setRegisteredvmTemplateNumIsMax(commonConfig.getString("REGISTERED_VMTEMPLATE_REACH_LIMIT"));
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(REGISTERED_VMTEMPLATE_REACH_LIMIT) does not exist");
            throw new IllegalArgumentException("REGISTERED_VMTEMPLATE_REACH_LIMIT does not exist");
        }

        //applicationStatusException
        try {
            // The Chinese text is read before the English one, so a missing ZH_CN key leaves both
            // fields null.
            applicationStatusExceptionZHCN = commonConfig.getString("APPLICATION_STATUS_EXCEPTION_ZH_CN");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(APPLICATION_STATUS_EXCEPTION_ZH_CN) does not exist");
            throw new IllegalArgumentException("APPLICATION_STATUS_EXCEPTION_ZH_CN does not exist");
        }
        //applicationStatusException
        try {
            applicationStatusExceptionENUS = commonConfig.getString("APPLICATION_STATUS_EXCEPTION_EN_US");
        } catch (final Exception exception) {
            LOGGER.error("ConfigImpl:(APPLICATION_STATUS_EXCEPTION_EN_US) does not exist");
            throw new IllegalArgumentException("APPLICATION_STATUS_EXCEPTION_EN_US does not exist");
        }

    }

    /**
     * Returns the AMEPROCESS_CAPACITY number parsed in initGroupOne, or 0 before that step
     * succeeds.
     */
    public static int getameProcessDeployCapacity() {
        return ameProcessDeployCapacity;
    }

    /**
     * Returns 5 once initGroupOne has parsed AMEPROCESS_CAPACITY and 0 before that; no key or
     * setter changes it.
     */
    public static int getAmeProcessDeleteCapacity() {
        return ameProcessDeleteCapacity;
    }

    /**
     * Build VM FaildTime to start SHP Time.
     *
     * @return timeToStartProvision
     */
    public static int gettimeToStartProvision() {
        // Returns the parsed TIME_TO_START_PROVISION value, or 0 before init().
        return timeToStartProvision;
    }

    /**
     * Periodic constancy.
     *
     * @return periodOfTimer
     */
    public static int getperiodOfTimer() {
        // Returns the parsed PERIOD_OF_TIMER value, or 0 before init().
        return periodOfTimer;
    }

    /**
     * Maximum number of app log.
     *
     * @return maxAppLog
     */
    public static int getmaxAppLog() {
        // Returns the parsed MAXNUM_OF_APPLOG value.
        return maxAppLog;
    }

    /**
     * Delete application log period.
     *
     * @return deleteAppLogPeriod
     */
    public static int getdeleteAppLogPeriod() {
        // Returns the parsed DELETE_APPLOG_PERIOD value.
        return deleteAppLogPeriod;
    }

    /**
     * Returns POOLSIZE as parsed. Whether it fits below getmaxPoolSize is not checked anywhere in
     * this class.
     */
    public static int getpoolSize() {
        return poolSize;
    }

    /**
     * Returns MAXPOOLSIZE as parsed.
     */
    public static int getmaxPoolSize() {
        return maxPoolSize;
    }

    /**
     * Returns KEEPALIVETIME as parsed, with no unit attached.
     */
    public static int getkeepAliveTime() {
        return keepAliveTime;
    }

    /**
     * Returns POOLBLOCKSIZE as parsed.
     */
    public static int getpoolBlockSize() {
        return poolBlockSize;
    }

    /**
     * Returns a long, unlike the other numeric getters, because TASKTIMEOUT is parsed with
     * Long.valueOf.
     */
    public static long getTaskTimeOut() {
        return taskTimeOut;
    }

    /**
     * Returns TEMPLATE_CAPACITY, or 0 if initGroupOne stopped before reaching it.
     */
    public static int getTemplateCapacity() {
        return templateCapacity;
    }

    /**
     * Returns the TEMPLATE_NAME_DUPLICATE text, or null before init().
     */
    public static String getDuplicateTemplateName() {
        return duplicateTemplateName;
    }

    public static String getInvalidParams() {
        return invalidParams;
    }

    public static String getTemplatePublishedCannotDelete() {
        return templatePublishedCannotDelete;
    }

    /**
     * Returns the INVALID_TEMPLATE_CONTENT text, last written by initGroupTwo.
     */
    public static String getInValidTemplateContent() {
        return inValidTemplateContent;
    }

    public static String getPublishedTemplateCannotUpdate() {
        return publishedTemplateCannotUpdate;
    }

    public static String getStackStartNumExceedSystemDefine() {
        return stackStartNumExceedSystemDefine;
    }

    public static String getStackStopNumExceedSystemDefine() {
        return stackStopNumExceedSystemDefine;
    }

    public static String getStackStatusCannotStart() {
        return stackStatusCannotStart;
    }

    public static String getStackStatusCannotStop() {
        return stackStatusCannotStop;
    }

    public static String getInvalidStackStatus() {
        return invalidStackStatus;
    }

    public static String getDefaultCatalogName() {
        return defaultCatalogName;
    }

    public static String getDefaultCatalogID() {
        return defaultCatalogID;
    }

    /**
     * Returns the page size as an unparsed string.
     */
    public static String getDefaultPageSize() {
        return defaultPageSize;
    }

    public static String getTemplateNotPublishNotExport() {
        return templateNotPublishNotExport;
    }

    /**
     * Public setters like this one replace the loaded text for every caller until init() runs
     * again; init() rereads the key and overwrites whatever was set.
     */
    public static void setTemplateNotPublishNotExport(String templateNotPublishNotExport) {
        ConfigImpl.templateNotPublishNotExport = templateNotPublishNotExport;
    }

    public static String getTemplatePackageNotExists() {
        return templatePackageNotExists;
    }

    /**
     * Assigns templatePackageNotExists even though the parameter is named templateNotExists.
     */
    public static void setTemplatePackageNotExists(String templateNotExists) {
        templatePackageNotExists = templateNotExists;
    }

    public static void setAmeResourceAlreadyExist(String ameResourceAlreadyExist) {
        ConfigImpl.ameResourceAlreadyExist = ameResourceAlreadyExist;
    }

    public static String getAmeResourceAlreadyExist() {
        return ameResourceAlreadyExist;
    }

    public static void setTemplateCheckFailed(String templateCheckFailed) {
        ConfigImpl.templateCheckFailed = templateCheckFailed;
    }

    public static String getTemplateCheckFailed() {
        return templateCheckFailed;
    }

    /**
     * resourceNotFound.
     *
     * @param resourceNotFound resourceNotFound
     */
    public static void setResourceNotFound(String resourceNotFound) {
        ConfigImpl.resourceNotFound = resourceNotFound;
    }

    /**
     * resourceNotFound.
     *
     * @return resourceNotFound
     */
    public static String getResourceNotFound() {
        return resourceNotFound;
    }

    /**
     * stackSoftwareJsonInvalid.
     *
     * @param stackSoftwareJsonInvalid stackSoftwareJsonInvalid
     */
    public static void setStackSoftwareJsonInvalid(String stackSoftwareJsonInvalid) {
        ConfigImpl.stackSoftwareJsonInvalid = stackSoftwareJsonInvalid;
    }

    /**
     * stackSoftwareJsonInvalid.
     *
     * @return stackSoftwareJsonInvalid
     */
    public static String getStackSoftwareJsonInvalid() {
        return stackSoftwareJsonInvalid;
    }

    /**
     * missingRequiredParameter.
     *
     * @param missingRequiredParameter missingRequiredParameter
     */
    public static void setMissingRequiredParameter(String missingRequiredParameter) {
        ConfigImpl.missingRequiredParameter = missingRequiredParameter;
    }

    /**
     * missingRequiredParameter.
     *
     * @return missingRequiredParameter
     */
    public static String getMissingRequiredParameter() {
        return missingRequiredParameter;
    }

    /**
     * resouceAttributeNotExist.
     *
     * @param resouceAttributeNotExist resouceAttributeNotExist
     */
    public static void setResouceAttributeNotExist(String resouceAttributeNotExist) {
        ConfigImpl.resouceAttributeNotExist = resouceAttributeNotExist;
    }

    /**
     * resouceAttributeNotExist.
     *
     * @return resouceAttributeNotExist
     */
    public static String getResouceAttributeNotExist() {
        return resouceAttributeNotExist;
    }

    /**
     * internalServiceError.
     *
     * @param internalServiceError internalServiceError
     */
    public static void setInternalServiceError(String internalServiceError) {
        ConfigImpl.internalServiceError = internalServiceError;
    }

    /**
     * internalServiceError.
     *
     * @return internalServiceError
     */
    public static String getInternalServiceError() {
        return internalServiceError;
    }

    /**
     * resouceNotRegister.
     *
     * @param resouceNotRegister resouceNotRegister
     */
    public static void setResouceNotRegister(String resouceNotRegister) {
        ConfigImpl.resouceNotRegister = resouceNotRegister;
    }

    /**
     * resouceNotRegister.
     *
     * @return resouceNotRegister
     */
    public static String getResouceNotRegister() {
        return resouceNotRegister;
    }

    /**
     * templateNotFound.
     *
     * @param templateNotFound templateNotFound
     */
    public static void setTemplateNotFound(String templateNotFound) {
        ConfigImpl.templateNotFound = templateNotFound;
    }

    /**
     * templateNotFound.
     *
     * @return templateNotFound
     */
    public static String getTemplateNotFound() {
        return templateNotFound;
    }

    /**
     * templateDraftCannotCopy.
     *
     * @param templateDraftCannotCopy templateDraftCannotCopy
     */
    public static void setTemplateDraftCannotCopy(String templateDraftCannotCopy) {
        // Writes templateNotPublishedCannotCopy, the field loaded from
        // TEMPLATE_NOT_PUBLISHED_CANNOT_COPY.
        ConfigImpl.templateNotPublishedCannotCopy = templateDraftCannotCopy;
    }

    /**
     * templateDraftCannotCopy.
     *
     * @return templateDraftCannotCopy
     */
    public static String getTemplateDraftCannotCopy() {
        // Reads the same field that setTemplateDraftCannotCopy writes.
        return templateNotPublishedCannotCopy;
    }

    /**
     * templatePackagePathError.
     *
     * @param templatePackagePathError templatePackagePathError
     */
    public static void setTemplatePackagePathError(String templatePackagePathError) {
        ConfigImpl.templatePackagePathError = templatePackagePathError;
    }

    /**
     * templatePackagePathError.
     *
     * @return templatePackagePathError
     */
    public static String getTemplatePackagePathError() {
        return templatePackagePathError;
    }

    /**
     * templateNumberExceedMax.
     *
     * @param templateNumberExceedMax templateNumberExceedMax
     */
    public static void setTemplateNumberExceedMax(String templateNumberExceedMax) {
        ConfigImpl.templateNumberExceedMax = templateNumberExceedMax;
    }

    /**
     * templateNumberExceedMax.
     *
     * @return templateNumberExceedMax
     */
    public static String getTemplateNumberExceedMax() {
        return templateNumberExceedMax;
    }

    /**
     * templatePackageImportMatchRequestError.
     *
     * @param templatePackageImportMatchRequestError templatePackageImportMatchRequestError
     */
    public static void setTemplatePackageImportMatchRequestError(String templatePackageImportMatchRequestError) {
        ConfigImpl.templatePackageImportMatchRequestError = templatePackageImportMatchRequestError;
    }

    /**
     * templatePackageImportMatchRequestError.
     *
     * @return templatePackageImportMatchRequestError
     */
    public static String getTemplatePackageImportMatchRequestError() {
        return templatePackageImportMatchRequestError;
    }

    /**
     * templatePackageImportExceedTaskFailed.
     *
     * @param templatePackageImportExceedTaskFailed templatePackageImportExceedTaskFailed
     */
    public static void setTemplatePackageImportExceedTaskFailed(String templatePackageImportExceedTaskFailed) {
        ConfigImpl.templatePackageImportExceedTaskFailed = templatePackageImportExceedTaskFailed;
    }

    /**
     * templatePackageImportExceedTaskFailed.
     *
     * @return templatePackageImportExceedTaskFailed
     */
    public static String getTemplatePackageImportExceedTaskFailed() {
        return templatePackageImportExceedTaskFailed;
    }

    /**
     * dbError
     *
     * @param dbError dbError
     */
    public static void setDbError(String dbError) {
        ConfigImpl.dbError = dbError;
    }

    /**
     * dbError.
     *
     * @return dbError
     */
    public static String getDbError() {
        return dbError;
    }

    /**
     * exportExceedSystemDefine
     *
     * @param exportExceedSystemDefine exportExceedSystemDefine
     */
    public static void setExportExceedSystemDefine(String exportExceedSystemDefine) {
        ConfigImpl.exportExceedSystemDefine = exportExceedSystemDefine;
    }

    /**
     * exportExceedSystemDefine.
     *
     * @return exportExceedSystemDefine
     */
    public static String getExportExceedSystemDefine() {
        return exportExceedSystemDefine;
    }

    /**
     * setAmeResourceIsInUse.
     *
     * @param ameResourceIsInUse ameResourceIsInUse
     */
    public static void setAmeResourceIsInUse(String ameResourceIsInUse) {
        ConfigImpl.ameResourceIsInUse = ameResourceIsInUse;
    }

    /**
     * getAmeResourceIsInUse.
     *
     * @return ameResourceIsInUse
     */
    public static String getAmeResourceIsInUse() {
        return ameResourceIsInUse;
    }

    /**
     * setAmeResourceIsInAppUse.
     *
     * @param ameResourceIsInAppUse ameResourceIsInAppUse
     */
    public static void setAmeResourceIsInAppUse(String ameResourceIsInAppUse) {
        ConfigImpl.ameResourceIsInAppUse = ameResourceIsInAppUse;
    }

    /**
     * getAmeResourceIsInAppUse.
     *
     * @return ameResourceIsInAppUse
     */
    public static String getAmeResourceIsInAppUse() {
        return ameResourceIsInAppUse;
    }

    /**
     * setIamDelUserOperationId.
     *
     * @param iamDelUserOperationId iamDelUserOperationId
     */
    public static void setIamDelUserOperationId(String iamDelUserOperationId) {
        ConfigImpl.iamDelUserOperationId = iamDelUserOperationId;
    }

    /**
     * getIamDelUserOperationId
     *
     * @return iamDelUserOperationId
     */
    public static String getIamDelUserOperationId() {
        return iamDelUserOperationId;
    }

    /**
     * Returns the live static HashMap, not a copy. A caller that puts or removes entries, or edits
     * a LinkedList inside, changes what every other caller sees, and a later init() replaces the
     * 17 lists it sets.
     */
    public static Map<IRMMethod, List<String>> getIrmErrorCodeFilter() {
        return irmErrorCodeFilter;
    }

    /**
     * Returns the live AME map with its 18 lists. get for an AMEMethod constant that init() never
     * put returns null.
     */
    public static Map<AMEMethod, List<String>> getAmeErrorCodeFilter() {
        return ameErrorCodeFilter;
    }

    /**
     * Returns the STACK_IRM_SYSTEM_BUSY text.
     */
    public static String getAmeBusy() {
        return ameBusy;
    }

    public static void setAmeBusy(String ameBusy) {
        ConfigImpl.ameBusy = ameBusy;
    }

    /**
     * Called by initGroupFour with REGISTERED_VMTEMPLATE_REACH_LIMIT; other callers can replace
     * the value in the same way.
     */
    public static void setRegisteredvmTemplateNumIsMax(String registeredvmTemplateNumIsMax) {
        ConfigImpl.registeredvmTemplateNumIsMax = registeredvmTemplateNumIsMax;
    }

    public static String getRegisteredvmTemplateNumIsMax() {
        return registeredvmTemplateNumIsMax;
    }

    public static String getTemplateFormatError() {
        return templateFormatError;
    }

    /**
     * getTemplateResourceNotFound
     *
     * @return TemplateResourceNotFound
     */
    public static String getTemplateResourceNotFound() {
        return templateResourceNotFound;
    }

    /**
     * Returns the ZH_CN text; the EN_US text has its own getter below.
     */
    public static String getApplicationStatusExceptionZHCN() {
        return applicationStatusExceptionZHCN;
    }

    public static String getApplicationStatusExceptionENUS() {
        return applicationStatusExceptionENUS;
    }

    public static String getTemplatePackageImportGetSubfileFailed() {
        return templatePackageImportGetSubfileFailed;
    }

    public static String getTemplatePackageImportExtractFailed() {
        return templatePackageImportExtractFailed;
    }

    public static String getTemplatePackageImportRegisterSubfileFailed() {
        return templatePackageImportRegisterSubfileFailed;
    }

    public static String getTemplatePackageImportConvertFailed() {
        return templatePackageImportConvertFailed;
    }

    public static String getTemplatePackageImportSoftwareDeleted() {
        return templatePackageImportSoftwareDeleted;
    }

    public static String getTemplatePackageImportVMTDeleted() {
        return templatePackageImportVMTDeleted;
    }

    /**
     * Returns null until amemErrorCodeFilterThree has run, which is after all other list entries.
     */
    public static String getScalingCanNotDelete() {
        return scalingCanNotDelete;
    }

    public static String getScalingCanNotStop() {
        return scalingCanNotStop;
    }

    /**
     * Non-null only when init() reached its final read.
     */
    public static String getPolicyCanNotStop() {
        return policyCanNotStop;
    }

    /**
     * Returns the REBUILD_APP_FAILED text read in amemErrorCodeFilterThree, kept whole without a
     * split.
     */
    public static String getRebuildAppfailed() {
        return rebuildAppfailed;
    }
}
