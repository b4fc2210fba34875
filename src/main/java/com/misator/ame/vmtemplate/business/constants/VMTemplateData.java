/*
 * Turns one VM-template JSON object into a validated holder of CPU count, memory, names, volumes,
 * NICs, lifecycle command lists, update mode and NIC-to-load-balancer bindings, and then into a
 * VmCreateSpec. The JSON constructor runs the steps in order: scalars, volumes, NICs, then
 * bindings. NIC parsing also fills mainNic and asks a remote port-group service whether a
 * referenced group assigns a default gateway. checkAttrValid and checkVmTemplateIDValid are
 * separate checks that callers run after construction; the second queries the VM service remotely.
 * getVmCreateSpecFromVmTemplate copies the parsed lists into driver model objects and resolves
 * each NIC's port-group id through an internal service.
 */
package com.misator.ame.vmtemplate.business.constants;

import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.JsonHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.network.itfc.PortGroupInnerService;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vlb.model.NicBindVlbInfo;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.extern.irm.rpool.portgroup.service.NetworkServicePortGroup;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;
import com.misator.extern.irm.rpool.vm.model.VmTemplate;
import com.misator.extern.irm.rpool.vm.model.request.ListVmTemplateRequest;
import com.misator.extern.irm.rpool.vm.model.response.ListVmTemplateResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.datastore.constant.DataStoreConstants;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.huawei.goku.driver.virtualres.business.vm.model.CPU;
import com.huawei.goku.driver.virtualres.business.vm.model.Disk;
import com.huawei.goku.driver.virtualres.business.vm.model.Memory;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmAttribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.AppRuntimeException;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * Objects are built either by the JSON constructor, which validates as it parses, or by the no-arg
 * constructor plus setters, which validate nothing. Neither path runs checkAttrValid, so a caller
 * that needs the name, description, computer-name and command rules must call it explicitly.
 */
public class VMTemplateData
{

    /**
     * vmtemplate运行日志记录
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(VMTemplateData.class);

    /**
     * JSON key whose value picks how template changes reach existing VMs; it is read with
     * optString, so a missing key means automatic mode.
     */
    private static final String VM_TEMPLATE_UPDATEMODE = "UpdateMode";

    /**
     * Only this exact, case-sensitive value selects manual mode; "Manual" or any other string
     * leaves autoUpdate true.
     */
    private static final String UPDATE_MODE_MANUAL = "manual";

    /**
     * CPU数量
     */
    private int cpuQuantity;

    /**
     * 内存大小(单位MB)
     */
    private int memQuantity;

    /**
     * 模板名称
     */
    private String name;

    /**
     * 模板主机名
     */
    private String computerName;

    /**
     * 模板ID
     */
    private String vmTemplateID;

    /**
     * 模板uuid
     */
    private String vmTemplateUUID;

    /**
     * 描述
     */
    private String description;

    /**
     * 操作系统类型
     */
    private String osType;

    /**
     * 卷列表
     */
    private List<PairData> volList;

    /**
     * 网卡列表
     */
    private List<PairData> nicList;

    /**
     * 主网卡
     */
    private String mainNic;

    /**
     * post脚本
     */
    private List<String> postCommands;

    /**
     * 回收脚本
     */
    private List<String> releaseCommands;

    /**
     * 启动脚本
     */
    private List<String> startCommands;

    /**
     * 停止脚本
     */
    private List<String> stopCommands;

    /**
     * 同步模板到vm的自动更新模式
     */
    private boolean autoUpdate;

    /**
     * 网卡绑定lvs配置
     */
    private List<NicBindVlbInfo> nicBindInfos;

    /**
     * 名称和值的数据对
     */
    public static class PairData
    {
        /**
         * Volume or NIC name, taken from the entry's "Name" key and, unless it is a system-default
         * volume, checked to be 1 to 256 characters.
         */
        private java.lang.String name;

        /**
         * For volumes this is the Integer size parsed from "Size"; for NICs it is the raw
         * "NetworkID" value, which may be a String or a JSONObject holding a "Ref" array.
         */
        private java.lang.Object value;

        /**
         * Only used for volumes; always one of thick, thin or thickformat after parsing, with
         * thick as the fallback.
         */
        private java.lang.String allocType;

        /**
         * Holds the inverse of the template's "AffectBySnapshot" flag and is later passed to
         * Disk.setIndepDisk: "true" gives false, any other non-empty value gives true, and an
         * empty or missing value gives false.
         */
        private boolean isAffectedBySnap;

        /**
         * Mapped from the "MediaType" string by transformMediaType; never null after the JSON
         * constructor, because unknown values fall back to SAN_ANY.
         */
        private DataStoreConstants.MediaType mediaType;

        /**
         * 功能描述：名称和值的构造器
         */
        PairData(String name, Object value)
        {
            this.name = name;
            this.value = value;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return this.name;
        }

        public void setValue(Object value)
        {
            this.value = value;
        }

        public Object getValue()
        {
            return this.value;
        }

        /**
         * 功能描述：置分配 类型
         * 
         * @param allocType 分配类型
         * @return void
         */
        public void setAllocType(String allocType)
        {
            this.allocType = allocType;
        }

        /**
         * 功能描述：取分配 类型
         * 
         * @param 无
         * @return java.lang.String
         */
        public java.lang.String getAllocType()
        {
            return allocType;
        }

        public boolean getIsAffectedBySnap()
        {
            return isAffectedBySnap;
        }

        public void setIsAffectedBySnap(boolean isAffectedBySnap)
        {
            this.isAffectedBySnap = isAffectedBySnap;
        }

        public DataStoreConstants.MediaType getMediaType()
        {
            return mediaType;
        }

        public void setMediaType(DataStoreConstants.MediaType mediaType)
        {
            this.mediaType = mediaType;
        }

    }

    /**
     * 构造方法
     */
    public VMTemplateData()
    {
    }

