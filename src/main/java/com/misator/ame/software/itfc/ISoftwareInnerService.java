package com.misator.ame.software.itfc;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.software.service.ISoftwareService;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.model.ProviderType;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.business.model.RunExecData;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 软件包 内部处理接口
 * <p>
 * ISoftwareInnerService是在ISoftwareService的基础上增加内部处理接口
 * </p>
 *
 */
public interface ISoftwareInnerService extends ISoftwareService {
    /**
     * 软件包基础校验函数
     *
     * @param softwareinfo 包信息
     * @param requestInfo  请求信息
     * @param env          环境对象
     * @param spaceList    空间大小
     * @throws StackException StackException
     */
    void checkResource(JSONArray softwareinfo, RequestInfo requestInfo,
                       StackEnvironment env, List<Double> spaceList) throws StackException;

    /**
     * 创建软件包方法
     * 1.请求中无software
     * 2.请求中有软件包 （内部环境有同名软件包）
     * 3.请求中有软件包 （内部环境无同名软件包）
     *
     * @param softwareinfo softwareinfo
     * @param requestInfo  requestInfo
     * @throws StackException StackException
     */
    void create(JSONArray softwareinfo, RequestInfo requestInfo) throws StackException;

    /**
     * start软件包方法
     *
     * @param requestInfo requestInfo
     * @param vmResources vmResources
     * @throws StackException StackException
     */
    void start(RequestInfo requestInfo, Map<String, VmResourceBean> vmResources) throws StackException;

    /**
     * stop软件包方法
     *
     * @param requestInfo requestInfo
     * @param vmResources vmResources
     * @throws StackException StackException
     */
    void stop(RequestInfo requestInfo, Map<String, VmResourceBean> vmResources) throws StackException;

    /**
     * 根据软件包id在软件包中找到对应软件包信息并删除软件（反安装软件包）
     *
     * @param requestInfo requestInfo
     * @param vmResources vmResources
     * @throws StackException StackException
     */
    void delete(RequestInfo requestInfo, Map<String, VmResourceBean> vmResources) throws StackException;

    /**
     * run命令调用线程
     *
     * @param runExecData runExecData
     * @param runExecRes  runExecRes
     * @param key         key
     * @param execTimeout 超时时间
     * @throws StackException StackException
     */
    void runCommandThread(RunExecData runExecData, RunexecResponse runExecRes, String key, int execTimeout)
            throws StackException;

    /**
     * 读取启动Agent脚本的超时时间
     *
     * @return 超时时间
     */
    int getRunCmdTimeout();

    /**
     * 判断本次软件包中是否存在命令需要执行
     *
     * @param cmd         cmd
     * @param vmResources vmResources
     * @return boolean
     */
    boolean isExsitSoftwareCommand(String cmd, Map<String, VmResourceBean> vmResources);

    /**
     * 处理安装rpm及msi包
     *
     * @param requestInfo requestInfo
     * @param softwareID  softwareID
     * @param eProvider   eProvider
     * @param path        path
     * @throws StackException StackException
     */
    void installRpmAndMsi(RequestInfo requestInfo, String softwareID,
                          ProviderType eProvider, String path) throws StackException;

    /**
     * 安装制动软件包
     *
     * @param requestInfo    requestInfo
     * @param provider provider
     * @param softwareID     softwareID
     * @param destinationPath     destinationPath
     * @param softInstallParams softInstallParams
     * @throws StackException StackException
     */
    void installOtherSoftware(RequestInfo requestInfo, String provider,
                              String softwareID, String destinationPath, Map<String, String> softInstallParams) throws StackException;

    /**
     * 上传软件包
     *
     * @param subResources subResources
     * @param nodeID       nodeID
     * @param nodeIP       nodeIP
     * @param osType       osType
     * @param desPath      desPath
     * @throws StackException StackException
     */
    void subResourceUpload(Map<String, List<Resource>> subResources, String nodeID, String nodeIP, OsType osType,
                           String desPath, String vmInstanceId) throws StackException;



}
