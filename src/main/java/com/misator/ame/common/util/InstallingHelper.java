/*
 * Resolves, for a guest VM instance id, the management IP of the PVM in that VM's VPC, turning
 * each lookup failure into an InstallException carrying a numeric code. getPVMIp chains the steps:
 * getVPCByVMInstanceId describes the VM through VMService and hands the first nic's nonzero
 * network id to getVpcIDByNetworkId, which asks the org network service for that network's VPC id.
 * getPVMMgrIp then queries the PVM in that VPC, requires it to be running, and returns the IP of
 * its first nic. Each remote service is looked up through ServiceProxyFactory on every call, so no
 * state is kept between calls. Known resource error codes map to specific install codes, and
 * everything else becomes 400000.
 */
package com.misator.ame.common.util;

import com.misator.ame.common.exception.InstallException;
import com.misator.extern.irm.rpool.orgnetwork.model.OrgNetwork;
import com.misator.extern.irm.rpool.orgnetwork.service.NetworkServiceOrgNetwork;
import com.misator.extern.irm.rpool.pvm.model.request.QueryPVMInVPCReq;
import com.misator.extern.irm.rpool.pvm.model.response.QueryPVMInVPCResp;
import com.misator.extern.irm.rpool.pvm.service.NetworkServicePVM;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmInfoRequest;
import com.misator.extern.irm.rpool.vm.service.VMService;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.driver.virtualres.business.vm.model.response.DescribeVmInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * <p>
 * InstallingHelper
 * </p>
 *
 */
public class InstallingHelper {

    private static final AppLogger LOGGER = AppLogger.getInstance(InstallingHelper.class);

    /**
     * Invalid input parameter error code.
     */
    private final static String IRM_COMMON_INVALID_INPUT_PARAMETER = "1000010";

    /**
     * Resource object not exist error code.
     */
    private static final String IRM_COMMON_VRM_OBJECT_NOT_EXIST = "1001008";

    /**
     * <p>
     * get vpcid by vminstanceid
     * </p>
     *
     * @param vmInstanceId vmInstanceId
     * @return vpc id
     * @throws InstallException install exception
     */
    public static long getVPCByVMInstanceId(String vmInstanceId) throws InstallException {
        LOGGER.debug("getVPCByVMInstanceId: vmInstanceId={}", vmInstanceId);
        // A null or empty id is rejected before any remote call, so no service lookup or request
        // is made for it.
        if (StringUtils.isEmpty(vmInstanceId)) {
            LOGGER.error("getVPCByVMInstanceId: vmInstanceId null or empty");
            throw new InstallException(400000);
        }

        // get VM service
        VMService vmService = (VMService) ServiceProxyFactory.lookup(VMService.class);
        // The proxy lookup can yield null, and that case is reported as the generic code 400000
        // rather than left to fail later with a NullPointerException.
        if (null == vmService) {
            LOGGER.error("getVPCByVMInstanceId: vmService null");
            throw new InstallException(400000);
        }

        // build the vm id list
        List<String> vmIdList = new ArrayList<String>(1);
        // Exactly one id is requested, so the size check in the catch below always holds and only
        // the error code decides the mapping.
        vmIdList.add(vmInstanceId);
        DescribeVmInfoRequest vmDescReq = new DescribeVmInfoRequest();
        vmDescReq.setVmIds(vmIdList);

        // describe vm
        DescribeVmInfoResponse vmDescResp = null;
        try {
            // Invalid input or object-not-exist codes mean the guest VM is absent and become
            // 401026, any other resource error becomes 401027, and any other exception becomes
            // 400000.
            vmDescResp = vmService.describeVmInfo(vmDescReq);
        } catch (ResourceOperationException e) {
            // resource query failed.
            if ((1 == vmIdList.size())
                    && (e.getCode().equals(IRM_COMMON_INVALID_INPUT_PARAMETER)
                    || e.getCode().equals(IRM_COMMON_VRM_OBJECT_NOT_EXIST))) {
                LOGGER.error("getVPCByVMInstanceId: guest vm not found");
                throw new InstallException(401026);
            } else {
                LOGGER.error("getVPCByVMInstanceId: guest vm query error,e is ", e);
                throw new InstallException(401027);
            }
        } catch (Exception e) {
            LOGGER.error("getVPCByVMInstanceId: unknown error");
            LOGGER.error("getVPCByVMInstanceId: Exception e", e);
            throw new InstallException(400000);
        }

        // A missing response or an empty VM map is treated as a system error (400000), not as "VM
        // not found".
        if ((null == vmDescResp)
                || (null == vmDescResp.getVmInfos())
                || (vmDescResp.getVmInfos().isEmpty())) {
            LOGGER.error("getVPCByVMInstanceId: vmDescResp null or vmInfos null or empty");
            throw new InstallException(400000);
        }
        // get vpc id from the vm infos
        long vpcId = 0;
        Map<String, VmInfo> vmInfos = vmDescResp.getVmInfos();
        // Every returned entry must have a VM, a config and at least one nic, or the call fails
        // with 400000. If several entries have a usable nic, the VPC id from the last of them is
        // kept.
        for (Map.Entry<String, VmInfo> entry : vmInfos.entrySet()) {
            VmInfo vm = entry.getValue();
            if (null == vm) {
                LOGGER.error("getVPCByVMInstanceId: vmInfo null");
                throw new InstallException(400000);
            }
            VmConfig vmConfig = vm.getVmConfig();
            if (null == vmConfig) {
                LOGGER.error("getVPCByVMInstanceId: vmConfig null");
                throw new InstallException(400000);
            }
            List<Nic> nics = vmConfig.getNics();
            if ((null == nics) || (nics.isEmpty())) {
                LOGGER.error("getVPCByVMInstanceId: nics null or empty");
                throw new InstallException(400000);
            }
            for (Nic nic : nics) {
                // The numeric network id is turned into a string here and parsed back in
                // getVpcIDByNetworkId. A nic whose network id is 0 has no network and is skipped.
                String networkId = Long.toString(nic.getNetworkIdUsedByNic());
                if (StringUtils.isEmpty(networkId) || 0 == nic.getNetworkIdUsedByNic()) {
                    // just a warning, try the next nic
                    LOGGER.warn("getVPCByVMInstanceId: networkId of nic null or empty, just continue");
                } else {
                    // Only the first nic with a usable network id is resolved, so a VM on networks
                    // 0, 7 and 9 yields the VPC of network 7 and never queries network 9.
                    vpcId = getVpcIDByNetworkId(networkId);
                    break;
                }
            }
        }
        // When every nic reports network id 0, vpcId stays 0 and 0 is returned instead of an
        // exception, so getPVMIp passes 0 on to getPVMMgrIp.
        return vpcId;
    }