    /**
     * VmTemplate的JSON对象转换
     * 
     * @param properties 虚拟机JSON对象
     */
    public VMTemplateData(JSONObject properties, Map<String, TemplateResource> sources,
            Map<String, List<VLBListener>> vlbListenerInfos) throws StackException
    {
        // Rejects the whole template before parsing, so no field is set when the input is missing
        // or has no keys.
        if (null == properties || properties.isEmpty())
        {
            LOGGER.error("properties:{} is null or empty!", properties);
            throw new StackException(5100003);
        }

        try
        {
            // CPU and Memory are parsed as decimal integers, either at the top level or inside
            // "Properties". Any failure is logged and both values are reset to 0, so construction
            // goes on. For example, CPU "4" with Memory "abc" leaves both at 0.
            this.cpuQuantity = getIntFromJson(properties, "CPU");
            this.memQuantity = getIntFromJson(properties, "Memory");
        }
        catch (Exception e)
        {
            LOGGER.error("VMTemplateData: NumberFormatException e", e);
            this.cpuQuantity = 0;
            this.memQuantity = 0;
        }

        // Both keys are required: getStringFromJson throws 5100002 when a key is absent at the top
        // level and also inside "Properties".
        this.osType = getStringFromJson(properties, "OSType");
        this.name = getStringFromJson(properties, "Name");

        // ComputerName is either an object such as {"Ref":["Parameters","host"]}, resolved to that
        // parameter's Default, or a plain string. A Ref to anything other than a parameter leaves
        // computerName null.
        JSONObject computerJson = properties.optJSONObject("ComputerName");
        if (computerJson != null)
        {
            this.computerName = this.getRefParaValue(computerJson, sources);
        }
        else
        {
            // Without a ComputerName key at all, getString raises net.sf.json's unchecked
            // JSONException, which this constructor does not convert to a StackException.
            this.computerName = properties.getString("ComputerName");
        }
        LOGGER.info("vmtemplate ({}) computer name is ({})", new Object[]{ this.name, this.computerName });

        JSONArray jsonArray = null;
        // Volumes are optional; when absent, volList stays null and getVmCreateSpecFromVmTemplate
        // adds no user disks.
        jsonArray = properties.optJSONArray("Volumes");
        if (null == jsonArray)
        {
            LOGGER.warn("Volumes is null");
        }
        else
        {
            getAndValidVolsInfo(jsonArray);
        }

        // Unlike Volumes, a Nics array is mandatory, and it is reused below for the load-balancer
        // bindings.
        jsonArray = properties.optJSONArray("Nics");
        if (null == jsonArray)
        {
            LOGGER.error("Nics is null");
            throw new StackException(5102718, "Nics is null");
        }

        try
        {
            // NIC parsing sets nicList and mainNic and enforces the NIC count, the name and
            // network rules, the single default gateway and the single load-balancer NIC.
            getAndValidNicsInfo(jsonArray, sources);
        }
        catch (StackException e)
        {
            // 误差代码处理
            if (e.getErrorCode() == 5101102)
            {
                // Error 5101102 comes from the gateway check, which does not know the template
                // name; it is added here as the message parameter before the same exception is
                // rethrown.
                e.setParams(new String[] { this.name });
                LOGGER.error("Vm ({}) double allot gateway", name);
            }
            throw e;
        }

        // Runs only after the NIC array has passed validation, and walks the same elements by
        // index, so binding keys line up with array positions.
        constractNicBindInfo(jsonArray, vlbListenerInfos);

        // optString gives an empty string for a missing key, so description normally ends up ""
        // rather than null.
        this.description = properties.optString("Description");
        if (null == this.description)
        {
            this.description = "";
        }

        // 同步模板到vm的自动更新模式
        // UpdateMode值为manual时为手动模式，其它为自动模式
        String updateMode = properties.optString(VMTemplateData.VM_TEMPLATE_UPDATEMODE);
        // For example, "manual" gives false; "", "auto" or "MANUAL" give true.
        this.autoUpdate = !VMTemplateData.UPDATE_MODE_MANUAL.equals(updateMode);

        // The template ID is required here, and it is not checked against the VM service until
        // checkVmTemplateIDValid runs.
        this.vmTemplateID = getStringFromJson(properties, "VmTemplateID");
        // Each command list is optional and stays null when its key is missing or not an array;
        // more than 50 entries throws 5102714.
        this.postCommands = getStringListFromJson(properties, "PostCommands");
        this.releaseCommands = getStringListFromJson(properties, "ReleaseCommands");
        this.startCommands = getStringListFromJson(properties, "StartCommands");
        this.stopCommands = getStringListFromJson(properties, "StopCommands");

    }

