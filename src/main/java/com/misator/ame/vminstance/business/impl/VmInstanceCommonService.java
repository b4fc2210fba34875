/*
 * Shared base for the VM instance services. Each instance holds a database accessor obtained from
 * DaoFactory, and the class offers helpers to validate a stack environment, read VM resource
 * attributes from a map, and ask the VM adapter service for VM details. queryVmRunningStatus is
 * the polling core: it repeatedly describes the listed VMs and waits 10 seconds between attempts.
 * It reports 0 once every returned VM is in the target status, a VM's error code once one is in
 * the fail status, or 1 when the attempts run out. Subclasses such as StopVmInstanceService send
 * an operation first and then call it to wait for the result.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.VmRequest;
import com.misator.ame.vmadapter.itfc.response.DescribeVmResponse;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vminstance.business.model.QueryVmRuningStatusResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * 公共service功能函数.
 * 
 */
public abstract class VmInstanceCommonService {
    /**
     * 日志函数.
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(VmInstanceCommonService.class);

    /**
     * 数据库操作实例.
     */
    public final VmInstanceDBAccessor vmDbAccess = (VmInstanceDBAccessor) DaoFactory
            .getDaoObject(VmInstanceDBAccessor.class);

    /**
     * 同步查询vm运行状态.
     * 
     * @param listVms 查询的vm列表
     * @param stackEnv stack的环境
     * @param tagetStatus 虚机的目标状态
     * @param failStatus 失败的虚机运行状态
     * @param iMaxTimes 最大查询次数
     * @param defaultError 默认的异常编码
     * @return 返回查询结果
     * @throws StackException 异常抛出
     */
    public QueryVmRuningStatusResponse queryVmRunningStatus(List<String> listVms, StackEnvironment stackEnv,
            String tagetStatus, String failStatus, int iMaxTimes, int defaultError) throws StackException {
        
        // listVms must hold at least one entry. Its first id is used only in log messages, and the
        // whole list is sent on each query.
        String vmInstance = listVms.get(0);
        DescribeVmResponse response = null;
        // vmStatus keeps the status of the last VM examined, so the timeout log shows that single
        // value rather than every VM's status.
        String vmStatus = null;
        List<VmInstanceInfo> vmInstanceInfoList = null;
        QueryVmRuningStatusResponse queryResponse = new QueryVmRuningStatusResponse();
        // Each pass counts as one attempt, including passes that got an empty list. With iMaxTimes
        // of 0 or less, no query is made and the result is 1 at once. Example: iMaxTimes 3 with a
        // VM that stays in a middle status gives three queries and about 30 seconds of waiting
        // before returning 1.
        for (int i = 0; i < iMaxTimes; i++) {

            try {
                response = InternalServiceFactory.newService(IVmAdapterInnerService.class).describeVmInfo(listVms);
            } catch (Exception e) {
                LOGGER.error("describe vmrunningstatus error", e);
                throw new StackException(5100003,
                        "describe vmrunningstatus failed, describeVmRunningStatus(describeVmStatusReq) exception", e);
            }

            // A non-zero adapter code is handled like a null response and aborts polling with
            // 5100003 instead of retrying.
            if (null == response || response.getErrorCode() != 0) {
                LOGGER.error("describe vmrunningstatus error, response is null");
                throw new StackException(5100003,
                        "describe vmrunningstatus failed, describeVmRunningStatus(describeVmStatusReq) return null");
            }

            vmInstanceInfoList = response.getVmList();
            // An empty or null VM list is not taken as success; the loop waits and queries again.
            if (StringHelper.isNullOrEmpty(vmInstanceInfoList)) {
                LOGGER.warn("describe vminstance return empty list, vms : {}", listVms);
                try {
                    Thread.sleep(10000L);

                } catch (InterruptedException e) {
                    // The interrupt is logged, the interrupt flag is restored and polling stops.
                    // Thread.sleep clears the interrupt flag when it throws.
                    LOGGER.error("Thread sleep error when waiting for vminstance");
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            } else {

                // The list is fetched fresh on each attempt, so success needs every returned VM in
                // the target status within one response. Entries already in the target status are
                // removed from the returned list, which must therefore support removal.
                Iterator<VmInstanceInfo> itr = vmInstanceInfoList.iterator();
                VmInstanceInfo info = null;
                while (itr.hasNext()) {
                    info = itr.next();
                    vmStatus = info.getVmStatus();
                    if (tagetStatus != null && tagetStatus.equals(vmStatus)) {
                        LOGGER.debug("vm instance({}) is in target status({}).", new Object[] {vmInstance, vmStatus});
                        itr.remove();
                        continue;
                    }
                    // One VM in the fail status ends the whole query at once, even if others are
                    // still pending. Its error code text is parsed with -1 as the default, and its
                    // message becomes the exception parameters.
                    if (failStatus != null && failStatus.equals(vmStatus)) {
                        LOGGER.error("vm instance({}) is in fail target status({}).",
                                new Object[] {vmInstance, vmStatus});
                        int errorCode = StringHelper.parseIntFromString(info.getErrorCode(), -1);
                        queryResponse.setResult(errorCode);
                        queryResponse.setParams(ErrorMsgHelper.parseMsgParamString(info.getErrorMsg()));

                        return queryResponse;
                    }
                }

                // An empty list after removal means all returned entries reached the target. VMs
                // absent from the response are not checked.
                if (vmInstanceInfoList.isEmpty()) {
                    LOGGER.debug("operate VMs success! List : {}", listVms);
                    queryResponse.setResult(0);
                    return queryResponse;
                }

                LOGGER.debug("vm instance({}) is in middle status({}) on times({}).",
                        new Object[] {vmInstance, vmStatus, Integer.valueOf(i)});
            }

            try {
                // 如果还没有状态发送变化，则等待10秒再重新查询
                Thread.sleep(10000L);

            } catch (InterruptedException e) {
                // An interrupt here is handled as in the empty-list wait, so an interrupted poll
                // returns 1 just like a timeout.
                LOGGER.error("Thread sleep error when waiting for vminstance");
                Thread.currentThread().interrupt();
                break;
            }
        }

        LOGGER.error("query vm instance({}) status timeout. target status({}), current status({}), "
                + "secondTarget status({})", new Object[] {vmInstance, tagetStatus, vmStatus, failStatus});
        // 1 tells the caller that the attempts ended without a final status for all VMs.
        queryResponse.setResult(1);
        return queryResponse;
    }

    /**
     * 校验stack环境变量是否正确.
     * 
     * @param stackEnv stack的环境
     * @throws StackException 异常抛出
     */
    public static void checkStackEnv(StackEnvironment stackEnv) throws StackException {
        // Only null is checked, so an empty stack id passes. The method is static and can be
        // called without a service instance.
        if (null == stackEnv) {
            throw new StackException(5100003, "stackEnv is null.");
        }

        if (null == stackEnv.getUserInfo()) {
            throw new StackException(5100003,
                    "stackEnv.getUserInfo() is null.");
        }

        if (null == stackEnv.getStackId()) {
            throw new StackException(5100003,
                    "stackEnv.getStackId() is null.");
        }
    }

    /**
     * 从map中获取指定的资源值.
     * 
     * @param mapRes 资源属性的map
     * @param key 获取资源属性值的key
     * @return 返回key相应的资源属性值
     * @throws StackException 异常抛出
     */
    public String getVmResourceValue(Map<String, VmResourceBean> mapRes, String key) throws StackException {
        // mapRes must not be null here. A missing key throws 5100003, while a present bean whose
        // value is null returns null.
        VmResourceBean vmResourceBean = mapRes.get(key);
        if (null == vmResourceBean) {
            throw new StackException(5100003,
                    "get value by key from vm failed. key=" + key);
        }

        return vmResourceBean.getValue();
    }

    /**
     * 从map中获取指定的资源值，值不存在时不抛异常.
     * 
     * @param mapRes 资源属性的map
     * @param key 获取资源属性值的key
     * @return 返回key相应的资源属性值
     */
    public String getVmResourceValueWithoutException(Map<String, VmResourceBean> mapRes, String key) {
        // Same lookup as getVmResourceValue, but a null map or a missing key only logs a warning
        // and returns null, so callers must handle null.
        if (null == mapRes) {
            LOGGER.warn("mapRes is null");
            return null;
        }

        VmResourceBean vmResourceBean = mapRes.get(key);
        if (null == vmResourceBean) {
            LOGGER.warn("get value by key from vm failed. key={}", key);
            return null;
        }

        return vmResourceBean.getValue();
    }

    /**
     * 从VMM获取虚机信息.
     * 
     * @param vmList 查询的虚机列表
     * @param stackID 查询的stackid
     * @param userID 查询的userid
     * @param userRole 查询的userrole
     * @return 返回虚机信息
     */
    public List<VmInstanceInfo> getVmInstanceInfo(List<String> vmList, String stackID, String userID, String userRole) {
        LOGGER.info("getVmInstanceInfo, stackID : {}, vmList : {}", new Object[] {stackID, vmList});
        VmRequest describeVmStatusReq = new VmRequest();
        describeVmStatusReq.setStackID(stackID);
        describeVmStatusReq.setUserID(userID);
        describeVmStatusReq.setUserRole(userRole);

        DescribeVmResponse response = null;

        // Unlike queryVmRunningStatus, this makes a single query and turns every failure
        // (exception, null response or non-zero code) into a null return. Callers therefore cannot
        // tell a failure from a null VM list in a successful response.
        try {
            response = InternalServiceFactory.newService(IVmAdapterInnerService.class).describeVmInfo(vmList);
        } catch (Exception e) {
            LOGGER.error("call IVmAdapter.describeVmInfo error", e);
            return null;
        }
        if (response == null) {
            LOGGER.error("call IVmAdapter.describeVmInfo error failed, response is null");
            return null;
        }

        if (response.getErrorCode() != 0) {
            LOGGER.error("call IVmAdapter.describeVmInfo error failed, response : {}", response);
            return null;
        }

        return response.getVmList();
    }

}
