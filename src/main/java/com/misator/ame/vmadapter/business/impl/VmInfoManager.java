/*
 * Reads and updates virtual machine records through a shared VmInstanceDBAccessor. Status updates
 * either write a status, a numeric error code and joined error parameters for one VM, or set a
 * batch of VMs to UPDATE_IN_PROGRESS. getResourceAttrByPhyId builds a key-to-VmResourceBean map
 * for one VM, starting from the instance's own map. When a template id is set, it adds OS, CPU and
 * memory, the main NIC and its private IP, per-package software attributes, and the release, start
 * and stop command lists that VmCommandManager can run. getVmResourceValue reads one value back
 * out of such a map.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.vmadapter.itfc.model.VmResAttributeBean;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmadapter.repository.db.model.CommandBean;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateBean;
import com.misator.ame.vmtemplate.repository.db.model.VMTemplateNicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
* 描    述: 业务逻辑处理类
* 功能说明: 虚拟机信息的增删改查
 */
public class VmInfoManager {
    private static final AppLogger LOGGER = AppLogger.getInstance(VmInfoManager.class);
    /**
     * A single accessor is obtained from DaoFactory at class load and shared by all static
     * methods.
     */
    private static final VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor) DaoFactory
            .getDaoObject(VmInstanceDBAccessor.class);   
    /**
     * 更新虚拟机状态
     * @param vmId 虚拟机ID
     * @param status 状态
     * @param errorCode 错误码
     * @param errorMessageParameters 字段
     * @throws StackException 异常
     */
    public static void updateResourceStatus(String vmId, String status, int errorCode, 
            String[] errorMessageParameters) throws StackException {
        LOGGER.debug("Start updateResourceStatus: vmId={}, status={}, errorCode={},"
                + " errorMessageParameters={}",
                new Object[]{vmId, status, Integer.valueOf(errorCode), errorMessageParameters});
        // Only the id is validated. The status is passed on unchanged even if null.
        if (StringUtils.isEmpty(vmId)) {
            LOGGER.error("[AME]updateResourceStatus: input params null or empty.");
            throw new StackException(5100003);
        }
        // Parameters are joined with the separator ";:;" and the trailing separator is then
        // removed. For example, {"disk","10"} gives "disk;:;10;:;" and then "disk;:;10". A null or
        // empty array stores an empty string.
        StringBuilder errorPara = new StringBuilder();
        if (errorMessageParameters != null) {
            for (int i = 0; i < errorMessageParameters.length; i++) {
                errorPara.append(errorMessageParameters[i]);
                errorPara.append(";:;");
            }
        
            int index = errorPara.lastIndexOf(";:;");
            if (index >= 0) {
                errorPara.delete(index, errorPara.length());
            }
        }
        // The int error code is stored as its decimal string, so 0 becomes "0".
        VM_DB_ACCESS.updateVMInstanceStatus(vmId, status, Integer.toString(errorCode), 
                errorPara.toString());
        LOGGER.debug("End updateResourceStatus");
    }
    
    /**
     * 更新所有虚拟机状态为设定状态
     * @param vmIdList 虚拟机Id列表
     * @throws StackException 更新状态异常时，抛出导常
     */
    public static void updateVmsStatusToUpdating(List<String> vmIdList) 
            throws StackException {
        LOGGER.debug("updateVmsStatusToUpdating start, vmIdList={}", vmIdList);
        // Nothing is written for a null or empty list, so no empty batch update is issued.
        if (vmIdList == null || vmIdList.size() == 0) {
            LOGGER.info("updateVmsStatusToUpdating, vmIdList is null or empty");
            return ;
        }
        // The status is stored as the string form of StackResourceStatus.UPDATE_IN_PROGRESS.
        VM_DB_ACCESS.batchUpdateVmsStatus(vmIdList, 
                String.valueOf(StackResourceStatus.UPDATE_IN_PROGRESS));
        LOGGER.debug("updateVmsStatusToUpdating end");
    }
    
    /**
     * 
     * @param vmID 主业务键-资源实例ID
     * @return Map<String,VmResourceBean>返回的资源
     * @throws StackException 获取资源异常
     */
    public static Map<String,VmResourceBean> getResourceAttrByPhyId(String vmID)
            throws StackException {
        LOGGER.debug("start getResourceAttrByPhyId: vmID={}", vmID);
        // Unlike the status methods, a null id or an unknown VM returns null instead of throwing,
        // so callers must handle a null map.
        if (vmID == null) {
            LOGGER.error("vmID is null");            
            return null;
        }
        VMInstanceBean vmInstance = VM_DB_ACCESS.getVMInstanceByResourceId(vmID);
        if (vmInstance == null) {
            LOGGER.error("[AME]getResourceAttrByPhyIdStackId: vmInstance=null");
            return null;
        }
        Map<String,VmResourceBean> retur = vmInstance.transformToResourceMap();
        // Without a template id, the instance's own attributes are returned as they are, and no
        // template, NIC, software or command lookups happen.
        if (StringUtils.isEmpty(vmInstance.getVmTemplateId())) {
            return retur;
        }
        String vmTemplateID = vmInstance.getVmTemplateId();
        VmTemplateDBAccessor vmTemplateDbAccess = new VmTemplateDBAccessor();
        
        VMTemplateBean vmTemplate = vmTemplateDbAccess.select(vmTemplateID);
        // A missing template row is only logged. OS, CPU and memory are then left out, but the
        // NIC, software and command lookups still run.
        if (vmTemplate != null) {
            getTemplateInfo(vmTemplate, retur);
        } else {
            LOGGER.warn("getResourceAttrByPhyId : vmtemplate({}) is lost!", vmTemplateID);
        }
        
        // Each of the three template lookups treats a null list as an error and throws
        // StackException, whereas an empty list simply adds nothing.
        List<VMTemplateNicBean> vmTemplateNic = vmTemplateDbAccess.
                getVMTemplateNicByTemplateId(vmTemplateID);
        if (vmTemplateNic == null) {
            LOGGER.error("[AME]getVMTemplateNicByTemplateId error");
            throw new StackException(5100003);
        }
        List<Map<String, Object>> vmSoftwareAttrInfo = VM_DB_ACCESS.
                getVMSoftwareAttrData(vmTemplateID);
        if (vmSoftwareAttrInfo == null) {
            LOGGER.error("vmSoftwareAttrInfo is null");
            throw new StackException(5100003);
        }
        List<CommandBean> vmCommands = vmTemplateDbAccess.
                getVMCommandByTemplateId(vmTemplateID);
        if (vmCommands == null) {
            LOGGER.error("vmCommands is null");
            throw new StackException(5100003);
        }
        
        VmResourceBean mainNic = null;
        VmResourceBean privateIp = null;
        // Only the first NIC flagged as main is used: its name goes under MainNic and its private
        // IP under PrivateIp. If no NIC is flagged, both keys are absent.
        for (VMTemplateNicBean e : vmTemplateNic) {
            if (e.isMainNicFlg()) {
                mainNic = new VmResourceBean();
                mainNic.setType("String");
                mainNic.setValue(e.getNicName());
                retur.put("MainNic", mainNic);
                
                privateIp = new VmResourceBean();
                privateIp.setType("String");
                privateIp.setValue(e.getPrivateIp());
                retur.put("PrivateIp", privateIp);
                break;
            }
        }
        
        // These helpers put entries into the same map, so the Software key and the three
        // command-list keys replace any same-named entries that came from the instance.
        getSoftwareBaseInfo(vmSoftwareAttrInfo, retur);
        getSoftwareCommandInfo(vmCommands, retur);
        LOGGER.debug("End getResourceAttrByPhyId");
        return retur;
    }
    
    /**
     * 获取软件命令行
     * @param vmCommands vm命令行信息
     * @param resMap 需要获取到的key-VmresourceBean键值对
     * @throws StackException 获取异常
     */
    private static void getSoftwareCommandInfo(List<CommandBean> vmCommands, Map<String,VmResourceBean> resMap)
            throws StackException {
        LOGGER.debug("getSoftwareCommandInfo start, vmCommands={}", vmCommands);
        // One bean per command category collects that category's commands as attribute beans. Each
        // command is stored under "cmd", the key that VmCommandManager.runCommandsOnVm reads.
        VmResourceBean vmReleaseCommand = new VmResourceBean();
        VmResourceBean vmStartCommand = new VmResourceBean();
        VmResourceBean vmStopCommand = new VmResourceBean();
        for (CommandBean e : vmCommands) {
            VmResAttributeBean commandInfo = new VmResAttributeBean();
            Map<String, String> mapAttr = new HashMap<String, String>();
            //命令行属性
            String commandValue = e.getCommandValue();
            mapAttr.put("cmd", commandValue);
            commandInfo.setMapAttr(mapAttr);
            String commandType = e.getCommandType();
            // A command type other than these three aborts the whole lookup with StackException,
            // even after earlier commands were already sorted.
            if ("VMReleaseCommands".equals(commandType)) {
                vmReleaseCommand.addResAttrBean(commandInfo);
            } else if ("VMStartCommands".equals(commandType)) {
                vmStartCommand.addResAttrBean(commandInfo);
            } else if ("VMStopCommands".equals(commandType)) {
                vmStopCommand.addResAttrBean(commandInfo);
            } else {
                LOGGER.error("unknown command type");
                throw new StackException(5100003);
            }
        }
        // A category is stored in the map only when its bean's getMulRes() is non-null.
        if (vmReleaseCommand.getMulRes() != null) {
            resMap.put("VMReleaseCommands", vmReleaseCommand);
        }
        if (vmStartCommand.getMulRes() != null) {
            resMap.put("VMStartCommands", vmStartCommand);
        }
        if (vmStopCommand.getMulRes() != null) {
            resMap.put("VMStopCommands", vmStopCommand);
        }
        LOGGER.debug("getSoftwareCommandInfo end");
    }

    /**
     * 
     * @param vmSoftwareAttrInfo 获取软件基本信息
     * @param resMap 需要添加的key-VmresourceBean键值对
     */
    private static void getSoftwareBaseInfo(List<Map<String, Object>> vmSoftwareAttrInfo, 
            Map<String,VmResourceBean> resMap) {
        LOGGER.debug("getSoftwareBaseInfo start");
        VmResourceBean vmSoftware = new VmResourceBean();
        List<VmResAttributeBean> mulRes = new ArrayList<VmResAttributeBean>();
        // Each row becomes one attribute bean. Lowercase column keys are copied under capitalised
        // names, e.g. "installcommands" becomes "InstallCommands". Each value is cast to String,
        // so a non-String column value would throw ClassCastException.
        for (Map<String, Object> e : vmSoftwareAttrInfo) {
            VmResAttributeBean softSubAttrInfo = new VmResAttributeBean();
            Map<String, String> mapAttr = new HashMap<String, String>();
            //软件信息属性名称
            mapAttr.put("InstallCommands", (String)e.get("installcommands"));
            mapAttr.put("UnInstallCommands", (String)e.get("uninstallcommands"));
            mapAttr.put("StartCommands", (String)e.get("startcommands"));
            mapAttr.put("StopCommands", (String)e.get("stopcommands"));
            mapAttr.put("Provider", (String)e.get("provider"));
            mapAttr.put("DestinationPath", (String)e.get("destinationpath"));
            mapAttr.put("PackageID", (String)e.get("packageid"));
            mapAttr.put("OSType", (String)e.get("ostype"));
            softSubAttrInfo.setMapAttr(mapAttr);
            mulRes.add(softSubAttrInfo);
        }
        // The Software entry, typed "Multi", is added only if at least one row was read. With no
        // rows, any existing Software entry stays untouched.
        if (!mulRes.isEmpty()) {
            vmSoftware.setType("Multi");
            vmSoftware.setMulRes(mulRes);
            resMap.put("Software", vmSoftware);
        }     
        LOGGER.debug("getSoftwareBaseInfo end");
    }

    /**
     * 
     * @param vmTemplate 获取系统信息
     * @param resMap 需要添加的key-VmresourceBean键值对
     */
    private static void getTemplateInfo(VMTemplateBean vmTemplate, Map<String, VmResourceBean> resMap) {
        LOGGER.debug("getTemplateInfo start");
        // Template OS, CPU and memory become single-value beans. CPU is converted to a string but
        // typed "Integer"; the other two are typed "String".
        VmResourceBean osType = new VmResourceBean();
        osType.setType("String");
        osType.setValue(vmTemplate.getOsType());
        resMap.put("OSType", osType);
        
        VmResourceBean cpu = new VmResourceBean();
        cpu.setType("Integer");
        cpu.setValue(String.valueOf(vmTemplate.getCpu()));
        resMap.put("CPU", cpu);
        
        VmResourceBean memory = new VmResourceBean();
        memory.setType("String");
        memory.setValue(vmTemplate.getMemory());
        resMap.put("Memory", memory);
        LOGGER.debug("getTemplateInfo end");
    }
    
    /**
     * 获取VmResourceBean类型对象的值
     * @param mapRes 输入资源
     * @param key 指定获取键，如主网卡key为MainNic
     * @return 获取到的值
     * @throws StackException 获取异常
     */
    public static String getVmResourceValue(Map<String, VmResourceBean> mapRes, 
            String key) throws StackException {
        LOGGER.debug("Start getVmResourceValue");
        // A null argument or an absent key throws StackException. A present bean whose value is
        // null returns null.
        if (mapRes == null || key == null) {
            LOGGER.error("mapRes or key is null");
            throw new StackException(5100003);
        }
        VmResourceBean vmResourceBean = mapRes.get(key);
        if (null == vmResourceBean) {
            LOGGER.error("get value by key from vm failed");
            throw new StackException(5100003,
                    "get value by key from vm failed. key=" + key);
        }
        LOGGER.debug("End getVmResourceValue");
        return vmResourceBean.getValue();
    }
}