    /**
     * Replaces volList with the user volumes of the array, validating the count, types, names and
     * sizes. System-default volumes are checked for duplicate names but are not added, so the list
     * can be shorter than the array.
     */
    private void getAndValidVolsInfo(JSONArray jsonArray) throws StackException
    {

        // The limit comes from the application property max_volume_num; a missing or non-integer
        // property becomes StackException 5100003.
        int maxVolumNum = VMTemplateData.getIntPropertis("max_volume_num");

        int size = jsonArray.size();
        // The count covers every array element, including null entries and system-default volumes
        // that are later skipped.
        if (size > maxVolumNum)
        {
            LOGGER.error("the number({}) of volumes is exceed max number({})",
                    new Object[]{ size, maxVolumNum });
            throw new StackException(5102705,
                    "the number of volumes is exceed max number, number is " + size);
        }

        String volName = null;
        String volType = null;
        String allocType = null;
        String isAffectedBySnapshot = null;
        String mediaType = null;
        JSONObject jsonObject = null;
        PairData data = null;

        // 用于检查名称是否重复
        Set<String> nameSet = new HashSet<String>();

        volList = new ArrayList<PairData>(size);
        for (int i = 0; i < size; i++)
        {
            try
            {
                // An element that is not a JSON object, such as a bare string, aborts parsing with
                // 5102710.
                jsonObject = (JSONObject) jsonArray.get(i);
            }
            catch (ClassCastException e)
            {
                LOGGER.error("(JSONObject)jsonArray({}).get({}) failed.", new Object[]{ jsonArray, i });
                throw new StackException(5102710, "(JSONObject)jsonArray.get(i) failed.", e);
            }

            if (null == jsonObject)
            {
                LOGGER.error("jsonObject is null, so no need to parse it");
                continue;
            }

            // Name is required even for system-default volumes. The duplicate check runs before
            // the system-default skip, so a user volume cannot reuse the system disk's name.
            volName = getStringFromJson(jsonObject, "Name");
            // 同一模板中的volume的name字段不能互相重复
            if (nameSet.contains(volName))
            {
                throw new StackException(5102734, "the name is duplicate, name is:" + volName);
            }
            nameSet.add(volName);

            // A SystemDefault value of exactly "true" means the disk belongs to the base template;
            // it is not sized or added here.
            volType = jsonObject.optString("SystemDefault");
            if ("true".equals(volType))
            {
                LOGGER.debug("volName({}) is SystemDefault disk of vm template.", volName);
                continue;
            }

            // Length 1 to 256 is checked only for user volumes, since system-default ones have
            // already been skipped.
            checkNicAndVolNameValid(volName);

            allocType = jsonObject.optString("AllocType");
            // Size must be an integer string or number, or 5102707 is thrown; it is stored boxed
            // as Integer, which getVmCreateSpecFromVmTemplate casts back.
            data = new PairData(volName, getIntFromJson(jsonObject, "Size"));
            // An unknown or missing AllocType such as "lazy" or "" silently becomes "thick"
            // instead of failing.
            if ("thick".equals(allocType) || "thin".equals(allocType) || "thickformat".equals(allocType))
            {
                data.setAllocType(allocType);
            }
            else
            {
                data.setAllocType("thick");
            }

            // Example: "true" stores false, "false" stores true, and a missing key stores false.
            isAffectedBySnapshot = jsonObject.optString("AffectBySnapshot");
            if (StringHelper.isNullOrEmpty(isAffectedBySnapshot))
            {
                data.setIsAffectedBySnap(false);
            }
            else
            {
                data.setIsAffectedBySnap(!"true".equals(isAffectedBySnapshot));
            }

            mediaType = jsonObject.optString("MediaType");
            // Parsed last, so a volume reaching add has a name, a size, an allocation type, a
            // snapshot flag and a media type.
            data.setMediaType(transformMediaType(mediaType));
            volList.add(data);
        }

    }

    /**
     * Matches exact, case-sensitive strings; "SAN-SSD" gives SAN_SSD, while "san-ssd", "" or an
     * unknown type all fall back to SAN_ANY.
     */
    private DataStoreConstants.MediaType transformMediaType(String mediaType)
    {
        if ("SAN-Any".equals(mediaType))
        {
            return DataStoreConstants.MediaType.SAN_ANY;
        }
        else if ("SAN-SSD".equals(mediaType))
        {
            return DataStoreConstants.MediaType.SAN_SSD;
        }
        else if ("SAN-SAS&FC".equals(mediaType))
        {
            return DataStoreConstants.MediaType.SAN_SASFC;
        }
        else if ("SAN-SATA".equals(mediaType))
        {
            return DataStoreConstants.MediaType.SAN_SATA;
        }
        // 默认san any
        return DataStoreConstants.MediaType.SAN_ANY;
    }

    /**
     * 解析jsonArray里的nics信息
     * 
     * @param jsonArray nics json
     * @param sources 模板资源
     * @throws StackException
     */
    @SuppressWarnings("unchecked")
    private void getAndValidNicsInfo(JSONArray jsonArray, Map<String, TemplateResource> sources) throws StackException
    {
        // Replaces nicList and sets mainNic. Each NIC is checked in turn for type, NetworkID,
        // default gateway, name, uniqueness and the Vlb flag, so the first failing rule in array
        // order decides which error is thrown.
        LOGGER.info("getAndValidNicsInfo: jsonArray={}", jsonArray);

        // Both bounds are inclusive: with min_nic_num 1 and max_nic_num 4, five NICs give 5102706,
        // while one to four pass.
        int minNicNum = VMTemplateData.getIntPropertis("min_nic_num");
        int maxNicNum = VMTemplateData.getIntPropertis("max_nic_num");

        int size = jsonArray.size();
        if (size < minNicNum || size > maxNicNum)
        {
            LOGGER.error("the number({}) of nics is out of bound [{}, {}])",
                    new Object[]{ size, minNicNum, maxNicNum });
            throw new StackException(5102706, "the number of nics is out of bound, number is " + size);
        }

        String nicName = null;
        Object portGroupID = null;
        JSONObject jsonObject = null;
        Set<String> nameSet = new HashSet<String>();

        // The capacity counts the whole array, but null elements are skipped, so nicList can end
        // up shorter.
        nicList = new ArrayList<PairData>(size);
        //是否为指定网关
        boolean isAllotGateWay = false;
        // Counts NICs whose Vlb is exactly "true"; more than one fails after the loop.
        int vlbNum = 0;
        for (int i = 0; i < size; i++)
        {
            try
            {
                // A non-object element aborts with 5102711, a different code from the volume case.
                jsonObject = (JSONObject) jsonArray.get(i);
            }
            catch (ClassCastException e)
            {
                LOGGER.error("(JSONObject)jsonArray({}).get({}) failed.", new Object[]{ jsonArray, i });
                throw new StackException(5102711, "(JSONObject)jsonArray.get(i) failed.", e);
            }
            if (null == jsonObject)
            {
                LOGGER.error("jsonObject is null, so no need to parse it");
                continue;
            }

            // 说明网卡名称必填
            nicName = getStringFromJson(jsonObject, "Name");

            // Reset on each pass so a value from the previous NIC cannot leak into this one if the
            // lookup throws.
            portGroupID = null;
            try
            {
                // get gives null when NetworkID is absent, and that is reported as 5102735 below,
                // the same code used for an empty value.
                portGroupID = jsonObject.get("NetworkID");
            }
            catch (JSONException e)
            {
                LOGGER.error("the nic doesn't contains valid portgroup, nic is:" + nicName, e);
                throw new StackException(5102735,
                        "the nic doesn't contains valid portgroup, nic is:" + nicName, e);
            }
            // An empty string and an absent key are both treated as a missing network; a
            // JSONObject Ref value passes here because its toString is not empty.
            if (null == portGroupID || StringHelper.isNullOrEmpty(portGroupID.toString()))
            {
                LOGGER.error("the nic({}) doesn't contains valid portgroup({}).", new Object[]{ nicName, portGroupID });
                throw new StackException(5102735, new String[]{ this.name, nicName },
                        "the nic doesn't contains valid portgroup.");
            }
            LOGGER.debug("the nic({}) contains valid portgroup({}).", new Object[]{ nicName, portGroupID });
            
            //检查是否且仅有是一个PG指定默认网关
            isAllotGateWay = checkAllotGateWayInfor(size, portGroupID, sources, isAllotGateWay);

            // The gateway flag stays true once set, and mainNic is only set while it is still
            // empty. For NICs A (plain), B (gateway) and C (plain), mainNic becomes B.
            if (isAllotGateWay && StringHelper.isNullOrEmpty(this.mainNic))
            {
                LOGGER.debug("{} allotGateWay, so it is mainNic", nicName);
                this.mainNic = nicName;
            }

            // The name length is checked only after the gateway lookup, so an over-long name can
            // cause a remote port-group call before it is rejected.
            checkNicAndVolNameValid(nicName);

            // 同一模板中的nic的name字段不能互相重复
            if (nameSet.contains(nicName))
            {
                throw new StackException(5102708, "the name is duplicate, name is:" + nicName);
            }
            nameSet.add(nicName);

            // The Vlb key must be present and non-empty on every NIC, or 5102711 is thrown; its
            // value is also the lookup key used later in constractNicBindInfo.
            if (StringUtils.isEmpty(jsonObject.optString("Vlb")))
            {
                LOGGER.error("the nic json is error");
                throw new StackException(5102711, "(JSONObject)jsonArray failed.");
            }
            if ("true".equals(jsonObject.optString("Vlb")))
            {
                vlbNum++;
            }
            // The NetworkID is stored unchanged, String or Ref object, and resolved only when the
            // create spec is built.
            this.nicList.add(new PairData(nicName, portGroupID));
        }

        //一虚机不能对应多个负载均衡
        if (vlbNum > 1)
        {
            // A VM may be attached to at most one load balancer: a second NIC with Vlb "true"
            // fails with 5102770.
            LOGGER.error("vm many nics associate vlb.vlbNum={}", vlbNum);
            throw new StackException(5102770, "many nics associate vlb");
        }

        LOGGER.debug("MainNic of VMTemlateData is {}", this.mainNic);
        if (StringHelper.isNullOrEmpty(this.mainNic))
        {
            // With no NIC in a gateway-assigning subnet, for example a single-NIC template where
            // the gateway check is skipped, the placeholder "DefaultNic" is used.
            this.mainNic = "DefaultNic";
        }
        LOGGER.info("getAndValidNicsInfo: nicList={}", this.nicList);
    }

