/*
 * Builds one VM from a JSON template and, when security-group creation is requested, finishes it
 * by running post commands, installing software and binding it to the VLB. createVmResourceTask
 * parses the template into VMTemplateData and calls the inherited createVmInstance under a
 * PERCENT_VM_APPLY progress entry. It then passes the template data and the VmInfo to
 * saveVMDataToDB, which turns CPU, memory, OS type, volumes and command lists into VmResourceBean
 * entries for VmInstanceDBAccessor. Instance status moves to software_installing while commands or
 * installs run, and to running at the end. Template problems come back as the return code 5100003,
 * while failures after the VM exists are thrown as StackException.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.constants.PercentType;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.percent.business.impl.PercentMgtFactory;
import com.misator.ame.percent.business.itfc.IPercentMgt;
import com.misator.ame.percent.business.model.PercentInfo;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.itfc.ISoftwareInnerService;
import com.misator.ame.vlb.itfc.IVLBInnerService;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.model.VmResAttributeBean;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.util.UUIDGenerator;

/**
 * Every step of createVmResourceTask runs on the calling thread, one after another; nothing in
 * this class starts a thread or hands work to an executor.
 */
public class CreateVmSingleThread extends CreateVmInstanceCore {

    private static final AppLogger LOGGER = AppLogger
            .getInstance(CreateVmSingleThread.class);

