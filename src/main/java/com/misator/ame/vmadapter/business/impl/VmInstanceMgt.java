/*
 * Provides static helpers that query VM details from a remote VM service, work out the VPC a VM
 * sits in and check the PVM of that VPC, poll a VM until one of its NICs reports a usable IP, and
 * delete or stop VMs. Remote calls go through RemoteInstFactory's VM service, and failures are
 * rethrown as StackException, with service codes mapped by ErrorCodeConvert. queryVmInfo is the
 * shared lookup that the PVM check, the IP polling loops and buildCommandInfo reuse. Deletion
 * follows a fixed order: unbind the VLB IP, then remove or unregister the VM, then delete the
 * stored instance data through the shared DAO.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vlb.itfc.IVLBInnerService;
import com.misator.ame.vmadapter.business.model.TaskCenterOperateResponse;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.extern.irm.rpool.orgnetwork.model.OrgNetwork;
import com.misator.extern.irm.rpool.orgnetwork.service.NetworkServiceOrgNetwork;
import com.misator.extern.irm.rpool.pvm.model.enums.PVMStateEnum;
import com.misator.extern.irm.rpool.pvm.model.request.QueryPVMInVPCReq;
import com.misator.extern.irm.rpool.pvm.model.response.QueryPVMInVPCResp;
import com.misator.extern.irm.rpool.pvm.service.NetworkServicePVM;
import com.misator.extern.irm.rpool.vm.model.VMPolicyEnum;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmInfoRequest;
import com.misator.extern.irm.rpool.vm.model.request.RegisterAppVmsRequst;
import com.misator.extern.irm.rpool.vm.model.request.RemoveVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.StopVmRequest;
import com.misator.extern.irm.rpool.vt.model.common.IrmBatchAsynOptResponse;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVmOp;
import com.huawei.goku.business.ssp.uportal.service.hybrid.model.HybridVmDo;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.orgnetwork.model.types.NetworkTypeForNic;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.driver.virtualres.business.vm.model.response.DescribeVmInfoResponse;
import com.huawei.goku.driver.virtualres.business.vt.model.common.IrmResponse;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Holds no instance state. Every member is static, and the only shared objects are the logger, the
 * DAO and the command map below, all set up once at class load.
 */
public final class VmInstanceMgt {
    
    private final static AppLogger LOGGER = AppLogger.getInstance(VmInstanceMgt.class);
    
    /**
     * A single DAO is fetched once and shared by delete and deleteVm. delete uses it to drop
     * instance data, and deleteVm uses it to choose between the hybrid path and the remote
     * removeVm path.
     */
    private final static VmInstanceDBAccessor VM_DB_ACCESS = (VmInstanceDBAccessor)DaoFactory.getDaoObject(VmInstanceDBAccessor.class);
    
    /**
     * Maps each OS type to a test command string. It is private and filled only by the static
     * block, so after class initialization it is only ever read.
     */
    private final static Map<OsType, String> CMD_MAP = new HashMap<OsType, String>();
    
    static
    {
        CMD_MAP.put(OsType.Linux, "echo ok");
        CMD_MAP.put(OsType.Windows, "cmd /C echo ok");
    }
   
    
    /**
     * 获取VM资源信息，失败不抛异常，-<br>
     * @param  mapRes  VM资源属性列表
     * @param  key     指定属性名称
     */
    public static String getVmResourceValueWithoutException(final Map<String, VmResourceBean> mapRes, final String key)
    {
        LOGGER.debug("Start getVmResourceValueWithoutException");
        // A null map and a missing key both yield null instead of throwing. A bean whose value is
        // null also yields null, so callers cannot tell these three cases apart from the return
        // value alone.
        if(null == mapRes)
        {
            LOGGER.warn("mapRes is null");
            return null;
        }
        
        VmResourceBean vmResourceBean = mapRes.get(key);
        if(null == vmResourceBean)
        {
            LOGGER.warn("get value by key from vm failed. key={}", key);
            return null;
        }
        
        LOGGER.debug("End getVmResourceValueWithoutException");
        
        return vmResourceBean.getValue();
    }
    
    /**
     * Looks up VMs by resource IDs within one hypervisor. It mirrors queryVmLstInfoInIrm, but
     * sends rids and a numeric hypervisor ID instead of VM IDs.
     */
    public static Map<String, VmInfo> queryVmLstInfoByRidsInIrm( List<String> rids,String hypervisorId, String userID, String appID)
            throws StackException
    {
        LOGGER.debug("Start queryVmLstInfoByRidsInIrm, rids = {},hypervisorId={},userID={},appID={}", rids, hypervisorId, userID,appID);
        // Only rids and hypervisorId are checked. userID and appID are passed to the request as
        // given, even when null.
        if (null == rids || rids.isEmpty() || StringUtils.isEmpty(hypervisorId) )
        {
            LOGGER.error("[AME]queryVmLstInfoByRidsInIrm: input params null or empty.");
            throw new StackException(5100003);
        }
        
        DescribeVmInfoRequest describeVmInfoReq = new DescribeVmInfoRequest();
        describeVmInfoReq.setUserId(userID);
        describeVmInfoReq.setAppId(appID);
        describeVmInfoReq.setVmRids(rids);
        // The hypervisor ID must parse as a long. For example, "12a" raises NumberFormatException,
        // which is turned into StackException 5100003 before any remote call is made.
        try{
        	describeVmInfoReq.setHypervisorId(Long.parseLong(hypervisorId));
        }catch(NumberFormatException e){
        	LOGGER.error("[AME]queryVmLstInfoByRidsInIrm:hypervisorId pass failed.hypervisorId={}",hypervisorId);
        	throw new StackException(5100003);
        }
        
        DescribeVmInfoResponse describeVmInfoResp = null;
        Map<String, VmInfo> vmInfos = null;
        try
        {
            //查询VM信息
            describeVmInfoResp = RemoteInstFactory.getVMServiceInst().describeVmInfo(describeVmInfoReq);
        }
        catch (ResourceOperationException e)
        {
            // When exactly one rid was asked for and the service answers with one of these three
            // codes, the VM is treated as absent rather than as an error. For example, rids ["r1"]
            // returns {r1=null}. With two or more rids the same codes fall through and are thrown.
            if ((1 == rids.size()) &&
            		( ( e.getCode().equals("1000010") ||
                        e.getCode().equals("1001008") ||"1002005".equals(e.getCode())))
                    )
            {
                vmInfos = new HashMap<String, VmInfo>();
                vmInfos.put(rids.get(0), null);
                LOGGER.warn("Leave queryVmLstInfoInIrm, just query one instance, query result is empty. ");
                return vmInfos;
            }
            
            String retCode = e.getCode();
            LOGGER.error("describe vminfo failed, describeVmInfo:{} failed for rids({}).",
                         retCode, rids);
            // Any other service code is converted by ErrorCodeConvert.convertIRMCode, with 5102721
            // passed along, and the original exception is kept as the cause.
            int iRetCode = ErrorCodeConvert.convertIRMCode(null, retCode, 5102721);
            throw new StackException(iRetCode, "call hVMService.listVmTemplates() failed.", e);
            
        }
        catch(Exception e){
        	LOGGER.error("describe vminfo failed");
        	throw new StackException(5100003, "describe vminfo failed, describeVmInfo(describeVmInfoReq) exception", e);
        }
        
        // A null response or a null VM map counts as failure, so on success the caller always
        // receives a non-null map.
        if(describeVmInfoResp == null){
        	LOGGER.error("describe vminfo failed, describeVmInfoResp is null");
        	throw new StackException(5100003, "describe vminfo failed, describeVmInfo(describeVmInfoReq) return null");
        }
        
        vmInfos = describeVmInfoResp.getVmInfos();
        
        if(vmInfos == null)
        {
        	LOGGER.error("getVmInfos failed, getVmInfos is null");
        	throw new StackException(5100003, "describe vminfo failed, describeVmInfoResp.getVmInfos() return null");
        }
        
        LOGGER.debug("End queryVmLstInfoInIrm, queryResult = {}", vmInfos);
        
        return vmInfos;
    }
    