    /**
     * Carries the running "a gateway NIC was already seen" flag from NIC to NIC. It returns the
     * flag unchanged for any case it cannot decide, sets it for a subnet-type group that assigns a
     * gateway, and throws 5101102 when a second such group appears. For NICs A and B both in such
     * groups, B throws.
     */
    private boolean checkAllotGateWayInfor(int size, Object portGroupID, Map<String, TemplateResource> sources,
            boolean hasAllotGayway) throws StackException
    {
        // The check only applies to templates with two or more NICs and known resources; a single
        // NIC is never marked as the gateway NIC here.
        if (!(size > 1 && null != sources))
        {
            return hasAllotGayway;
        }

        // Only Ref objects are looked up; a NIC whose NetworkID is a plain id string never counts
        // as assigning a gateway.
        if (!(portGroupID instanceof JSONObject))
        {
            return hasAllotGayway;
        }

        // <j> 获取allotgateway标记
        JSONArray values = ((JSONObject) portGroupID).optJSONArray("Ref");
        if (null == values || values.isEmpty())
        {
            LOGGER.error("Nics json is null or empty");
            throw new StackException(5102711);
        }

        // The first Ref element names a template resource: for {"Ref":["pg1"]}, the key looked up
        // is "Resources.pg1", and a missing resource gives 5101010.
        String portGroupKey = values.getString(0);
        TemplateResource resource = sources.get("Resources." + portGroupKey);
        if (null == resource || null == resource.getCur())
        {
            LOGGER.error("Ref portGroup json is null");
            throw new StackException(5101010);
        }
        JsonNode properties = resource.getCur().get("Properties");
        if (null == properties)
        {
            LOGGER.debug("portgroup Json have no Properties, json : {}", resource.getCur().getJson().toString());
            return hasAllotGayway;
        }

        // <j> 利用portgroupid查询端口组信息
        long groupID = properties.getJson().optLong("NetworkID");
        // optLong yields 0 when NetworkID is missing or not numeric, and that case is treated as
        // "no port group to query".
        if (groupID == 0L)
        {
            LOGGER.debug("no portgroup id in service template");
            return hasAllotGayway;
        }

        // The service proxy is looked up on each call, and getPortGroupById is called once per
        // qualifying NIC.
        NetworkServicePortGroup portGroupService =
                (NetworkServicePortGroup) ServiceProxyFactory.lookup(NetworkServicePortGroup.class);

        PortGroup groupInfo = null;

        try
        {
            // Every lookup failure, whether a ResourceOperationException or anything else, becomes
            // 5101010; a null result only skips this NIC.
            groupInfo = portGroupService.getPortGroupById(groupID);
        }
        catch (ResourceOperationException e)
        {
            LOGGER.error("call PortGroupService.getPortGroupById error", e);
            throw new StackException(5101010);
        }
        catch (Exception e)
        {
            LOGGER.error("call PortGroupService.getPortGroupById error", e);
            throw new StackException(5101010);
        }

        if (null == groupInfo)
        {
            LOGGER.error("call PortGroupService.getPortGroupById failed");
            return hasAllotGayway;
        }

        LOGGER.info("protgroup info, type:{}, needGateWay:{}",
                new Object[]{ groupInfo.getType(), groupInfo.isNeedAllotGateway() });

        //<j> 判断是不是即占用子网且指定网关
        if (PortGroup.CreateType.subnet.equals(groupInfo.getType()) && groupInfo.isNeedAllotGateway())
        {
            if (hasAllotGayway)
            {
                LOGGER.error("Default allotGateway. Vm has two or more portgroups which are setted allotGateWay.");
                throw new StackException(5101102);
            }

            LOGGER.debug("portgroup({groupID}) has default gateway");
            hasAllotGayway = true;
        }

        LOGGER.info("hasAllocGateWay : {}", hasAllotGayway);
        return hasAllotGayway;
    }

