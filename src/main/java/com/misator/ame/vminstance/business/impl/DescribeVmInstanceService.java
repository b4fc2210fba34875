/*
 * Builds the attribute tree of a single virtual machine resource and answers two simpler resource
 * lookups. describe maps a resource ID to exactly one VM instance ID through vmDbAccess. It then
 * fetches that VM's live description via queryVmInfo from the remote VM service and flattens CPU,
 * memory, name and IDs into top-level attributes, with NICs, disks and VNC access data as
 * sub-resources. getResourceAttrByPhyIdStackId asks the VM adapter service for the resource's
 * attribute map, and getCountsByResourceId reports whether a VM row uses a resource ID. Failures
 * surface as StackException, with codes from the remote side passed through where they are
 * available.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.DescribeVmAttributeRequest;
import com.misator.ame.vmadapter.itfc.response.DescribeVmAttributeResponse;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmInfoRequest;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.CPU;
import com.huawei.goku.driver.virtualres.business.vm.model.Disk;
import com.huawei.goku.driver.virtualres.business.vm.model.Memory;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VncAcessInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.response.DescribeVmInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

public class DescribeVmInstanceService extends VmInstanceCommonService {

    private final AppLogger LOGGER = AppLogger.getInstance(DescribeVmInstanceService.class);

    /**
     * Type tags attached to each ResourceAttribute; numeric values are still stored as strings and
     * only labelled Integer.
     */
    private final String STRING_TYPE = "String";
    private final String INTEGER_TYPE = "Integer";

    /**
     * 描述资源的属性列表
     */
    public StackResAttribute describe(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        LOGGER.debug("enter describe vm, resourcePhyID({})", resourcePhyID);

        // The environment is checked first; its stack ID is used here only in error logs, while
        // its user and stack IDs feed the remote query in queryVmInfo.
        checkStackEnv(stackEnv);

        if (StringHelper.isNullOrEmpty(resourcePhyID)) {
            LOGGER.error("input parameter resourcePhyID is null or empty.");
            throw new StackException(5100003, "resourcePhyID is null or empty.");
        }

        String stackID = stackEnv.getStackId();

        // 根据资源ID描述此虚拟机
        Set<String> vmSet = new HashSet<String>();
        // 获取VmInstanceID
        List<String> vmResIds = null;
        // resourcePhyID is already known to be non-empty here, so the database lookup always
        // receives a one-element list holding that ID.
        if (!StringUtils.isEmpty(resourcePhyID)) {
            vmResIds = new ArrayList<String>();
            vmResIds.add(resourcePhyID);
        }
        // A null result is treated as a database failure, whereas an empty list falls through to
        // the count check below.
        List<VMInstanceBean> vmInstanceBeans = vmDbAccess.getVMInstanceListByResourceIds(vmResIds);
        if (null == vmInstanceBeans) {
            LOGGER.error("vmDbAccess.getVMInstanceListByResourceIds(vmResIds) return null");
            throw new StackException(5100003, "getVMInstanceListByResourceIds failed.");
        }
        // Null rows are skipped, and the set collapses rows sharing the same VM instance ID, so
        // several rows for one VM still count as one.
        for (VMInstanceBean vmInstanceBean : vmInstanceBeans) {
            if (null == vmInstanceBean) {
                continue;
            }
            vmSet.add(vmInstanceBean.getVmInstanceId());
        }
        // 判断是否存在满足条件的VM
        if (vmSet.isEmpty() || vmSet.size() > 1) {
            LOGGER.error("vmSet:{} contains 0 vm or more then 1 vm, phyID:{}, stackID:{}",
                    new Object[]{vmSet, resourcePhyID, stackID});
            throw new StackException(5100003, "get vminstance failed.");
        }
        String vmInstanceID = null;
        // The set holds exactly one element here, so this loop just reads it.
        for (String id : vmSet) {
            vmInstanceID = id;
            break;
        }

        // A row may carry a null or empty instance ID, which would still pass the size check, so
        // it is rejected separately.
        if (StringHelper.isNullOrEmpty(vmInstanceID)) {
            LOGGER.error("vmInstanceID:{} is empty, phyID:{}, stackID:{}",
                    new Object[]{vmInstanceID, resourcePhyID, stackID});
            throw new StackException(5100003, "get vminstance failed.");

        }

        List<String> listVms = new ArrayList<>(1);
        listVms.add(vmInstanceID);

        // queryVmInfo either returns a non-null VmInfo or throws, so no null check follows.
        VmInfo vmInfo = queryVmInfo(listVms, stackEnv);

        // Config, CPU, CPU quantity, memory and the NIC list are mandatory, and any null aborts,
        // the NIC list with its own code 5102717; disks and VNC data below are optional.
        VmConfig vmConfig = vmInfo.getVmConfig();
        if (null == vmConfig) {
            throw new StackException(5100003, "vmInfo.getVmConfig() is null.");
        }

        CPU cpu = vmConfig.getCpu();
        if (null == cpu) {
            throw new StackException(5100003, "vmConfig.getCpu() is null.");
        }

        Integer cpuQuantity = cpu.getQuantity();
        if (null == cpuQuantity) {
            throw new StackException(5100003, "cpu.getQuantity() is null.");
        }

        Memory memory = vmConfig.getMemory();
        if (null == memory) {
            throw new StackException(5100003, "cpu.getMemory() is null.");
        }

        List<Nic> nics = vmConfig.getNics();
        if (null == nics) {
            throw new StackException(5102717, "vmInfo.getVmConfig().getNics() is null.");
        }

        ResourceAttribute resourceAttribute = null;
        List<ResourceAttribute> attributes = new ArrayList<ResourceAttribute>();
        // Top-level attributes in fixed order: instance ID, description, rid, CPU count, memory
        // and name. Description, rid and name are copied as given and may be null.
        resourceAttribute = new ResourceAttribute("VMInstanceID", vmInstanceID, STRING_TYPE);
        attributes.add(resourceAttribute);
        resourceAttribute = new ResourceAttribute("Description", vmInfo.getDescription(), STRING_TYPE);
        attributes.add(resourceAttribute);
        resourceAttribute = new ResourceAttribute("VMRid", vmInfo.getRid(), STRING_TYPE);
        attributes.add(resourceAttribute);
        resourceAttribute = new ResourceAttribute("CPU", cpuQuantity.toString(), INTEGER_TYPE);
        attributes.add(resourceAttribute);
        // intValue drops any fractional part the memory value carries, so 2048.9 MB would be
        // reported as "2048".
        resourceAttribute =
                new ResourceAttribute("Memory", Integer.toString(memory.getQuantityMB().intValue()), INTEGER_TYPE);
        attributes.add(resourceAttribute);
        resourceAttribute = new ResourceAttribute("Name", vmInfo.getName(), STRING_TYPE);
        attributes.add(resourceAttribute);

        List<ResourceAttribute> subAttributes = null;
        List<StackResAttribute> nicStackResAttributes = new ArrayList<StackResAttribute>();
        // Each non-null NIC becomes one sub-resource with Name, IP and NetworkID, the last taken
        // from the NIC's port group ID; null entries are logged and skipped, so the output list
        // may be shorter than the input.
        for (Nic nic : nics) {
            if (null == nic) {
                LOGGER.error("nic is null, resourcePhyID:{}, stackEnv:{}", new Object[]{resourcePhyID, stackEnv});
                continue;
            }
            subAttributes = new ArrayList<ResourceAttribute>();
            resourceAttribute = new ResourceAttribute("Name", nic.getName(), STRING_TYPE);
            subAttributes.add(resourceAttribute);
            resourceAttribute = new ResourceAttribute("IP", nic.getIp(), STRING_TYPE);
            subAttributes.add(resourceAttribute);
            resourceAttribute = new ResourceAttribute("NetworkID", nic.getPortGroupId(), STRING_TYPE);
            subAttributes.add(resourceAttribute);
            StackResAttribute nicStackResAttribute = new StackResAttribute();
            nicStackResAttribute.setAttributes(subAttributes);
            nicStackResAttributes.add(nicStackResAttribute);

        }

        // Unlike NICs, a missing disk list is allowed and leaves volStackResAttributes null, which
        // is then stored as the Volumes entry.
        List<Disk> disks = vmConfig.getDisks();
        List<StackResAttribute> volStackResAttributes = null;
        if (null != disks) {
            volStackResAttributes = new ArrayList<StackResAttribute>();
            for (Disk disk : disks) {
                if (null == disk) {
                    LOGGER.error("disk is null, resourcePhyID:{}, stackEnv:{}",
                            new Object[]{resourcePhyID, stackEnv});
                    continue;
                }
                subAttributes = new ArrayList<ResourceAttribute>();
                resourceAttribute = new ResourceAttribute("Name", disk.getDiskName(), STRING_TYPE);
                subAttributes.add(resourceAttribute);
                // The GB size is boxed to Double and truncated by intValue, so 40.7 GB becomes
                // "40" and 0.5 GB becomes "0".
                resourceAttribute =
                        new ResourceAttribute("Size", Integer.toString(Double.valueOf(disk.getQuantityGB()).intValue()),
                                INTEGER_TYPE);
                subAttributes.add(resourceAttribute);
                StackResAttribute volStackResAttribute = new StackResAttribute();
                volStackResAttribute.setAttributes(subAttributes);
                volStackResAttributes.add(volStackResAttribute);
            }
        }

        VncAcessInfo vncInfo = vmInfo.getVncAcessInfo();
        List<StackResAttribute> vncAttributes = new ArrayList<StackResAttribute>();
        String hostIp = null;
        String vncPassword = null;
        String vncPort = null;
        // Without VNC info the three values stay null, yet one VNCAccess entry is still emitted,
        // so consumers always find exactly one element there.
        if (vncInfo != null) {
            hostIp = vncInfo.getHostip();
            vncPassword = vncInfo.getVncpassword();
            // String concatenation turns the port into text, so the attribute is typed String
            // although it holds a number.
            vncPort = vncInfo.getVncport() + "";
        }

        subAttributes = new ArrayList<ResourceAttribute>();
        resourceAttribute = new ResourceAttribute("VMHostIP", hostIp, STRING_TYPE);
        subAttributes.add(resourceAttribute);
        resourceAttribute = new ResourceAttribute("VNCPassword", vncPassword, STRING_TYPE);
        subAttributes.add(resourceAttribute);
        resourceAttribute = new ResourceAttribute("VNCPort", vncPort, STRING_TYPE);
        subAttributes.add(resourceAttribute);
        StackResAttribute vncAttribute = new StackResAttribute();
        vncAttribute.setAttributes(subAttributes);
        vncAttributes.add(vncAttribute);

        // Sub-resources are keyed by name: Nics is always a list, possibly empty, Volumes may be
        // null, and VNCAccess always holds one entry.
        Map<String, List<StackResAttribute>> subResources = new HashMap<String, List<StackResAttribute>>();
        subResources.put("Nics", nicStackResAttributes);
        subResources.put("Volumes", volStackResAttributes);
        subResources.put("VNCAccess", vncAttributes);

        StackResAttribute stackResAttribute = new StackResAttribute();
        stackResAttribute.setAttributes(attributes);
        stackResAttribute.setSubResources(subResources);

        LOGGER.debug("leave describe vm");

        return stackResAttribute;

    }

    /**
     * 通过vmadapter查询虚拟机资源属性
     */
    public Map<String, VmResourceBean> getResourceAttrByPhyIdStackId(String resourcePhyId, String stackId)
            throws StackException {

        LOGGER.info("[AME]getResourceAttrByPhyIdStackId: resourcePhyId={}, stackId={}",
                new Object[]{resourcePhyId, stackId});

        // Only the physical resource ID is sent; the first two constructor arguments are null, and
        // stackId appears only in the log line above.
        DescribeVmAttributeRequest request = new DescribeVmAttributeRequest(null, null, resourcePhyId);

        DescribeVmAttributeResponse response = null;

        // Any exception from obtaining or calling the adapter service becomes code 5100003, and
        // the original exception is not attached as the cause.
        try {
            response = InternalServiceFactory.newService(IVmAdapterInnerService.class).describeVmAttribute(request);
        } catch (Exception e) {
            LOGGER.error("call IVmAdapter. getVmAdapterInst describeVmAttribute error");
            throw new StackException(5100003, "call IVmAdapter describeVmAttribute failed.");
        }

        if (null == response) {
            LOGGER.error("describeVmAttribute failed.");
            throw new StackException(5100003, "describeVmAttribute failed");
        }
        // A non-zero adapter error code becomes the StackException code itself, so callers see the
        // adapter's own code.
        if (0 != response.getErrorCode()) {
            LOGGER.error("describeVmAttribute failed.");
            throw new StackException(response.getErrorCode(), "describeVmAttribute failed");
        }

        // The map is returned as received and may be null or lack keys; StartVmInstanceService
        // checks for null before reading it.
        Map<String, VmResourceBean> result = response.getVmAttributeInfo();

        return result;
    }

    /**
     * 统计vm表中使用该资源ID的记录数（0或1）
     */
    public int getCountsByResourceId(String resourceId) throws StackException {
        // A null or empty ID is rejected with 5100003 rather than counted as 0.
        if (StringUtils.isEmpty(resourceId)) {
            LOGGER.error("getCountsByResourceId failed, invalid portgroupid : {}", resourceId);
            throw new StackException(5100003, "portgroupid is invalid.");
        }

        VMInstanceBean vmBean = null;
        try {
            vmBean = vmDbAccess.getVMInstanceByResourceId(resourceId);
        } catch (DBOperatorException e) {
            LOGGER.error("getCountsByResourceId failed, vmInstanceId:" + resourceId);
            throw new StackException(5100007, "getCountsByResourceId failed.");
        }
        // The lookup yields a single bean, so the count can only be 0 or 1.
        if (null == vmBean) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 查询虚拟机信息
     */
    private VmInfo queryVmInfo(List<String> listVms, StackEnvironment stackEnv) throws StackException {
        // The request is scoped by the caller's user ID, uses the stack ID as the application ID,
        // and asks about every ID in listVms.
        DescribeVmInfoRequest describeVmInfoReq = new DescribeVmInfoRequest();
        describeVmInfoReq.setUserId(stackEnv.getUserInfo().getUserID());
        describeVmInfoReq.setAppId(stackEnv.getStackId());
        describeVmInfoReq.setVmIds(listVms);

        DescribeVmInfoResponse describeVmInfoResp = null;
        try {
            // ResourceOperationException is caught first so its remote code can be converted by
            // ErrorCodeConvert.convertIRMCode, given 5102721 as its third argument; any other
            // exception becomes 5100003. Both keep the original as the cause.
            describeVmInfoResp = RemoteInstFactory.getVMServiceInst().describeVmInfo(describeVmInfoReq);
        } catch (ResourceOperationException e) {
            String retCode = e.getCode();
            LOGGER.error("describe vminfo failed, describeVmInfo:{} failed for listVms({}).",
                    new Object[]{retCode, listVms});
            int iRetCode = ErrorCodeConvert.convertIRMCode(null, retCode, 5102721);
            throw new StackException(iRetCode, "call hVMService.listVmTemplates() failed.", e);
        } catch (Exception e) {
            throw new StackException(5100003,
                    "describe vminfo failed, describeVmInfo(describeVmInfoReq) exception", e);
        }
        if (null == describeVmInfoResp) {
            throw new StackException(5100003,
                    "describe vminfo failed, describeVmInfo(describeVmInfoReq) return null");
        }

        // 取出VmInfo信息
        String vmInstance = listVms.get(0);
        Map<String, VmInfo> vmInfos = describeVmInfoResp.getVmInfos();
        // A null map and a map without this VM both end in 5100003, with different messages to
        // tell them apart in logs.
        if (null != vmInfos) {
            VmInfo vmInfo = vmInfos.get(vmInstance);
            if (null == vmInfo) {
                throw new StackException(5100003,
                        "describe vminfo failed, describeVmInfo return null VmInfo for " + vmInstance);
            }

            return vmInfo;
        }

        throw new StackException(5100003,
                "describe vminfo failed, all describeVmInfo return null.");
    }

}