    /**
     * Shared DAO, obtained once when the class loads, used for status updates, the private IP
     * update and the resource data save.
     */
    private static final VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor) DaoFactory
            .getDaoObject(VmInstanceDBAccessor.class);

    /** {@inheritDoc} */
    @SuppressWarnings({ "unchecked"})
    @Override
    public int createVmResourceTask(CreateVmInfo createVmInfo, String stackID,
            String userID, String userRole) throws StackException {

        // Returns 0 on success and also when no new VM had to be created, and 5100003 when the
        // template cannot be parsed or turned into VMTemplateData; failures after the VM has been
        // created are thrown instead of returned.
        LOGGER.debug(
                "Enter createVmInstance, createVmInfo={}, stackID={}, userID={}, userRole={}",
                new Object[] { createVmInfo, stackID, userID, userRole });

        // 1. 参数校验
        String vmTemplateID = createVmInfo.getVmTemplateID();
        // The instance ID is the key for the apply progress entry, the saved resource data, the
        // NIC IP update and every status update below.
        String vmInstanceID = createVmInfo.getVmInstanceID();

        JSONObject vmTemplateJson = null;
        JSONObject vmTemplatePropertiesJson = null;
        VMTemplateData vmTemplateData;

        String templateJson = createVmInfo.getTemplateJson();
        
        
        // 防止templateJson中有非法字符
        try {
            // toJSON yields a JSONArray for a top-level array, so the cast fails with
            // ClassCastException; malformed text raises JSONException, and getJSONObject raises it
            // too when Properties is absent or not an object. Both paths return 5100003 before any
            // VM work begins.
            vmTemplateJson = (JSONObject) JSONSerializer
                    .toJSON(templateJson);

            // 获取虚拟机配置信息
            vmTemplatePropertiesJson = vmTemplateJson
                    .getJSONObject("Properties");
        } catch (JSONException e) {
            LOGGER.error("JSONException error. templateJson={}", templateJson);
            return 5100003;
        }
        catch (ClassCastException e)
        {
            LOGGER.error("Invalid template, ClassCastException. templateJson={}", templateJson);
            return 5100003;
        }
        

        try
        {
            // The template data is built from the Properties object plus the VLB listener infos; a
            // StackException here also maps to 5100003, still before any resource is requested.
            vmTemplateData = new VMTemplateData(vmTemplatePropertiesJson, null,
                    createVmInfo.getVlbListenerInfos()); // 初始化vm模板信息
        }
        catch(StackException e)
        {
            LOGGER.error("create VMTemplateData failed", e);
            return 5100003;
        }

        // 设置模板名称和模板UUID
        if (!StringHelper.isNullOrEmpty(createVmInfo.getVmTemplateName())) {
            vmTemplateData.setName(createVmInfo.getVmTemplateName());
        }
        // The template UUID always comes from the request, while the name is overridden only when
        // the request carries a non-empty one.
        vmTemplateData.setVmTemplateUUID(vmTemplateID);

        String mainNic = createVmInfo.getMainNic();
        // A null or empty main NIC falls back to DefaultNic, so the template data always has a
        // main NIC set.
        if (StringHelper.isNullOrEmpty(mainNic)) {
            mainNic = "DefaultNic";
        }
        // 设置mainNic信息
        vmTemplateData.setMainNic(mainNic);
        // The template ID check runs only after name, UUID and main NIC have been set on the
        // template data.
        vmTemplateData.checkVmTemplateIDValid(vmTemplateData.getVmTemplateID());

        // 2. 申请并创建虚拟机
        LOGGER.info("start applyVm one vm instance, vmTempalteData={}",
                vmTemplateData);

        // createVmInstance fills this list; only index 0 is read later, so a normal creation must
        // add at least one entry.
        List<String> listVms = new ArrayList<String>(1);

        // 登记申请虚拟机百分比
        IPercentMgt resPercentMgt = PercentMgtFactory
                .getPercentMgt(PercentType.PERCENT_VM_APPLY);

        PercentInfo percent = new PercentInfo(PercentType.PERCENT_VM_APPLY,
                600000L);

        percent.setPhyID(vmInstanceID);

        // The entry is registered before createVmInstance and completed on both of its normal
        // return paths; if that call throws, the entry stays registered.
        resPercentMgt.registPercent(stackID, vmInstanceID, percent);
        // A true result means nothing had to be created: the method returns 0 at once and skips
        // the DB save, the commands, the software install and the VLB binding.
        if (createVmInstance(vmTemplateData, stackID, vmInstanceID,
                createVmInfo, listVms, userID, userRole)) {
            LOGGER.info("No need to create vminstance, CreateVmInstance success");
            resPercentMgt.completePercent(stackID, percent);

            return 0;
        }

        // 虚拟机申请完成，百分比登记完成
        resPercentMgt.completePercent(stackID, percent);

        String vmInstance = (String) listVms.get(0);

        VmInfo vmInfo = null;

        // With createSG the full VmInfo is queried through VmInstanceMgt; otherwise a minimal
        // VmInfo is built whose rid and visible id are both the created instance string, so the
        // saved VmNodeID and VmID hold the same value.
        if (createVmInfo.isCreateSG()) {
            vmInfo = VmInstanceMgt.queryVmInfo(listVms, userID, stackID);
        } else {
            vmInfo = new VmInfo();
            vmInfo.setRid(vmInstance);
            vmInfo.setVmVisibleId(vmInstance);
        }

        // Resource data is saved before any command or install runs, so it stays persisted even if
        // a later step throws.
        saveVMDataToDB(vmInstanceID, vmTemplateData, vmInfo);

        String vmNodeID = vmInfo.getRid();
        String vmid = vmInfo.getVmVisibleId();

        // 3. 执行预置命令
        OsType osType = VmInstanceMgt.getOsType(vmTemplateData.getOsType());
        // Set to true only when there are no post commands, because only the post-command path has
        // already fetched the private IP.
        boolean isNeedWait = false;
        // Stays null when createSG is set but there are neither post commands nor software; that
        // path never reads it.
        String privateIP = null;

        if (createVmInfo.isCreateSG()) {// 只有部署情况下，才有安装软件的功能
            
            
            // 运行后置命令
            if (vmTemplateData.getPostCommands() != null
                    && !vmTemplateData.getPostCommands().isEmpty()) {

                VM_DB_ACCESS.updateVMInstanceStatus(vmInstanceID,
                        "software_installing");
                try {
                    // 登记获取虚拟机被监控ip的百分比进度
                    IPercentMgt prePercentMgt = PercentMgtFactory
                            .getPercentMgt(PercentType.PERCENT_PRE_INSTALL);

                    String percentPhy = UUIDGenerator.generateUUID();
                    PercentInfo prePercent = new PercentInfo(
                            PercentType.PERCENT_PRE_INSTALL,
                            900000L);
                    prePercent.setPhyID(percentPhy);
                    prePercentMgt.registPercent(stackID, percentPhy,
                            prePercent);
                    
                    // The PRE_INSTALL progress entry is completed only when this returns normally;
                    // on failure it stays registered and the catch below takes over.
                    privateIP = VmInstanceMgt.getIpFromVminfo(vmInfo, listVms, userID, stackID,
                            osType);
                    
                    //获取ip 成功得到ip后结束百分比
                    prePercentMgt.completePercent(stackID, prePercent);
                    
                    
                    IPercentMgt comPercentMgt = PercentMgtFactory
                            .getPercentMgt(PercentType.PERCENT_CMD_EXCUTE);
                    
                    String cmdPercentPhy = UUIDGenerator.generateUUID();
                    // The entry's second argument scales with the command count: 3 post commands
                    // give 3 * 120000L = 360000L.
                    PercentInfo comPercent = new PercentInfo(
                            PercentType.PERCENT_CMD_EXCUTE,
                            vmTemplateData.getPostCommands().size()*120000L);
                    comPercent.setPhyID(cmdPercentPhy);
                    comPercentMgt.registPercent(stackID, cmdPercentPhy, comPercent);
                    
                    // Commands run against the private IP just obtained; the catch below replaces
                    // any failure from the IP lookup or the commands with 5102747 carrying vmid,
                    // logging 5102748 separately first.
                    VmCommandManager.runCommandsOnVm(
                            vmTemplateData.getPostCommands(), privateIP,
                            vmNodeID, osType, vmInfo.getId());
                    
                    comPercentMgt.completePercent(stackID, comPercent);
                } catch (StackException e) {
                    LOGGER.error("Run command failed", e);
                    if (5102748 == e
                            .getErrorCode()) {
                        LOGGER.error("connect to vm timeout, vmid = " + vmid, e);
                    }
                    throw new StackException(
                            5102747,
                            new String[] { vmid }, "run post command failed!");
                }

            } else {
                LOGGER.debug("install software need to wait!");
                isNeedWait = true;
            }
            // Softwares is read from the raw Properties JSON, not from VMTemplateData;
            // optJSONArray returns null when the key is absent or not an array, which leads to the
            // no-software branch.
            JSONArray softwareJson = vmTemplatePropertiesJson
                    .optJSONArray("Softwares");
            if (softwareJson != null && !softwareJson.isEmpty()) {
                LOGGER.info(
                        "start install software on vm({}), stackID({}), phyID({}).",
                        new Object[] { vmInstance, stackID, vmInstanceID });

                VM_DB_ACCESS.updateVMInstanceStatus(vmInstanceID,
                        "software_installing");
                // 4. 未执行后置命令时，先等待获取虚拟机ip
                if (isNeedWait) {
                     // Reached only when no post commands ran, so privateIP is still null and must
                     // be fetched before installing; a failure here is rethrown as 5102752 with
                     // vmid.
                     LOGGER.debug("need to wait and retry install software");     

                    try {
                        // 登记获取虚拟机被监控ip的百分比进度
                        IPercentMgt prePercentMgt = PercentMgtFactory
                                .getPercentMgt(PercentType.PERCENT_PRE_INSTALL);

                        String prePercentPhy = UUIDGenerator.generateUUID();
                        PercentInfo prePercent = new PercentInfo(
                                PercentType.PERCENT_PRE_INSTALL,
                                900000L);
                        prePercent.setPhyID(prePercentPhy);
                        prePercentMgt.registPercent(stackID, prePercentPhy,
                                prePercent);

                        privateIP = VmInstanceMgt.getIpFromVminfo(vmInfo, listVms, userID, stackID,
                                osType);
                        
                        //获取ip 成功得到ip后结束百分比
                        prePercentMgt.completePercent(stackID, prePercent);

                    } catch (StackException e) {
                        LOGGER.error("Run test command failed before install software", e);
                        if (5102748 == e
                                .getErrorCode()) {
                            LOGGER.error("connect to vm timeout, vmid = " + vmid, e);
                        }
                        throw new StackException(
                                5102752,
                                new String[] { vmid }, "Run test command failed!");
                    }
                }
                else
                {
                     LOGGER.debug("no need to wait and retry install software");  
                }

                // Stores the private IP on the instance's NIC record; on the post-command path
                // this is the IP fetched before the commands ran.
                VM_DB_ACCESS.updateNicPrivateIpByResId(vmInstanceID, privateIP);

                LOGGER.info(
                        "privateIP={}, vmNodeID={} on vm({}), stackID({}), phyID({}), osType({})",
                        new Object[] { privateIP, vmNodeID, vmInstance,
                                stackID, vmInstanceID, osType });

                // RequestInfo bundles the instance ID, OS type, node ID, private IP and stack for
                // the software service; vmInfo.getId() is set separately as the VM instance id.
                RequestInfo requestInfo = new RequestInfo(vmInstanceID,
                        osType, vmNodeID, privateIP, stackID);
                requestInfo.setVmInstanceId(vmInfo.getId());
                requestInfo.setUserID(userID);
                requestInfo.setUserRole(userRole);
                // 5. 安装软件，并转换安装失败的错误码
                try{
                    InternalServiceFactory.newService(
                         ISoftwareInnerService.class).create(softwareJson,
                         requestInfo);
                }
                catch(StackException e)
                {
                    // 5100003 is converted to 5102752 with vmid; 5102750 keeps its code but its
                    // params become [softwareName, vmid], so params [app1] on VM vm-1 become
                    // [app1, vm-1]; every other code is rethrown unchanged.
                    if(e.getErrorCode() == 5100003)
                    {
                        LOGGER.error("Install software failed", e);
                        throw new StackException(
                                 5102752,
                                 new String[] { vmid }, "Install software failed!");
                    }
                    else if (e.getErrorCode() == 5102750)
                    {
                        // A null or empty params array yields an empty software name, which is
                        // logged but still placed first in the new params.
                        String softwareName = (e.getParams() == null || e.getParams().length==0) ? "" : e.getParams()[0];
                        if(softwareName.equals(""))
                        {
                            LOGGER.error("softwareName is empty when catch errorCode STACK_INSTALL_SOFTWARE_FAILED.");
                        }
                        e.setParams(new String[] {softwareName, vmid} );
                    }
                    throw e;
                }

                // 6. 绑定ip到VLB
                InternalServiceFactory.newService(IVLBInnerService.class)
                        .bindIpToVLB(vmInstance, vmNodeID, userID,
                                vmTemplateData.getNicBindInfos());

                // running is written only after the software install and the VLB binding both
                // succeed; a failure in either leaves the status at software_installing.
                VM_DB_ACCESS.updateVMInstanceStatus(vmInstanceID,
                        "running");
                LOGGER.info(
                        "install all software on vm({}) successful, stackID({}), phyID({}).",
                        new Object[] { vmInstance, stackID, vmInstanceID });

            } else {
                // No-software path: the VLB binding and the running status still happen, and the
                // method returns 0 directly.
                LOGGER.warn(
                        "softwareJson({}) is null or empty, no need to install software, stackID({}), phyID({}).",
                        new Object[] { softwareJson, stackID, vmInstanceID });

                // 绑定ip到VLB
                InternalServiceFactory.newService(IVLBInnerService.class)
                        .bindIpToVLB(vmInstance, vmNodeID, userID,
                                vmTemplateData.getNicBindInfos());

                VM_DB_ACCESS.updateVMInstanceStatus(vmInstanceID,
                        "running");
                return 0;

            }
        } else {
            // Without createSG the VM is marked running right after the DB save, with no commands,
            // software or VLB binding.
            VM_DB_ACCESS.updateVMInstanceStatus(vmInstanceID, "running");

            LOGGER.error("create ec2 instance, just return");
            return 0;

        }

        // 总是返回成功
        LOGGER.debug("Leave create stackID({}), phyID({})", new Object[] {
                stackID, vmInstanceID });

        // Reached only after the software path completes.
        return 0;
    }

    /**
     * 保存虚拟机资源数据到数据库
     */
    private void saveVMDataToDB(String vmInstanceID, VMTemplateData vmTemplateData, VmInfo vmInfo)
            throws StackException {

        // Keys are fixed resource names; every scalar value carries the type tag String, including
        // the CPU and memory counts converted with String.valueOf.
        Map<String, VmResourceBean> mapRes = new HashMap<String, VmResourceBean>();
        
        VmResourceBean vmNodeID = new VmResourceBean(vmInfo.getRid(),
                "String");
        mapRes.put("VmNodeID", vmNodeID);
        
        VmResourceBean vmID = new VmResourceBean(
                vmInfo.getVmVisibleId(), "String");
        mapRes.put("VmID", vmID);

        VmResourceBean cpu = new VmResourceBean(
                String.valueOf(vmTemplateData.getCpuQuantity()),
                "String");
        mapRes.put("CPU", cpu);

        VmResourceBean mem = new VmResourceBean(
                String.valueOf(vmTemplateData.getMemQuantity()),
                "String");
        mapRes.put("Memory", mem);

        VmResourceBean osType = new VmResourceBean(
                vmTemplateData.getOsType(), "String");
        mapRes.put("OSType", osType);

        List<VmResAttributeBean> list = new LinkedList<VmResAttributeBean>();
        VmResAttributeBean vmResAttributeBean = null;
        VmResourceBean vmResourceBean = null;
        Map<String, String> mapAttr = null;
        // A non-null volume list always produces a Volumes entry, even when it is empty or every
        // element is null; null elements are logged and skipped. For example a volume named data
        // with value 40 becomes one attribute map {Name=data, Size=40}.
        List<VMTemplateData.PairData> listVols = vmTemplateData.getVolList();
        if (listVols != null) {

            for (VMTemplateData.PairData volData : listVols) {

                if (volData == null) {
                    LOGGER.error("volData is null");
                } else {
                    mapAttr = new HashMap<String, String>();

                    mapAttr.put("Name", volData.getName());
                    mapAttr.put("Size", volData.getValue().toString());

                    vmResAttributeBean = new VmResAttributeBean();
                    vmResAttributeBean.setMapAttr(mapAttr);

                    list.add(vmResAttributeBean);
                }
            }

            vmResourceBean = new VmResourceBean();
            vmResourceBean.setMulRes(list);
            mapRes.put("Volumes", vmResourceBean);
        }

        // Each command list is stored only when non-empty, so an absent or empty list leaves its
        // key out of the map.
        List<String> listCmds = vmTemplateData.getReleaseCommands();
        if (!StringHelper.isNullOrEmpty(listCmds)) {
            mapRes.put("VMReleaseCommands",
                    getAttributeBeans(listCmds));
        }

        listCmds = vmTemplateData.getStartCommands();
        if (!StringHelper.isNullOrEmpty(listCmds)) {
            mapRes.put("VMStartCommands",
                    getAttributeBeans(listCmds));
        }

        listCmds = vmTemplateData.getStopCommands();
        if (!StringHelper.isNullOrEmpty(listCmds)) {
            mapRes.put("VMStopCommands",
                    getAttributeBeans(listCmds));
        }

        // All entries are saved in one call under the instance ID.
        VM_DB_ACCESS.saveVMInstanceData(vmInstanceID, mapRes);
    }

    /**
     * 将命令列表转换为资源属性
     */
    private VmResourceBean getAttributeBeans(List<String> listCmds) {

        // Each non-null command becomes one attribute bean with a single cmd key, in list order;
        // null entries are logged and dropped, so [a, null, b] yields two beans.
        List<VmResAttributeBean> list = new ArrayList<VmResAttributeBean>();
        VmResAttributeBean vmResAttributeBean = null;
        Map<String, String> mapAttr = null;

        for (String cmd : listCmds) {
            if (cmd == null) {
                LOGGER.error("cmd is null");
            } else {
                mapAttr = new HashMap<String, String>();

                mapAttr.put("cmd", cmd);

                vmResAttributeBean = new VmResAttributeBean();
                vmResAttributeBean.setMapAttr(mapAttr);

                list.add(vmResAttributeBean);
            }
        }

        VmResourceBean vmResourceBean = new VmResourceBean();
        vmResourceBean.setMulRes(list);
        return vmResourceBean;
    }

   
}