    /**
     * 查询VM信息
     * 
     * @param  listVms   List资源的Id
     * @throws StackException
     */
    public static Map<String, VmInfo> queryVmLstInfoInIrm( List<String> listVms, String userID, String appID)
        throws StackException
    {
        LOGGER.debug("Start queryVmLstInfoInIrm, listVms = {}", listVms);
        
        // Same flow as the rid-based lookup, but it is keyed by VM IDs, and userID is required
        // while appID is not. No hypervisor ID is set on the request.
        if (null == listVms || listVms.isEmpty() || StringUtils.isEmpty(userID) ) 
        {
            LOGGER.error("[AME]queryVmLstInfoInIrm: input params null or empty.");
            throw new StackException(5100003);
        }
        
        DescribeVmInfoRequest describeVmInfoReq = new DescribeVmInfoRequest();
        describeVmInfoReq.setUserId(userID);
        describeVmInfoReq.setAppId(appID);
        describeVmInfoReq.setVmIds(listVms);
        
        DescribeVmInfoResponse describeVmInfoResp = null;
        Map<String, VmInfo> vmInfos = null;
        try
        {
            //查询VM信息
            describeVmInfoResp = RemoteInstFactory.getVMServiceInst().describeVmInfo(describeVmInfoReq);
        }
        catch (ResourceOperationException e)
        {
            // Single-ID queries that end with one of these three codes return a map holding the ID
            // mapped to null. queryVmInfo then turns this into a null result.
            if ((1 == listVms.size()) &&
                ((e.getCode().equals("1000010") ||
                 e.getCode().equals("1001008") ||
                 "1002005".equals(e.getCode()))))
            {
                vmInfos = new HashMap<String, VmInfo>();
                vmInfos.put(listVms.get(0), null);
                LOGGER.warn("Leave queryVmLstInfoInIrm, just query one instance, query result is empty. ");
                return vmInfos;
            }
            
            String retCode = e.getCode();
            LOGGER.error("describe vminfo failed, describeVmInfo:{} failed for listVms({}).",
                         retCode, listVms);
            int iRetCode = ErrorCodeConvert.convertIRMCode(null, retCode, 5102721);
            throw new StackException(iRetCode, "call hVMService.listVmTemplates() failed.", e);
            
        }
        catch(Exception e){
        	LOGGER.error("describe vminfo failed");
        	throw new StackException(5100003, "describe vminfo failed, describeVmInfo(describeVmInfoReq) exception", e);
        }
        
        if(describeVmInfoResp == null){
        	LOGGER.error("describe vminfo failed, describeVmInfoResp is null");
        	throw new StackException(5100003, "describe vminfo failed, describeVmInfo(describeVmInfoReq) return null");
        }
        
        vmInfos = describeVmInfoResp.getVmInfos();
        
        if(vmInfos == null)
        {
        	LOGGER.error("getVmInfos failed, getVmInfos is null");
        	throw new StackException(5100003, "describe vminfo failed, describeVmInfoResp.getVmInfos() return null");
        }
        
        LOGGER.debug("End queryVmLstInfoInIrm, queryResult = {}", vmInfos);
        
        return vmInfos;
    }
    
    /**
     * 查询VM信息
     * 
     * @param  listVms   List资源的Id
     * @throws StackException
     */
    public static Map<String, VmInfo> queryVmLstInfo( List<String> listVms, String userID, String appID)
        throws StackException
    {
        LOGGER.debug("Start queryVmLstInfo, listVms = {}", listVms);
        
        // Validates the same inputs as queryVmLstInfoInIrm and delegates to it. The single-ID
        // not-found case therefore reaches callers as a map whose one value is null.
        if (null == listVms || listVms.isEmpty() || StringUtils.isEmpty(userID) ) 
        {
            LOGGER.error("[AME]queryVmLstInfo: input params null or empty.");
            throw new StackException(5100003);
        }
        
        Map<String, VmInfo> vmInfos = null;
        
        vmInfos = queryVmLstInfoInIrm(listVms, userID, appID);
        
        if(vmInfos == null)
        {
        	LOGGER.error("getVmInfos failed, getVmInfos is null");
        	throw new StackException(5100003, "describe vminfo failed, describeVmInfoResp.getVmInfos() return null");
        }
        
        LOGGER.debug("End queryVmLstInfo, queryResult = {}", vmInfos);
        
        return vmInfos;
    }
    