    /**
     * <p>
     * description : get pvm mgr's ip
     * </p>
     *
     * @param vpcid vpcid
     * @return pvm mgr's ip
     * @throws InstallException install exception
     */
    public static String getPVMMgrIp(long vpcid) throws InstallException {
        LOGGER.debug("getPVMMgrIp: vpcId={}", vpcid);
        NetworkServicePVM pvmService = (NetworkServicePVM) ServiceProxyFactory.lookup(NetworkServicePVM.class);
        if (null == pvmService) {
            LOGGER.error("getPVMMgrIp: pvmService null");
            throw new InstallException(400000);
        }
        // The request is built from the VPC id alone; the PVM returned for that VPC is the one
        // whose IP is resolved.
        QueryPVMInVPCReq descPVMReq = new QueryPVMInVPCReq(vpcid);
        try {
            QueryPVMInVPCResp descPVMResp = pvmService.queryPVMInVPC(descPVMReq);
            if (descPVMResp == null) {
                LOGGER.error("getPVMMgrIp: descPVMResp null");
                throw new InstallException(400000);
            }
            VmInfo pvmInfo = descPVMResp.getVmInfo();
            if (pvmInfo == null) {
                LOGGER.error("getPVMMgrIp: pvmInfo null");
                throw new InstallException(400000);
            }
            // The running check comes before the config and nic checks, so a stopped PVM reports
            // 401031 even when its config is also missing.
            if (pvmInfo.getStatus() != VmStatus.running) {
                LOGGER.error("getPVMMgrIp: pvm not running");
                throw new InstallException(401031);
            }
            VmConfig pvmConfig = pvmInfo.getVmConfig();
            if (pvmConfig == null) {
                LOGGER.error("getPVMMgrIp: pvmConfig null");
                throw new InstallException(400000);
            }
            List<Nic> pvmNics = pvmConfig.getNics();
            if (pvmNics == null || pvmNics.isEmpty()) {
                LOGGER.error("getPVMMgrIp: pvmNics null or empty");
                throw new InstallException(400000);
            }
            // the first nic is the management nic
            Nic mgrNic = pvmNics.get(0);

            // The IP is taken only from the first nic; an empty IP on it fails the call, even if
            // later nics carry addresses.
            String mgrIp = mgrNic.getIp();
            if (StringUtils.isEmpty(mgrIp)) {
                LOGGER.error("getPVMMgrIp: mgrIp null or empty");
                throw new InstallException(400000);
            } else {
                LOGGER.debug("getPVMMgrIp: mgrIp returned={}", mgrIp);
                return mgrIp;
            }

        } catch (ResourceOperationException e) {
            // Codes 1200001 and 1002006 map to 401030, 1181002 maps to 401029, and any other
            // resource error code maps to 400000.
            LOGGER.error("getPVMMgrIp: ResourceOperationException e", e);
            // pvm not exist
            if (e.getCode().equals("1200001")
                    || e.getCode().equals("1002006")) {
                LOGGER.error("getPVMMgrIp: pvm not exist");
                throw new InstallException(401030);
            }
            // vpc not exist
            else if (e.getCode().equals("1181002")) {
                LOGGER.error("getPVMMgrIp: vpc not exist");
                throw new InstallException(401029);
            } else {
                LOGGER.error("getPVMMgrIp: system error");
                throw new InstallException(400000);
            }
        } catch (InstallException e) {
            // InstallExceptions thrown inside the try are caught here first and rethrown
            // unchanged; without this clause the generic Exception handler below would replace
            // codes such as 401031 with 400000.
            LOGGER.error("getPVMMgrIp: InstallException e", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("getPVMMgrIp: Exception e", e);
            throw new InstallException(400000);
        }
    }

    /**
     * <p>
     * description : get vpc id by sa's network id
     * </p>
     *
     * @param networkId networkId
     * @return vpc id
     * @throws InstallException install exception
     */
    private static long getVpcIDByNetworkId(String networkId) throws InstallException {
        // The id arrives as the string made from a nonzero long in getVPCByVMInstanceId, so it is
        // normally non-empty and parses back.
        if (StringUtils.isEmpty(networkId)) {
            LOGGER.error("getVpcIDByNetworkId: networkId null or empty");
            throw new InstallException(400000);
        }
        NetworkServiceOrgNetwork networkService = (NetworkServiceOrgNetwork) ServiceProxyFactory
                .lookup(NetworkServiceOrgNetwork.class);
        if (null == networkService) {
            LOGGER.error("getVpcIDByNetworkId: networkService null");
            throw new InstallException(400000);
        }
        long retur = 0L;
        try {
            // The string is parsed back to a long; a value that does not parse becomes 400000.
            long networkIdLong = Long.parseLong(networkId);
            OrgNetwork networkInfo = networkService.getOrgNetworkByID(networkIdLong);
            retur = networkInfo.getVpcId();
        } catch (NumberFormatException e) {
            LOGGER.error("getVpcIDByNetworkId: networkId={}", networkId);
            LOGGER.error("getVpcIDByNetworkId: NumberFormatException e", e);
            throw new InstallException(400000);
        } catch (ResourceOperationException e) {
            LOGGER.error("getVpcIDByNetworkId: networkId={}", networkId);
            // Any resource error from the network lookup becomes 401028, whatever its own code.
            LOGGER.error("getVpcIDByNetworkId: ResourceOperationException e", e);
            // network return not exist
            throw new InstallException(401028);
        }
        LOGGER.debug("getVpcIDByNetworkId: retur={}", retur);
        return retur;
    }

    /**
     * <p>
     * description : get pvm's ip
     * </p>
     *
     * @param vmInstanceId vmInstanceId
     * @return pvm's ip
     * @throws InstallException install exception
     */
    public static String getPVMIp(String vmInstanceId) throws InstallException {
        // InstallExceptions from both steps propagate unchanged: a VM whose nic is on network 7 in
        // VPC 3 leads to getPVMMgrIp(3), and a missing guest VM surfaces as 401026 without the PVM
        // query being made.
        LOGGER.debug("getPVMDriver: vmInstanceId={}", vmInstanceId);
        // get vpcid
        long vpcId = getVPCByVMInstanceId(vmInstanceId);
        // get ip of pvm manager
        String pvmIp = getPVMMgrIp(vpcId);
        return pvmIp;
    }
}