    /**
     * Reads an integer application property; an AppRuntimeException, such as a missing or
     * non-numeric value, is wrapped as 5100003 with the label in the message.
     */
    private static int getIntPropertis(String lable) throws StackException
    {
        int ret = 0;
        try
        {
            ret = AppProperties.getAsInt(lable);
        }
        catch (AppRuntimeException e)
        {
            throw new StackException(5100003,
                    "AppProperties.getAsInt(lable) exception, the label:" + lable, e);
        }
        return ret;
    }

    /**
     * 从jsonObject里获得key对应的值
     * 
     * @param properties jsonObject
     * @param key 键值
     * @throws StackException
     */
    public static String getStringFromJson(JSONObject properties, String key) throws StackException
    {
        // A key at the top level wins; otherwise the value is read from the "Properties"
        // sub-object. For {"Properties":{"Name":"vm1"}}, key Name gives "vm1", while
        // {"Name":"x","Properties":{"Name":"y"}} gives "x".
        LOGGER.debug("Enter getStringFromJson, key : {}, properties : {}", new Object[]{ key, properties });
        if (null == properties || properties.isEmpty())
        {
            LOGGER.error("properties:{} is null or empty!", properties);
            throw new StackException(5100003);
        }
        try
        {
            String value = null;
            // A key absent at the top level is looked up again inside the "Properties" sub-object.
            // If that sub-object or the key is absent, getJSONObject or getString raises
            // JSONException, which becomes 5100002.
            if (properties.opt(key) == null)
            {
                JSONObject propetiesJsonObject = properties.getJSONObject("Properties");
                value = propetiesJsonObject.getString(key);
            }
            else
            {
                value = properties.getString(key);
            }
            LOGGER.debug("Leave getStringFromJson, value : {}", value);
            return value;
        }
        catch (JSONException e)
        {
            LOGGER.error("get value by key({}) from properties({}) failed.", new Object[]{ key, properties });
            throw new StackException(5100002,
                    "get value by key from JSONObject failed. key:" + key, e);
        }
    }

    /**
     * 获取int
     * 
     * @param properties jsonObject
     * @param key 键值
     * @throws StackException
     */
    private int getIntFromJson(JSONObject properties, String key) throws StackException
    {
        try
        {
            // Example: "4" gives 4, while "4.0" or "four" give 5102707. A missing key surfaces as
            // 5100002 from getStringFromJson.
            return Integer.parseInt(getStringFromJson(properties, key));
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("get int by key({}) from properties({}) failed.", new Object[]{ key, properties });
            throw new StackException(5102707,
                    "the value is not a interger for key:" + key, e);
        }
    }

    /**
     * 获取stringlist
     * 
     * @param properties jsonObject
     * @param key 键值
     * @throws StackException
     */
    private List<String> getStringListFromJson(JSONObject properties, String key) throws StackException
    {
        List<String> list = null;
        try
        {
            // A missing key or a non-array value raises JSONException, which is treated as "no
            // list", so null is returned without error.
            list = JsonHelper.jsonArray2List(properties.getJSONArray(key));
        }
        catch (JSONException e)
        {
            return list;
        }

        // Exactly 50 commands are accepted; 51 fail.
        if (null != list && list.size() > 50)
        {
            LOGGER.error("the number of cmds is exceed max number({}), key({}), properties({}).",
                    new Object[]{ 50, key, properties });
            throw new StackException(5102714,
                    "the number of cmds is exceed max number. the cmd type is " + key);
        }

        return list;
    }

    /**
     * 校验命令列表是否合法
     * 
     * @param cmdList 命令列表
     * @throws StackException
     */
    private void checkCmdmandsValid(List<String> cmdList) throws StackException
    {
        // A null list counts as valid, so templates without commands of a given kind pass. Each
        // command must lie within StringHelper's bounds of 1 and 1024.
        if (null == cmdList)
        {
            return;
        }

        for (String cmd : cmdList)
        {
            if (StringHelper.isOutOfBound(cmd, 1, 1024))
            {
                throw new StackException(5100002, cmd + ":the cmd is out of bound");
            }
        }

    }

    /**
     * 校验网卡和卷名称是否合法
     * 
     * @param tempName 名称
     * @throws StackException
     */
    private void checkNicAndVolNameValid(String tempName) throws StackException
    {
        // Shared by volumes and NICs, with the same 1 to 256 bound and the same 5102713 error
        // code.
        if (StringHelper.isOutOfBound(tempName, 1, 256))
        {
            throw new StackException(5102713, "the name is out of bound, name is:" + tempName);
        }
    }

    /**
     * 设置CPU数量
     * 
     * @param cpuQuantity CPU数量
     * @return void
     */
    public void setCpuQuantity(int cpuQuantity)
    {
        this.cpuQuantity = cpuQuantity;
    }

    /**
     * 获取CPU数量
     * 
     * @param 无
     * @return int
     */
    public int getCpuQuantity()
    {
        return this.cpuQuantity;
    }

    /**
     * 设置内存大小
     * 
     * @param memQuantity 内存大小
     * @return void
     */
    public void setMemQuantity(int memQuantity)
    {
        this.memQuantity = memQuantity;
    }

    /**
     * 获取内存大小
     * 
     * @param 无
     * @return int
     */
    public int getMemQuantity()
    {
        return this.memQuantity;
    }

    /**
     * 设置Post命令
     * 
     * @param postCommands Post命令
     * @return void
     */
    public void setPostCommands(List<String> postCommands)
    {
        this.postCommands = postCommands;
    }