    /**
     * 查询VM信息
     * 
     * @param listVms       VM资源实例ID
     * @return              VM信息
     * @throws StackException
     */
    public static VmInfo queryVmInfo( List<String> listVms, String userID, String appID)
        throws StackException
    {
        LOGGER.debug("Start queryVmInfo");
        
        // Unlike the list lookups, appID must also be non-empty here.
        if (null == listVms || listVms.isEmpty() || StringUtils.isEmpty(userID) || StringUtils.isEmpty(appID)) 
        {
            LOGGER.error("[AME]queryVmInfo: input params null or empty.");
            throw new StackException(5100003);
        }
        
        // Only the entry for the first requested ID is returned. For example, with listVms
        // ["a","b"] the result is the info for "a". It is null if the service left "a" out or
        // reported it not found, and checkPVMValid checks for that null.
        Map<String, VmInfo> resultMap = queryVmLstInfo(listVms, userID, appID);
        if(resultMap == null || resultMap.isEmpty()){
            LOGGER.error("[AME]queryVmLstInfo: query result is empty.");
            throw new StackException(5102721);
        }
        
        LOGGER.debug("End queryVmInfo , result is :{}", resultMap.get(listVms.get(0)));
        
        return resultMap.get(listVms.get(0));
    }
    
    /**
     * Resolves the VPC of a VM from the first NIC that carries a nonzero network ID, asking the
     * org network service for that network's VPC ID.
     */
    public static long getVPCIdByVM(VmInfo vmInfo)
        throws StackException
    {
        LOGGER.debug("getVPCIdByVM: vmInfo={}", vmInfo);
        
        // Stays 0 when every NIC has network ID 0. getPVMByVPCId rejects 0, so checkPVMValid fails
        // there in that case.
        long vpcId = 0;
        
        if (null == vmInfo) 
        {
            LOGGER.error("getVPCIdByVM: vmInfo null");
            throw new StackException(5100003);
        }
        
        VmConfig vmConfig = vmInfo.getVmConfig();
        if (null == vmConfig) 
        {
            LOGGER.error("getVPCIdByVM: vmConfig is null");
            throw new StackException(5100003);
        }
        
        List<Nic> nics = vmConfig.getNics();
        if (null == nics || nics.isEmpty()) 
        {
            LOGGER.error("getVPCIdByVM: nics is null or empty");
            throw new StackException(5100003);
        }
        
        // 取第一个有网络ID的网卡所在的VPC
        for (Nic nic : nics) 
        {
            // A NIC whose network id is 0 has no network and is skipped, so the first NIC with a
            // network id decides the VPC.
            String networkId = Long.toString(nic.getNetworkIdUsedByNic());
            if (StringUtils.isEmpty(networkId) || 0 == nic.getNetworkIdUsedByNic())
            {
                LOGGER.warn("getVPCIdByVM: networkId of nic null or empty, just continue");
                continue;
            }
            
            vpcId = getVpcIDByNetworkId(networkId);
            break;
        }
        
        LOGGER.debug("getVPCIdByVM: vpcId returned is {}", vpcId);
        
        return vpcId;
    }
    