    /**
     * 获取Post命令
     * 
     * @param 无
     * @return List<String>
     */
    public List<String> getPostCommands()
    {
        return this.postCommands;
    }

    /**
     * 设置回收网卡的命令
     * 
     * @param releaseCommands 回收命令
     * @return void
     */
    public void setReleaseCommands(List<String> releaseCommands)
    {
        this.releaseCommands = releaseCommands;
    }

    /**
     * 获取回收网卡的命令
     * 
     * @param 无
     * @return List<String>
     */
    public List<String> getReleaseCommands()
    {
        return this.releaseCommands;
    }

    /**
     * 设置启动命令
     * 
     * @param startCommands 启动命令
     * @return void
     */
    public void setStartCommands(List<String> startCommands)
    {
        this.startCommands = startCommands;
    }

    /**
     * 获取启动命令
     * 
     * @param 无
     * @return List<String>
     */
    public List<String> getStartCommands()
    {
        return this.startCommands;
    }

    /**
     * 设置关机命令
     * 
     * @param stopCommands 关机命令
     * @return void
     */
    public void setStopCommands(List<String> stopCommands)
    {
        this.stopCommands = stopCommands;
    }

    /**
     * 获取关机命令
     * 
     * @param 无
     * @return List<String>
     */
    public List<String> getStopCommands()
    {
        return this.stopCommands;
    }

    /**
     * 设置模板名称
     * 
     * @param name 模板名称
     * @return void
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * 获取模板名称
     * 
     * @param 无
     * @return String
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * 获取模板主机名称
     * 
     * @return 模板主机名称
     */
    public String getComputerName()
    {
        return computerName;
    }

    /**
     * 设置模板主机名称
     * 
     * @param computerName 模板主机名称
     */
    public void setComputerName(String computerName)
    {
        this.computerName = computerName;
    }

    /**
     * 设置描述
     * 
     * @param description 描述
     * @return void
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * 获取描述
     * 
     * @param 无
     * @return String
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * 校验VmTemplate相关属性正确性
     * 
     * @throws StackException which contains return code
     */
    public void checkAttrValid() throws StackException
    {
        // 判断名称是否合法
        if (StringHelper.isOutOfBound(name, 1, 256)
                || !StringHelper.isNameValid(name))
        {
            // Name must satisfy both the length bound and StringHelper.isNameValid; either failure
            // gives 5102715.
            LOGGER.error("the para name:{} is out of bound or contains invalid byte.", name);
            throw new StackException(5102715,
                    "the para name is out of bound or contains invalid byte");
        }

        // 判断描述是否合法
        if (null != description && description.length() > 1024)
        {
            // A null description is accepted; only text longer than 1024 characters fails.
            LOGGER.error("the para description:{} is out of bound.", description);
            throw new StackException(5102716,
                    "the para description is out of bound");
        }

        // 判断模板主机名称是否合法
        if (!StringHelper.isNullOrEmpty(computerName) && (!computerName.matches("[0-9a-zA-Z\\-]{1,15}")
                || computerName.matches("[0-9]{1,15}")))
        {
            // A null or empty computer name is skipped. Otherwise it needs 1 to 15 letters, digits
            // or hyphens and may not be all digits: "web-01" passes, while "12345", "my_host" and
            // a 16-character name fail.
            LOGGER.error("computer name({}) is invalid in vmtemplate({})", new Object[]{ computerName, name });
            throw new StackException(5101227, new String[]{ computerName },
                    "computer name is invalid");
        }

        // All four lists are checked, in this order; the first bad command in any of them stops
        // validation.
        checkCmdmandsValid(postCommands);
        checkCmdmandsValid(releaseCommands);
        checkCmdmandsValid(startCommands);
        checkCmdmandsValid(stopCommands);
    }