    /**
     * Fetches the PVM of a VPC from a NetworkServicePVM proxy that is looked up on every call. On
     * success the response always carries a non-null VmInfo, which checkPVMValid relies on.
     */
    public static QueryPVMInVPCResp getPVMByVPCId(long vpcId)
        throws StackException
    {
        LOGGER.debug("getPVMByVPCId: vpcId={}", vpcId);
        
        // Rejects 0 and negative IDs, including the 0 that getVPCIdByVM returns when no NIC has a
        // network.
        if (vpcId <= 0) 
        {
            LOGGER.error("getPVMByVPCId: vpcId invalid");
            throw new StackException(5100003);
        }
        
        NetworkServicePVM pvmService = (NetworkServicePVM) ServiceProxyFactory.lookup(NetworkServicePVM.class);
        if (pvmService == null) {
            LOGGER.error("getPVMByVPCId: pvmService null");
            throw new StackException(5100003);
        }
        
        QueryPVMInVPCResp descPVMResp = null;
        QueryPVMInVPCReq descPVMReq = new QueryPVMInVPCReq(vpcId);
        try {
            descPVMResp = pvmService.queryPVMInVPC(descPVMReq);
            // The null checks throw StackException inside the try block. The StackException clause
            // below rethrows these unchanged, so they keep their code instead of falling into the
            // generic Exception branch.
            if (null == descPVMResp)
            {
                LOGGER.error("getPVMByVPCId: descPVMResp null");
                throw new StackException(5100003);
            }
            
            VmInfo pvmInfo = descPVMResp.getVmInfo();
            if (null == pvmInfo)
            {
                LOGGER.error("getPVMByVPCId: pvmInfo null");
                throw new StackException(5100003);
            }
        } catch (ResourceOperationException e) {
            LOGGER.error("getPVMByVPCId: ResourceOperationException e", e);
            // Two service codes map to 5102757, one maps to 5102758, and every other code maps to
            // 5100003.
            if (e.getCode().equals("1200001") || e.getCode().equals("1002006"))
            {
                LOGGER.error("getPVMByVPCId: pvm not exist");
                throw new StackException(5102757);
            }
            else if (e.getCode().equals("1181002"))
            {
                LOGGER.error("getPVMByVPCId: vpc not exist");
                throw new StackException(5102758);
            }
            else
            {
                LOGGER.error("getPVMByVPCId: system error");
                throw new StackException(5100003);
            }
        } catch (StackException e) {
            LOGGER.error("getPVMByVPCId: StackException e", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("getPVMByVPCId: Exception e", e);
            throw new StackException(5100003);
        }
        
        LOGGER.debug("getPVMByVPCId: descPVMResp={}", descPVMResp);
        
        return descPVMResp;
    }
    
    /**
     * 检查虚机所在VPC中的PVM是否正常运行，且网络与虚机匹配
     * 
     * @throws StackException
     */
    public static void checkPVMValid(String vmInstanceId, String userID, String appID)
        throws StackException
    {
        // Wraps the single ID in a list, because queryVmInfo takes a list and returns the info for
        // its first entry.
        List<String> vmInstanceIdList = new ArrayList<String>();
        vmInstanceIdList.add(vmInstanceId);
        VmInfo guestVmInfo = queryVmInfo(vmInstanceIdList, userID, appID);
        // A null here comes from the single-ID not-found path of queryVmLstInfoInIrm, reported as
        // 5102760.
        if (null == guestVmInfo)
        {
            LOGGER.error("checkPVMValid: guest vm not exist");
            throw new StackException(5102760);
        }
        
        // Runs the guest VM through the chain VM → first networked NIC → VPC → PVM. Each step
        // throws on failure, so pvmInfo below is never null.
        long vpcId = getVPCIdByVM(guestVmInfo);
        QueryPVMInVPCResp pvmDescResp = getPVMByVPCId(vpcId);
        VmInfo pvmInfo = pvmDescResp.getVmInfo();
        // Both conditions must hold: the PVM state string must equal PVMStateEnum.SUCCESS and its
        // VM status must be running. Otherwise the check fails with 5102759.
        if (!PVMStateEnum.SUCCESS.toString().equals(pvmDescResp.getPvmState()) || pvmInfo.getStatus() != VmStatus.running) 
        {
            LOGGER.error("checkPVMValid: pvm not running. pvmDescResp={}", pvmDescResp);
            throw new StackException(5102759);
        }
        
        checkPVMNetworkValid(pvmInfo, guestVmInfo);
        
        return;
    }
    
    /**
     * Expects the VM to have a VmConfig and a NIC list. A NIC without a network lands under key 0,
     * and when two NICs share a network ID the type of the later NIC wins.
     */
    private static Map<Long, NetworkTypeForNic> getVmNicNetworkWithType(VmInfo guestVmInfo)
    {
        Map<Long, NetworkTypeForNic> result = new HashMap<Long, NetworkTypeForNic>();
        
        VmConfig vmConfig = guestVmInfo.getVmConfig();
        List<Nic> nics = vmConfig.getNics();
        for (Nic nic : nics) 
        {
            long networkId = nic.getNetworkIdUsedByNic();
            NetworkTypeForNic networkType = nic.getNetworkType();
            result.put(networkId, networkType);
        }
        
        return result;
    }
    
    /**
     * Passes when at least one pair of entries from the two NIC maps matches. The outer loop walks
     * the PVM's map and the inner loop the guest's map.
     */
    private static void checkPVMNetworkValid(VmInfo pvmVmInfo, VmInfo guestVmInfo)
        throws StackException
    {
        Map<Long, NetworkTypeForNic> pvmNicWithNetworkType = getVmNicNetworkWithType(pvmVmInfo);
        Map<Long, NetworkTypeForNic> guestNicWithNetworkType = getVmNicNetworkWithType(guestVmInfo);
        
        boolean match = false;
        for(Map.Entry<Long, NetworkTypeForNic> guestNetwork : pvmNicWithNetworkType.entrySet())
        {
            long guestNetworkId = guestNetwork.getKey();
            NetworkTypeForNic guestNetworkType = guestNetwork.getValue();
            
            for(Map.Entry<Long, NetworkTypeForNic> pvmNetwork : guestNicWithNetworkType.entrySet())
            {
                long pvmNetworkId = pvmNetwork.getKey();
                NetworkTypeForNic pvmNetworkType = pvmNetwork.getValue();
                
                // If the outer entry is ROUTED_NETWORK, only an inner ROUTED_NETWORK entry matches
                // and IDs are not compared. For example, PVM {5:ROUTED_NETWORK} with guest
                // {9:ROUTED_NETWORK} matches, while with guest {5:ORG_EXTERNAL} that pair does
                // not.
                if (guestNetworkType == NetworkTypeForNic.ROUTED_NETWORK) 
                {
                    if (pvmNetworkType == NetworkTypeForNic.ROUTED_NETWORK)
                    {
                        match = true;
                        break;
                    }
                    else
                    {
                        continue;
                    }
                }
                
                // ORG_EXTERNAL follows the same rule: any inner ORG_EXTERNAL entry matches
                // regardless of network ID.
                if (guestNetworkType == NetworkTypeForNic.ORG_EXTERNAL) 
                {
                    if (pvmNetworkType == NetworkTypeForNic.ORG_EXTERNAL)
                    {
                        match = true;
                        break;
                    }
                    else
                    {
                        continue;
                    }
                }
                
                // For any other outer type, the network IDs must be equal. The break leaves only
                // the inner loop, and match stays true once set.
                if (guestNetworkId == pvmNetworkId)
                {
                    match = true;
                    break;
                }
            }
        }
        
        if (!match)
        {
            LOGGER.error("checkPVMNetworkValid: pvm network not matched with guest vm network");
            throw new StackException(5102761);
        }
        
        LOGGER.debug("checkPVMNetworkValid: checked succeed");
        
        return;
    }
    
    /**
     * Converts the string ID back to a long and reads the VPC ID from the org network record.
     * Parse failures and service failures both become StackException 5100003.
     */
    private static long getVpcIDByNetworkId(String networkId)
        throws StackException
    {
        LOGGER.debug("getVpcIDByNetworkId: networkId={}", networkId);
        
        if (StringUtils.isEmpty(networkId)) 
        {
            LOGGER.error("getVpcIDByNetworkId: networkId null or empty");
            throw new StackException(5100003);
        }
        
        NetworkServiceOrgNetwork networkService = (NetworkServiceOrgNetwork) ServiceProxyFactory.lookup(NetworkServiceOrgNetwork.class);
        if (networkService == null) {
            LOGGER.error("getVpcIDByNetworkId: networkService null");
            throw new StackException(5100003);
        }
        
        long result = 0;
        try {
            long networkIdLong = Long.parseLong(networkId);
            OrgNetwork networkInfo = networkService.getOrgNetworkByID(networkIdLong);
            result = networkInfo.getVpcId();
        } catch (NumberFormatException e) {
            LOGGER.error("getVpcIDByNetworkId: networkId={}", networkId);
            LOGGER.error("getVpcIDByNetworkId: NumberFormatException e", e);
            throw new StackException(5100003);
        } catch (ResourceOperationException e) {
            LOGGER.error("getVpcIDByNetworkId: networkId={}", networkId);
            LOGGER.error("getVpcIDByNetworkId: ResourceOperationException e", e);
            throw new StackException(5100003);
        }
        
        LOGGER.debug("getVpcIDByNetworkId: retur={}", result);
        
        return result;
    }
    
   
    /**
     * OsType.valueOf needs the exact constant name, case included. "Linux" gives OsType.Linux,
     * while "linux" or an empty string throws IllegalArgumentException, reported as 5100003.
     */
    public static OsType getOsType(String osTyString) throws StackException
    {
        LOGGER.debug("Start getOsType");
        
        if (null == osTyString)
        {
            LOGGER.error("[AME]getOsType: input params is null or empty.");
            throw new StackException(5100003);
        }
        
        OsType osType = null;
        try
        {
            osType = OsType.valueOf(osTyString);
        }
        catch (IllegalArgumentException e)
        {
            LOGGER.error("getOsType failed, OsType invalid {}", osTyString);
            throw new StackException(5100003, "Illegal type OSTYPE", e);
            
        }
        
        LOGGER.debug("End getOsType");
        
        return osType;
    }
    
    /**
     * 根据nicName获取ip地址
     * @param listVms 虚拟机IDs
     * @param nicName 网卡Name
     * @return nicName对应的IP
     */
    public static String getIpByNicName(VmInfo aVmInfo,String nicName, List<String> listVms ,String userID, String appID)
        throws StackException
    {
        LOGGER.debug("Start getIpByNicName");
        // Polls until the NIC with exactly this name reports a non-empty IP. aVmInfo is used for
        // the first round, and later rounds re-query through queryVmInfo with listVms, so listVms'
        // first entry must be the same VM.
        if (null == aVmInfo || null == listVms || StringUtils.isEmpty(nicName) || StringUtils.isEmpty(userID) || StringUtils.isEmpty(appID))
        {
            LOGGER.error("[AME]getOsType: input params is null or empty.");
            throw new StackException(5100003);
        }
        VmInfo vmInfo = aVmInfo;
        // There are up to 25 rounds with a 20-second sleep after each failed one, which is about
        // 500 seconds at most before 5102720 is thrown.
        int iMaxTimes = 25;
        boolean bIsNicNameExsit = false;
        for (int i = 0; i < iMaxTimes; i++)
        {
            // A re-query can return null when the VM is reported not found. That ends the polling
            // at once with 5102717 instead of retrying.
            if (vmInfo == null)
            {
                throw new StackException(5102717, "vmInfo is null.");
            }
            
            VmConfig vmConfig = vmInfo.getVmConfig();
            if (vmConfig == null)
            {
                throw new StackException(5102717, "vmInfo.getVmConfig() is null.");
            }
            
            List<Nic> nics = vmConfig.getNics();
            if (nics == null)
            {
                throw new StackException(5102717, "vmInfo.getVmConfig().getNics() is null.");
            }
            String ipString = null;
            for (Nic nic : nics)
            {
                if (null == nic)
                {
                    LOGGER.warn("nic is null.");
                    continue;
                }
                // The first NIC with a matching name decides the round. If its IP is empty, the
                // round stops and the method sleeps before re-querying.
                if (!nicName.equals(nic.getName()))
                {
                    continue;
                }
                bIsNicNameExsit = true;
                ipString = nic.getIp();
                if (!StringHelper.isNullOrEmpty(ipString))
                {
                    LOGGER.debug("get ip successfully, nicName={}, IP={}", nicName, ipString);
                    return nic.getIp();
                }
                LOGGER.error("can not get valid IP by nicName({}), retry {} times", nicName, i);
                break;
            }
            // The flag is never reset. A missing NIC fails immediately only if it was not seen in
            // any earlier round.
            if (false == bIsNicNameExsit)
            {
                LOGGER.error("can not get nic by nicName({})", nicName);
                throw new StackException(5102717, "can not get nic by nicName");
            }
            try
            {
                
                LOGGER.info("enter sleep to wait next query, sleep time ={},times={}", 20000, i);
                Thread.sleep(20000L);
                vmInfo = queryVmInfo(listVms ,userID, appID);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt status and leaves the loop, so an interrupted wait ends
                // in the same 5102720 exception as running out of rounds.
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        LOGGER.error("can not get valid IP by nicName({})", nicName);
        throw new StackException(5102720, "can not get valid IP by nicName");
        
    }
    
    /**
     * Polls the VM until some NIC IP accepts the test commands run by VmCommandManager, and
     * returns that IP. Unlike getIpByNicName, it considers every NIC rather than one named NIC.
     */
    public static String getIpFromVminfo(VmInfo aVmInfo,List<String> listVms, String userID, String appID,OsType osType)
        throws StackException
    {
        LOGGER.debug("Start getIpFromVminfo");
        if (null == aVmInfo || null == listVms || StringUtils.isEmpty(userID) || StringUtils.isEmpty(appID))
        {
            LOGGER.error("[AME]getOsType: input params is null or empty.");
            throw new StackException(5100003);
        }
        VmInfo vmInfo = aVmInfo;
        // The node ID is taken once from the first VmInfo and reused for every test-command
        // attempt, even after vmInfo is refreshed.
        String vmNodeId = vmInfo.getRid();
        List<String> iplist = new ArrayList<String>();
        // There are up to 91 rounds with a 20-second sleep after each failed one, which is about
        // 1820 seconds before giving up.
        int iMaxTimes = 91;
        for (int i = 0; i < iMaxTimes; i++)
        {
            // Cleared at the start of each round, so only IPs from the latest query are tried.
            iplist.clear();
            if (vmInfo == null)
            {
                throw new StackException(5102717, "vmInfo is null.");
            }
            VmConfig vmConfig = vmInfo.getVmConfig();
            if (vmConfig == null)
            {
                throw new StackException(5102717, "vmInfo.getVmConfig() is null.");
            }
            
            List<Nic> nics = vmConfig.getNics();
            if (nics == null)
            {
                throw new StackException(5102717, "vmInfo.getVmConfig().getNics() is null.");
            }
            String ipString = null;
            for (Nic nic : nics)
            {
                if (null == nic)
                {
                    LOGGER.warn("nic is null.");
                    continue;
                }
                ipString = nic.getIp();
                if (!StringHelper.isNullOrEmpty(ipString))
                {
                    LOGGER.debug("get ip successfully, nicName={}, IP={}", ipString);
                    iplist.add(ipString);
                }
            }
            // 返回第一个能执行测试命令的IP
            for(String publicip : iplist)
            {
            	// Any exception from the test run counts as "not reachable yet" and the next IP is
            	// tried. IPs are tried in NIC order, so the first reachable one wins.
            	try{
                	VmCommandManager.tryToRunTestCommands(publicip, vmNodeId, osType, false, vmInfo.getId());
                	return publicip;
                }
                catch(Exception e)
                {
                	LOGGER.info("can't connect:e: {}", e.getMessage());
                }
            }
            try
            {
                
                LOGGER.info("enter sleep to wait next query, sleep time ={},times={}", 20000, i);
                Thread.sleep(20000L);
                // Re-queries through queryVmInfo. A null result fails the next round with 5102717.
                vmInfo = queryVmInfo(listVms ,userID, appID);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        // Thrown after the rounds run out or the sleep is interrupted. buildCommandInfo turns this
        // code into 5102754.
        throw new StackException(5102720, "can not get valid IP by nicName");
        
    }
    
    /**
     * 删除虚机
     * 先解绑VLB，然后删除虚机实例（或解除虚机与应用的注册），最后删除虚机实例数据
     * 
     * @throws StackException 
     */
    public static void delete(String deleteVmID, String stackID, String userID,
        boolean forceDelete, boolean safeMode, boolean needRemoveVmt,
        boolean removeVm)
        throws StackException
    {
        // Runs the deletion steps in order: VLB unbind, then VM removal or unregistration, then
        // removal of the stored data. A failing step throws, so the data is not deleted when the
        // remote steps fail.
        LOGGER.debug("enter delete vm, deleteVmID({}), forceDelete({})", deleteVmID, forceDelete);
        if (StringHelper.isNullOrEmpty(deleteVmID))
        {
            LOGGER.error("input parameter resourcePhyID is null or empty.");
            throw new StackException(5100003,
                                                      "resourcePhyID is null or empty.");
        }
        
        // get vmInstanceID by deleteVmID
        String vmInstanceID = null;
        Map<String, VmResourceBean> mapRes = VmInfoManager.getResourceAttrByPhyId(deleteVmID);
        
        // 取不到不删除，直接返回
        try
        {
            // When the VmInstanceID attribute cannot be read, the method returns quietly. In that
            // case nothing is unbound, removed or deleted, not even the stored data.
            vmInstanceID = VmInfoManager.getVmResourceValue(mapRes, "VmInstanceID");
        }
        catch (StackException e)
        {
            LOGGER.warn("cann't get vmInstanceID by deleteVmID({}), so no need to delete.", deleteVmID);
            return;
        }
        
        // get vmRID by deleteVmID
        String vmRID = getVmResourceValueWithoutException(mapRes, "VmID");
        LOGGER.debug("begin delete vm, deleteVmID({}), vmInstanceID({}), vmID({})",
                     deleteVmID,
                     vmInstanceID,
                     vmRID);
        
        // An empty instance ID skips the VLB and VM steps, but the stored instance data below is
        // still deleted.
        if (false == StringHelper.isNullOrEmpty(vmInstanceID)) {
            // 1. unbind lb
            InternalServiceFactory.newService(IVLBInnerService.class).unBindIpFromVLB(vmInstanceID, vmRID, userID);
            // 2. 删除虚机实例
            if (removeVm)
            {
                // With removeVm false, the VM is kept. needRemoveVmt is forced to false, and the
                // VM is registered with a null app ID. registerAppVmsHandler treats that empty app
                // ID as an unregister and tolerates a VM that no longer exists.
                deleteVm(stackID, userID,vmInstanceID, vmRID, safeMode);
            }
            else
            {
                // 不删除虚机，仅解除虚机与应用的注册
                needRemoveVmt = false;
                RegisterAppVmsRequst registerReq = new RegisterAppVmsRequst();
                registerReq.setAppId(null);
                registerReq.setUserId(userID);
                List<String> vmInstanceIds = new ArrayList<String>();
                vmInstanceIds.add(vmInstanceID);
                registerReq.setVmIds(vmInstanceIds);
                registerAppVmsHandler(registerReq);
            }
        }
        
        // 3. 删除虚机实例数据
        VM_DB_ACCESS.deleteVMInstanceData(stackID, deleteVmID, needRemoveVmt);
        
        LOGGER.debug("end delete vm, deleteVmID({}), vmInstanceID({})", deleteVmID, vmInstanceID);
    }
    
    public static void deleteVm(String stackID, String userID,String vmInstanceID, String vmRID, boolean safeMode)
        throws StackException
    {
        // Removes one VM and waits for the removal task to finish. Instances that the DAO flags
        // through isVMInstanceIDForEC2 go through HybridVmOp instead, and the prepared request and
        // task ID are not used for them.
        LOGGER.debug("Start deleteVm, vmInstanceID={}, vmRID={}", vmInstanceID, vmRID);
        
        if (vmInstanceID == null)
        {
            LOGGER.error("vmInstanceID is null");
            throw new StackException(5100003, "vmInstanceID is null");
        }
        
        // A null resource ID is replaced by an empty string, because it is only used as the
        // argument array of the StackException messages below.
        if (vmRID == null)
        {
            LOGGER.warn("vmID is null");
            vmRID = "";
        }
        
        // The task center returns -1 when it cannot provide a task ID, and deleteVm stops before
        // any removal is attempted.
        long taskID = TaskCenterHelper.getTaskID("-1");
        if (taskID == -1)
        {
            LOGGER.error("getTaskID from task center error");
            throw new StackException(5100003,
                                                      "getTaskID from task center error");
        }
        
        List<String> list = new ArrayList<String>();
        list.add(vmInstanceID);
        List<Long> taskList = new ArrayList<Long>();
        taskList.add(taskID);
        
        RemoveVmRequest removeVmRequest = new RemoveVmRequest();
        removeVmRequest.setUserId(userID);
        removeVmRequest.setAppId(stackID);
        removeVmRequest.setVmIds(list);
        removeVmRequest.setTaskIds(taskList);
        removeVmRequest.setZeroFillVolume(safeMode);
        removeVmRequest.setVmPolicy(VMPolicyEnum.ManageOne);
        
        IrmResponse irmResponse = null;
        
        if (VM_DB_ACCESS.isVMInstanceIDForEC2(vmInstanceID))
        {
        	HybridVmDo ec2InstDel = new HybridVmDo();
    		// The instance ID given to the hybrid delete is the same vmInstanceID. After the call,
    		// waitDeleteEC2Instance polls until the instance is gone or the wait times out.
    		ec2InstDel.setCloudInfraID(33L);
    		ec2InstDel.setInstID(vmInstanceID);
    		
    		try
    	    {
    			LOGGER.info("JOHNDOE TEST: before delete ec2InstDel={}",ec2InstDel);
    			HybridVmOp.deleteVM(ec2InstDel);
    			LOGGER.info("JOHNDOE TEST: after delete ec2InstDel={}",ec2InstDel);
    	    }
    		catch (Exception e) 
    		{
                LOGGER.error("deleteVm: Exception e", e);
                throw new StackException(5100003);
            } 
    		catch (Throwable e) 
    		{
                LOGGER.error("deleteVm: Throwable e", e);
                throw new StackException(5100003);
            }
    		
    		waitDeleteEC2Instance(vmInstanceID);
    		LOGGER.info("deleteVm: remove ec2 instance succeed. vmInstanceID={}", vmInstanceID);
    		return;
        }
        
        try
        {
            irmResponse = RemoteInstFactory.getVMServiceInst().removeVm(removeVmRequest);
        }
        catch (ResourceOperationException e)
        {
            String retCode = e.getCode();
            LOGGER.error("remove vm failed, removeVm:{} for vmInstanceID({}).",
                         retCode,
                         vmInstanceID);
            int iRetCode = ErrorCodeConvert.convertIRMCode("removeVm", retCode, 5102724);
            throw new StackException(iRetCode,
                                                      new String[] {vmRID},
                                                      "remove vm failed, removeVm() failed:"+iRetCode);
        }
        catch (Exception e)
        {
            LOGGER.error("remove vm failed, removeVm({}) exception.", list);
            throw new StackException(5100003,
                                                      "remove vm failed, removeVm() exception",
                                                      e);
        }
        
        if (irmResponse == null)
        {
            LOGGER.error("remove vm failed, removeVm({}) return null.", list);
            throw new StackException(5100003,
                                                      "remove vm failed, stopVm return null.");
        }
        
        // The first returned task ID must exist and differ from -1, because it is the task waited
        // on below.
        if (irmResponse.getTaskIdList() == null || irmResponse.getTaskIdList().isEmpty()
            || irmResponse.getTaskIdList().get(0).longValue() == -1L)
        {
            LOGGER.error("remove vm failed, remove({}), return invalid task id", list);
            throw new StackException(5102724,
                                                      new String[] {vmRID},
                                                      "remove vm failed");
        }
        
        // Blocks until the task reaches SUCCESS or FAILED, then reads the outcome as an integer
        // result.
        TaskCenterOperateResponse taskResult =
            TaskCenterHelper.waitTaskCenterOperate(irmResponse.getTaskIdList().get(0),
                                                   TaskCenterTaskStatus.SUCCESS,
                                                   TaskCenterTaskStatus.FAILED,
                                                   0);
        // A result of 0 means success. -1 maps to 5102724, 1 is thrown as error code 1 itself, and
        // any other value goes through convertIRMCode. For example, 7 becomes
        // convertIRMCode("removeVm", "7", 5102724).
        if (taskResult.getResult() == -1
            || taskResult.getResult() == 1)
        {
            LOGGER.error("remove vm failed({}), vmId:{}, errorCode:{}",
                         vmInstanceID,
                         taskResult.getResult());
            int errorCode = taskResult.getResult() == -1 ? 5102724
                : 1;
            throw new StackException(errorCode,
                                                      new String[] {vmRID},
                                                      "remove vm failed");
        }
        else if (taskResult.getResult() != 0)
        {
            LOGGER.error("remove vm error, vmId:{}, errorCode:{}", vmInstanceID, taskResult.getResult());
            int errorCode = ErrorCodeConvert.convertIRMCode("removeVm", String.valueOf(taskResult.getResult()), 5102724);
            throw new StackException(errorCode,
                                                      new String[] {vmRID},
                                                      "remove vm failed");
        }
        
        LOGGER.debug("End deleteVm, vmID:{}", vmInstanceID);
        
        return;
    }
    
    public static void waitDeleteEC2Instance(String ec2InstID) 
    		throws StackException
    {
    	// 600000 / 20000 + 1 gives 31 rounds with a 20-second sleep after each, which is up to 620
    	// seconds before the 5100010 timeout.
    	int maxQueryApplyVmTimeout = 600000;
        int iMaxTimes = maxQueryApplyVmTimeout / 20000 + 1;
        for (int i = 0; i < iMaxTimes; i++)
        {
        	ListVmInfoResponse listVMInfoResp = new ListVmInfoResponse();
            try{
                listVMInfoResp = HybridVmOp.listVm(ec2InstID);
            }
            catch(Exception e)
            {
                LOGGER.error("waitDeleteEC2Instance: Exception e", e);
                throw new StackException(5100003,
                                         "describe vmstatus failed, describeVmStatus() exception",
                                         e);
            }
            
            // Only the first VM of the listing is checked. A null entry or the status "terminated"
            // counts as deleted.
            VmBaseInfo vmInfo = listVMInfoResp.getVms().get(0);
            if ((null == vmInfo) || "terminated".equals(vmInfo.getStatus())) 
            {
            	LOGGER.info("waitDeleteEC2Instance: vm deleted succeed. vmInstance={}", ec2InstID);
                return;
            }
            
        	try
            {
                Thread.sleep(20000L);
            }
            catch (InterruptedException e)
            {
                // An interrupted sleep restores the interrupt status and ends the wait with the
                // same timeout exception.
                LOGGER.error("waitDeleteEC2Instance: sleep error.");
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        LOGGER.error("delete vm instance({}) timeout.", ec2InstID);
        throw new StackException(5100010, "delete vm instance timeout.");
    }
    
    public static CommandRequest buildCommandInfo(CommandParam cmdParam)
        throws StackException
    {
        // Builds a CommandRequest from the VM list and resource map. It queries the first VM,
        // reads OSType and VmID from the map, and waits for a reachable IP.
        if (null == cmdParam) {
            LOGGER.error("buildCommandInfo: cmdParam is null or empty");
            throw new StackException(5100001,
                                     "cmdParam is null or empty");
        }
        
        List<String> vmIDList = cmdParam.getVmList();
        if ((null == vmIDList) || (vmIDList.isEmpty())) {
            LOGGER.error("buildCommandInfo: vmIDs is null or empty");
            throw new StackException(5100001,
                                     "vmIDs is null or empty");
        }
        
        Map<String, VmResourceBean> mapRes = cmdParam.getMapRes();
        if ((null == mapRes) || mapRes.isEmpty()) {
            LOGGER.error("buildCommandInfo: mapRes is null or empty");
            throw new StackException(5100001,
                                     "mapRes is null or empty");
        }
        String userID=cmdParam.getUserID();
        String stackID = cmdParam.getStackID();
        
        // stackID is passed as the app ID, so queryVmInfo needs both userID and stackID to be
        // non-empty.
        VmInfo vmInfo = queryVmInfo(vmIDList, userID, stackID);
        OsType osType = getOsType(VmInfoManager.getVmResourceValue(mapRes, "OSType"));
        String vmID = getVmResourceValueWithoutException(mapRes, "VmID");
        
        String vmIP = null;
        try {
            vmIP = getIpFromVminfo(vmInfo, vmIDList, userID, stackID,osType);
        } catch (StackException e) {
            // Only the IP-polling timeout is turned into 5102754 and tagged with the VM ID. Every
            // other StackException is rethrown unchanged.
            if (5102720 == e.getErrorCode()) {
                throw new StackException(5102754,
                                         new String[] {vmID},
                                         "start vm timeout");
            }
            throw e;
        }
        
        
        // The node ID comes from the first query, matching the node ID that getIpFromVminfo used
        // for its test commands.
        String vmNodeID = vmInfo.getRid();
        
        return new CommandRequest(vmID, vmNodeID, vmIP, osType);
    }
    
    /**
     * Close the ExecutorService if it is not shut down yet.
     */
    public static void shutDownExecutor(ExecutorService executor) {
    	// A null executor is ignored. shutdown lets tasks already submitted finish but does not
    	// wait for them.
    	if(executor != null && !executor.isShutdown())
    	{
    		executor.shutdown();
    	}
    }
    
    /**
     * 停止虚机
     * 
     * @param  stopVMRequest  停止虚机请求
     * @throws StackException
     */
    public static void stopVMs(StopVmRequest stopVMRequest)
        throws StackException
    {
    	// Sends the stop request and checks only that a response came back. The per-VM results
    	// inside the response are not examined.
    	int iRet = 0;	
    	IrmBatchAsynOptResponse irmResponse = null;
        try
        {	
            irmResponse = RemoteInstFactory.getVMServiceInst().stopVm(stopVMRequest);
        }
        catch (ResourceOperationException e)
        {	
        	LOGGER.error("stop vms failed", e);
        	String retCode = e.getCode();
            LOGGER.error("stop vms failed, stopVms:{} for  StopVMRequest:{}\nIrmResponse:{}", retCode, stopVMRequest,irmResponse);
            // The service code is converted with "stopVm" and 5102723, and the StackException
            // carries only the converted code and message.
            iRet = ErrorCodeConvert.convertIRMCode("stopVm", retCode, 5102723);
            throw new StackException(iRet, "stop vms failed");
            
        }
        catch (Exception e)
        {	
        	LOGGER.error("stop vms failed", e);
            LOGGER.error("stop vms failed, stopVms({}) exception.  StopVMRequest:{}\nIrmResponse:{}", stopVMRequest.getVmIds(),stopVMRequest, irmResponse);
            throw new StackException(5100003, "stop vms failed, stopVm(stopVMRequest) exception", e);
        }
        
        if (irmResponse == null)
        {
            LOGGER.error("stop vms failed. stopVm({}) return null. stackID:{}, StopVMRequest:{}", 
                         stopVMRequest.getVmIds(), stopVMRequest.getAppId(), stopVMRequest);
            throw new StackException(5100003,
                                     "stop vms failed, stopVms return null.");
        }
        return;
    }
    
    /**
     * Sends the register request as built by the caller. delete uses it with a null app ID to
     * detach a VM from its application.
     */
    private static void registerAppVmsHandler(RegisterAppVmsRequst registerReq)
        throws StackException
    {
        
        LOGGER.info("Enter registerAppVmsHandler, registerReq:{}", registerReq);
        
        try
        {
            RemoteInstFactory.getVMServiceInst().registerAppVms(registerReq);
        }
        catch (ResourceOperationException e)
        {
            
            LOGGER.error("registerCustomAppVMs: register app vms failed. registerReq={}",registerReq);
            
            LOGGER.error("registerCustomAppVMs: ResourceOperationException e", e);
            
            int iRetCode =
                ErrorCodeConvert.convertIRMCode("addApp", e.getCode(), 5100003);
            // With an empty app ID, a converted code of 5602005 is logged and ignored, so
            // detaching a VM that no longer exists does not fail the delete. Every other code is
            // thrown.
            if (StringUtils.isEmpty(registerReq.getAppId())
                && 5602005 == iRetCode)
            {
                LOGGER.warn("unRegisterCustomAppVMs, vm is not exit.");
                return;
            }
            throw new StackException(iRetCode);
        }
        LOGGER.debug("Leave registerAppVmsHandler.");
    }
    
}