    /**
     * 检查VmTemplateID所代表的虚拟机模板是否存在
     * 
     * @param vmTempID 虚拟机模板ID
     * @throws StackException
     */
    public void checkVmTemplateIDValid(String vmTempID) throws StackException
    {
        // The argument, not the vmTemplateID field, is the id sent to the VM service; the field
        // appears only in log messages.
        if (null == vmTempID)
        {
            LOGGER.error("input parameter vmTempID is null.");
            throw new StackException(5100003, "input parameter vmTempID is null.");
        }

        ListVmTemplateRequest listVmTemplateReq = new ListVmTemplateRequest();
        listVmTemplateReq.setVmTemplateId(vmTempID);

        ListVmTemplateResponse listVmTemplateResp = null;
        try
        {
            // Exceptions thrown inside the ResourceOperationException handler are not caught by
            // the later catch of Exception, so their specific codes reach the caller.
            listVmTemplateResp = RemoteInstFactory.getVMServiceInst().listVmTemplates(listVmTemplateReq);
        }
        catch (ResourceOperationException e)
        {
            String retCode = e.getCode();
            // A busy backend maps to 5601006, so callers can tell a retryable condition from a
            // missing template.
            if (ErrorCodeConvert.isIrmBusy(retCode))
            {
                LOGGER.error("listVmTemplates:{} is busy for vmTemplateID({}).",
                        new Object[]{ retCode, vmTemplateID });
                throw new StackException(5601006,
                        "call hVMService.listVmTemplates() busy.", e);
            }
            else if ("1001008".equals(retCode) || "1000500".equals(retCode)
                    || "1002005".equals(retCode))
            {
                // These three backend codes all mean the template does not exist, and each maps to
                // 5102737 with the template name as the message parameter.
                LOGGER.error("listVmTemplates:{} is not exist for vmTemplateID({}).",
                        new Object[]{ retCode, vmTemplateID });
                throw new StackException(5102737, new String[]{ this.name },
                        "listVmTemplates:{} is not exist for vmTemplateID.");
            }
            else
            {
                // Any other backend code is converted by ErrorCodeConvert, with 5100003 as the
                // fallback value passed in.
                int errorCode = ErrorCodeConvert.convertIRMCode(null, retCode, 5100003);
                LOGGER.error("listVmTemplates:{} is failed for vmTemplateID({}), errorCode:{}.",
                        new Object[]{ retCode, vmTemplateID, errorCode });
                throw new StackException(errorCode, "call hVMService.listVmTemplates() failed.", e);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("checkVmTemplateIDValid: Exception e", e);
            throw new StackException(5100003,
                    "call hVMService.listVmTemplates() exception", e);
        }

        if (null == listVmTemplateResp)
        {
            // A null response or a null template list is a service fault (5100003), while an empty
            // list is reported as a missing template (5102737).
            LOGGER.error("checkVmTemplateIDValid: listVmTemplateResp null");
            throw new StackException(5100003,
                    "call hVMService.listVmTemplates() return null");
        }

        List<VmTemplate> vmTemplates = listVmTemplateResp.getVmTemplates();
        if (null == vmTemplates)
        {
            LOGGER.error("istVmTemplateResp.getVmTemplates() is null for vmTemplateID({}).", vmTemplateID);
            throw new StackException(5100003,
                    "listVmTemplateResp.getVmTemplates() is null.");

        }

        if (vmTemplates.isEmpty())
        {
            LOGGER.error("istVmTemplateResp.getVmTemplates({}) is empty for vmTemplateID({}).",
                    new Object[]{ vmTemplates, vmTemplateID });
            throw new StackException(5102737, new String[]{ this.name },
                    "listVmTemplateResp.getVmTemplates() is empty.");
        }

        // Success only needs at least one template in the response; the returned entries are not
        // compared with the requested id.
        LOGGER.info("checkVmTemplateIDValid({}) successful.", vmTemplateID);
    }

    /**
     * 设置模板ID
     * 
     * @param vmTemplateID 模板ID
     */
    public void setVmTemplateID(String vmTemplateID)
    {
        this.vmTemplateID = vmTemplateID;
    }

    /**
     * 获取模板ID
     * 
     * @param 无
     * @return String
     */
    public String getVmTemplateID()
    {
        return this.vmTemplateID;
    }

    /**
     * 获取卷列表
     * 
     * @param 无
     * @return List<PairData>
     */
    public List<PairData> getVolList()
    {
        return volList;
    }

    /**
     * 设置卷列表
     * 
     * @param volList 卷列表
     */
    public void setVolList(List<PairData> volList)
    {
        this.volList = volList;
    }

    /**
     * 设置nic列表
     * 
     * @param nicList nic列表
     * @return void
     */
    public void setNicList(List<PairData> nicList)
    {
        this.nicList = nicList;
    }

    /**
     * 获取nic列表
     * 
     * @return List<PairData>
     */
    public List<PairData> getNicList()
    {
        return nicList;
    }

    /**
     * 设置osType
     * 
     * @param osType 操作系统类型
     */
    public void setOsType(String osType)
    {
        this.osType = osType;
    }

    public String getOsType()
    {
        return osType;
    }

    /**
     * 功能描述：获取 主网卡
     * 
     * @param 无
     * @return java.lang.String
     */
    public String getMainNic()
    {
        return mainNic;
    }

    /**
     * 功能描述：置 主网卡
     * 
     * @param mainNic 主网卡
     * @return void
     */
    public void setMainNic(String mainNic)
    {
        this.mainNic = mainNic;
    }

    /**
     * 获取模板uuid
     * 
     * @return 模板uuid
     */
    public String getVmTemplateUUID()
    {
        return vmTemplateUUID;
    }

    /**
     * 设置模板uuid
     * 
     * @param vmTemplateUUID 模板uuid
     */
    public void setVmTemplateUUID(String vmTemplateUUID)
    {
        this.vmTemplateUUID = vmTemplateUUID;
    }

    /**
     * 返回同步模板到虚机的自动更新模式
     * 
     * @return true 自动更新 false 手动更新
     */
    public boolean getAutoUpdate()
    {
        return autoUpdate;
    }

    /**
     * 设置同步模板到虚机的自动更新模式
     * 
     * @param autoUpdate true 自动更新 false 手动更新
     */
    public void setAutoUpdate(boolean autoUpdate)
    {
        this.autoUpdate = autoUpdate;
    }

    /**
     * 获取网卡绑定lvs配置
     * 
     * @return 网卡绑定lvs配置
     */
    public List<NicBindVlbInfo> getNicBindInfos()
    {
        return nicBindInfos;
    }

    /**
     * 设置网卡绑定lvs配置
     * 
     * @param nicBindInfos
     */
    public void setNicBindInfos(List<NicBindVlbInfo> nicBindInfos)
    {
        this.nicBindInfos = nicBindInfos;
    }

    /**
     * getVmCreateSpec
     * 
     * @param vmTemplateData
     * @return
     */
    public VmCreateSpec getVmCreateSpecFromVmTemplate(VMTemplateData vmTemplateData) throws StackException
    {
        // Most values come from the vmTemplateData argument, but the auto-upgrade flag is read
        // from this instance; the two agree when an object passes itself.
        CPU cpu = new CPU();
        cpu.setQuantity(vmTemplateData.getCpuQuantity());

        VmCreateSpec vmCreateSpec = new VmCreateSpec();
        vmCreateSpec.setCpu(cpu);

        Memory memory = new Memory();
        memory.setQuantityMB(vmTemplateData.getMemQuantity());

        vmCreateSpec.setMemory(memory);

        VmAttribute vmAttr = new VmAttribute();
        vmAttr.setIsAutoUpgrade(autoUpdate);
        vmCreateSpec.setAttribute(vmAttr);

        List<VMTemplateData.PairData> listVols = vmTemplateData.getVolList();

        // A null volume list leaves addUserDisks unset, while an empty list sets an empty disk
        // list.
        if (null != listVols)
        {
            List<Disk> addUserDisks = new ArrayList<Disk>(listVols.size());
            for (PairData volData : listVols)
            {
                if (null == volData)
                {
                    LOGGER.warn("volData is null in getVmCreateSpecFromVmTemplate");
                    continue;
                }

                if (null == volData.getValue())
                {
                    LOGGER.warn("volData.getValue() is null in getVmCreateSpecFromVmTemplate");
                    continue;
                }

                Disk disk = new Disk();
                try
                {
                    // Volume values from the JSON constructor are Integers; any other type set
                    // through setVolList is logged and that volume is left out.
                    disk.setQuantityGB((Integer) volData.getValue());
                }
                catch (ClassCastException e)
                {
                    LOGGER.warn("(Integer)volData.getValue() excecption.", e);
                    continue;
                }
                disk.setAllocType(volData.getAllocType());
                // The stored snapshot flag becomes the independent-disk setting, so a volume with
                // AffectBySnapshot "false" becomes an independent disk.
                disk.setIndepDisk(volData.getIsAffectedBySnap());
                disk.setMediaType(volData.getMediaType());

                addUserDisks.add(disk);
            }

            vmCreateSpec.setAddUserDisks(addUserDisks);
        }

        List<PairData> listNics = vmTemplateData.getNicList();
        if (null != listNics)
        {
            List<Nic> nics = new ArrayList<Nic>(listNics.size());
            for (PairData nicData : listNics)
            {
                if (null == nicData)
                {
                    LOGGER.warn("nicData is null in getVmCreateSpecFromVmTemplate");
                    continue;
                }

                Nic nic = new Nic();
                nic.setName(nicData.getName());
                String value = null;
                try
                {
                    // Only String NetworkIDs get through this cast; a Ref object or a number
                    // throws ClassCastException and that NIC is left out of the spec. A new
                    // PortGroupInnerService is created for each NIC to map the id to a rid.
                    value = (String) nicData.getValue();
                    PortGroupInnerService pg = InternalServiceFactory.newService(PortGroupInnerService.class);
                    value = pg.getRidById(value);
                    LOGGER.debug("PortGroupRid is " + value);
                    nic.setNetworkid(value);
                }
                catch (ClassCastException e)
                {
                    LOGGER.warn("(String)nicData.getValue() excecption.", e);
                    continue;
                }
                nics.add(nic);
            }

            vmCreateSpec.setNics(nics);
        }

        return vmCreateSpec;
    }

    /**
     * Resolves a {"Ref":[type, name]} object. An absent or empty Ref gives null, any length other
     * than two throws 5101010, and only type "Parameters" is resolved. For example,
     * ["Parameters","host"] returns the Default of sources entry "Parameters.host"; other types
     * return null.
     */
    private String getRefParaValue(JSONObject refJson, Map<String, TemplateResource> sources) throws StackException
    {
        String value = null;
        JSONArray values = refJson.optJSONArray("Ref");
        if (null == values || values.isEmpty())
        {
            return value;
        }

        if (values.size() != 2)
        {
            throw new StackException(5101010);
        }

        // 根据第一个字段判断是否是parameter
        String type = values.getString(0);
        String keyPath = null;
        if ("Parameters".equals(type))
        {
            keyPath = values.getString(0) + "." + values.getString(1);

            if (null != sources)
            {
                TemplateResource para = sources.get(keyPath);
                if (null == para)
                {
                    LOGGER.error("Illegal ref json, keypath = {}", keyPath);
                    throw new StackException(5100003);
                }
                // getString on the parameter's JSON raises an unchecked JSONException when it has
                // no Default key.
                JSONObject json = para.getCur().getJson();
                value = json.getString("Default");
            }
            else
            {
                LOGGER.error("this.getSources() is null: Illegal ref json, keypath = {}", keyPath);
                throw new StackException(5100003);
            }
        }
        else
        {
            LOGGER.info("Ref value is not a parameter. type = {}", type);
        }
        return value;
    }

    /**
     * 构造网卡关联lvs配置
     * 
     * @param nicJsonArray 网卡json
     * @throws StackException
     */
    private void constractNicBindInfo(JSONArray nicJsonArray, Map<String, List<VLBListener>> vlbListenerInfos)
            throws StackException
    {
        // On these early returns nicBindInfos keeps its earlier value, which is null for a newly
        // constructed object.
        if (null == nicJsonArray || nicJsonArray.size() <= 0)
        {
            LOGGER.error("constractNicBindInfo error. nicJsonArray is null or empty.");
            return;
        }
        if (null == vlbListenerInfos)
        {
            LOGGER.warn("constractNicBindInfo error, vlbListenerInfos is null, no need check!");
            return;
        }

        LOGGER.debug("Enter constractNicBindInfo, nicJsonArray is :{}, vlbMap:{}",
                new Object[]{ nicJsonArray, vlbListenerInfos });

        List<NicBindVlbInfo> nicBindInfosTemp = new ArrayList<NicBindVlbInfo>();

        JSONObject jsonObject = null;

        NicBindVlbInfo nicBind = null;
        try
        {
            int size = nicJsonArray.size();
            for (int i = 0; i < size; i++)
            {
                // Null elements are skipped without renumbering, so NIC keys are array positions:
                // elements A, null, B give keys "0" and "2".
                jsonObject = (JSONObject) nicJsonArray.get(i);
                if (null == jsonObject)
                {
                    LOGGER.error("jsonObject is null, so no need to parse it");
                    continue;
                }

                LOGGER.info("constractNicBindInfo, jsonObject:{}", jsonObject);
                String vlbPhyId = jsonObject.optString("Vlb");

                nicBind = new NicBindVlbInfo();
                nicBind.setNicKey(String.valueOf(i));
                // Every non-null NIC gets an entry, whatever its Vlb value; the listener list is
                // null when the map has no entry for that value.
                nicBind.setVlbListenerlist(vlbListenerInfos.get(vlbPhyId));
                nicBindInfosTemp.add(nicBind);
            }

        }
        catch (JSONException e)
        {
            // Parsing failures in either catch become 5100003. nicBindInfos is assigned only after
            // the whole loop, so a failure leaves the earlier value in place.
            LOGGER.error("JSONException error. nicJsonArray={}", nicJsonArray);
            throw new StackException(5100003);
        }
        catch (ClassCastException e)
        {
            LOGGER.error("Invalid template, ClassCastException. nicJsonArray={}", nicJsonArray);
            throw new StackException(5100003);
        }
        this.nicBindInfos = nicBindInfosTemp;
        LOGGER.debug("Leave constractNicBindInfo, nicBindInfos is :{}", nicBindInfosTemp);
    }

}
