/*
 * Runs, as an executor task, the installation of every software item listed for one VM, in list
 * order. It reports the outcome as a returned exception instead of throwing it. call checks the
 * executor, then batchInstallSoftware builds one RequestInfo from the VM data and passes it to
 * installSoftware for each item. installSoftware checks that the software exists, resolves its
 * provider type, uploads sub-resources, picks an install path through the software service and
 * records success in the install-status store. The first failure stops the remaining items, and
 * call marks the VM's batch as failed.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourcesResponse;
import com.misator.ame.installing.itfc.model.ProviderType;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.itfc.IResourceInnerService;
import com.misator.ame.software.itfc.ISoftwareInnerService;
import com.misator.ame.vmadapter.itfc.model.BatchInstallInfos;
import com.misator.ame.vmadapter.itfc.model.InstallStatus;
import com.misator.ame.vmadapter.itfc.model.SoftwareInfo;
import com.misator.ame.vmadapter.repository.InstallInfoDBAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * The Callable result is null on success, or the exception that ended the run, so callers read
 * ordinary failures from the Future value rather than from an ExecutionException.
 */
public class BatchInstallTaskManager implements Callable<Exception>
{
    private static final AppLogger LOGGER = AppLogger.getInstance(BatchInstallTaskManager.class);
    
    /**
     * Used here only to mark the batch failed when call catches an exception.
     */
    VmAdapterCommonService commonService = VmAdapterCommonService.getInstance();

    private ExecutorService batchInstallExecutor;
    
    private String userID;
    
    private String userRole;
    
    private BatchInstallInfos installInfo;
    
    private long parentTaskID;

    /** (\{\s*%s\s*\})|(\{\s*%s\s*=([^{])*\}) */
    private static final String BRACES_REGEX = "(\\{\\s*%s\\s*\\})|(\\{\\s*%s\\s*=([^{])*\\})";

    public BatchInstallTaskManager(ExecutorService batchInstallExecutor, BatchInstallInfos installInfo, String userID, String userRole, long parentTaskID)
    {
        this.batchInstallExecutor = batchInstallExecutor;
        this.installInfo = installInfo;
        this.userID = userID;
        this.userRole = userRole;
        this.parentTaskID = parentTaskID;
    }

    @Override
    public Exception call() throws Exception
    {
        // A shut-down executor is reported by returning, not throwing, code 5100003, and unlike
        // the failures below it does not mark the batch failed.
        if (batchInstallExecutor.isShutdown())
        {
            LOGGER.error("batchInstallExecutor.isShutdown()");
            return new StackException(5100003);
        }
        
        try
        {
            batchInstallSoftware();
            return null;
        } catch (StackException e)
        {
            LOGGER.error("batchInstallSoftware failed.", e);
            List<BatchInstallInfos> vmInfoList = new ArrayList<BatchInstallInfos>();
            vmInfoList.add(installInfo);
            
            // The VM is wrapped in a one-element list to fit the batch API. The code sent is the
            // exception's own, which batchInstallSoftware has already filtered unless the item
            // list was null.
            commonService.setBatchInstallFailed(vmInfoList, -1L, String.valueOf(e.getErrorCode()));
            return e;
        } 
        catch (Exception e)
        {
            LOGGER.error("batchInstallSoftware failed.", e);
            List<BatchInstallInfos> vmInfoList = new ArrayList<BatchInstallInfos>();
            vmInfoList.add(installInfo);
            
            // Failures that are not StackException, such as runtime errors from the services, are
            // recorded with the generic code 5100003.
            commonService.setBatchInstallFailed(vmInfoList, -1L, String.valueOf(5100003));
            return e;
        }
    }
    
    private void batchInstallSoftware() throws StackException
    {
        LOGGER.debug("batchInstallSoftware start, installInfo={}", installInfo);

        List<SoftwareInfo> vmSoftwareInfos = installInfo.getVmSoftwareInfos();
        // A null list fails with 5100003 before the try below, so that code skips
        // filterInstallErrorCode. An empty list installs nothing and counts as success.
        if (vmSoftwareInfos == null)
        {
            LOGGER.error("batchInstallSoftware error, vmSoftwareInfos is null.");
            throw new StackException(5100003);
        }
        
        try
        {
            // 转换一下格式
            RequestInfo reqInfo = new RequestInfo(installInfo.getId(),
                                                  installInfo.getOsType(),
                                                  installInfo.getRid(),
                                                  installInfo.getPrivateIP(),
                                                  null,
                                                  installInfo.getId());
            // The VM id is passed in both the first and the last constructor slot. The user ID and
            // role set here travel with every install call for this VM.
            reqInfo.setUserID(this.userID);
            reqInfo.setUserRole(this.userRole);
            
            // Items install one after another. An exception leaves later items uninstalled, while
            // earlier ones stay recorded as SUCCESS.
            for (SoftwareInfo softwareInfo : vmSoftwareInfos)
            {
                installSoftware(softwareInfo, reqInfo);
            }
        }
        catch (StackException e)
        {
            LOGGER.error("batchInstallSoftware error", e);
            // Only whitelisted codes survive. For example, a missing Provider (5100001) or ten
            // failed status updates (5100003) both surface as 5102752.
            throw new StackException(filterInstallErrorCode(e.getErrorCode()));
        }
    }
    
    private void installSoftware(SoftwareInfo softwareInfo, RequestInfo reqInfo) throws StackException
    {
        LOGGER.debug("installSoftware start, softwareInfo={}, reqInfo={}", softwareInfo, reqInfo);
        
        if (null == softwareInfo || null == reqInfo)
        {
            LOGGER.error("installSoftware error, input para is invalid.");
            throw new StackException(5100003);
        }
        
        // The software must be known to the resource service under this user and role. An empty
        // answer gives 5103001, one of the codes the filter keeps.
        IResourceInnerService resourceInnerService = InternalServiceFactory.newService(IResourceInnerService.class);
        DescribeResourcesRequest request = new DescribeResourcesRequest(userID, userRole);
        request.setResourceID(softwareInfo.getSoftwareID());
        DescribeResourcesResponse response = resourceInnerService.describeResources(request);
        if(response == null || response.getResources() == null || response.getResources().isEmpty())
        {
            LOGGER.error("installSoftware error, software is not exist.");
            throw new StackException(5103001);
        }
        Map<String, String> installParams = softwareInfo.getSoftInstallParams();
        // The value must spell a ProviderType constant exactly, since Enum.valueOf is
        // case-sensitive. Missing and unknown values both raise 5100001.
        String softwareType = installParams.get("Provider");
        if (StringHelper.isNullOrEmpty(softwareType))
        {
             LOGGER.error("Install type is null, softwareType: {}", softwareType);
            throw new StackException(5100001, "Missing software type");
        }

        ProviderType providerType = null;
        try
        {
            providerType = ProviderType.valueOf(softwareType);
        } catch (IllegalArgumentException e)
        {
            LOGGER.error("Install type invalid {}", softwareType);
            throw new StackException(5100001, "Illegal type ProviderType", e);
        }

        ISoftwareInnerService installService = InternalServiceFactory.newService(ISoftwareInnerService.class);

        // Sub-resources are uploaded to the DestinationPath parameter on the VM node before either
        // install path runs.
        installService.subResourceUpload(softwareInfo.getSubResources(), reqInfo.getNodeID(), 
                reqInfo.getNodeIP(), reqInfo.getOSType(), installParams.get("DestinationPath"), reqInfo.getVmInstanceId());

        // Null when no InstallCommands attribute is set; otherwise the command with its
        // placeholders filled.
        String installCmd = getCommand(installParams, softwareInfo.getParams());

        //为rpm和msi且没有安装命令
        if (!providerType.equals(ProviderType.unknown) && StringHelper.isNullOrEmpty(installCmd))
        {
            // A known provider with no command goes to the package installer. Every other case,
            // including provider unknown, uses installOtherSoftware, whose command is null when
            // provider is unknown and none is given.
            installService.installRpmAndMsi(reqInfo, softwareInfo.getSoftwareID(),providerType,softwareInfo.getSoftwareName());
        }
        //其他类型
        else
        {
            installService.installOtherSoftware(reqInfo, softwareInfo.getSoftwareID(),
                    softwareInfo.getSoftwareName(), installCmd, installParams);
        }
  
        // Makes up to ten immediate attempts, with no pause, to record SUCCESS, returning on the
        // first that does not throw. If all ten fail, the install has already run but the item
        // still ends with 5100003.
        for (int i=0; i<10; i++)
        {
            LOGGER.debug("batchInstallSoftware end, index={}", i);
            // 更新安装状态
            try 
            {
                InstallInfoDBAccessor.getInstance().updateInstallStatus(reqInfo.getPhysicalID(), softwareInfo.getSoftwareID(), InstallStatus.SUCCESS);
            }
            catch (Exception e)
            {
                LOGGER.info("updateInstallStatus error, Exception is ", e);
                continue;
            }
            
            LOGGER.debug("installSoftware end, softwareInfo={}, reqInfo={}", softwareInfo, reqInfo);
            return;
        }
        
        LOGGER.debug("installSoftware error, softwareInfo={}, reqInfo={}", softwareInfo, reqInfo);
        throw new StackException(5100003);
    }

  

    /**
     * get the command, if any
     * */
    private String getCommand(Map<String, String> mapAttr, Map<String, Map<String, String>> mapParams) throws StackException
    {
        LOGGER.debug("getCommand start");

        String cmd = null;
        // The same InstallCommands key selects the command template in the attributes and its
        // parameter map in mapParams. A null result from mixCommand becomes error 5100003.
        if (!StringHelper.isNullOrEmpty(mapAttr.get("InstallCommands")))
        {
            cmd = mapAttr.get("InstallCommands");

            LOGGER.debug("getCommand, cmd={}, mapParams={}", cmd, mapParams);
            cmd = mixCommand(cmd, mapParams.get("InstallCommands"));
            if (null == cmd)
            {
                LOGGER.error("cmd is null for CmdType.INSTALLCMD");
                throw new StackException(5100003);
            }
            LOGGER.debug("getCommand end, cmd={}", cmd);

            return cmd;
        }
        else
        {

            return null;
        }
    }

    /**
     * Substitutes each parameter into the command, trimming keys and values first. Example:
     * "setup.sh -p {port=80} -d { dir }" with port=" 8080 " and dir="/opt" gives "setup.sh -p 8080
     * -d /opt". Keys are regex-quoted and values replacement-quoted, so characters such as . or $
     * are taken literally.
     */
    private String mixCommand(String command, Map<String, String> params)
    {
        LOGGER.debug("mixCommand start, command={}, params={}", command, params);

        // With no parameters the command is returned unchanged, placeholders and their defaults
        // included; the same holds for any placeholder whose key has no parameter.
        if (null == params || params.isEmpty())
        {
            LOGGER.debug("mixCommand end, command={}", command);
            return command;
        }
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            // A null entry aborts the whole substitution with null, which getCommand turns into
            // error 5100003.
            if (entry == null)
            {
                LOGGER.debug("mixCommand end, entry is null, command={}", command);
                return null;
            }
            try
            {
            	String paraKey = Pattern.quote(StringUtils.trim(entry.getKey()));
                String reg = String.format(BRACES_REGEX, paraKey, paraKey);
                command = command.replaceAll(reg, Matcher.quoteReplacement(StringUtils.trim(entry.getValue())));
            }
            catch (Exception e)
            {
                LOGGER.error("String.format exception for:" + BRACES_REGEX, e);
                return null;
            }
        }

        LOGGER.debug("mixCommand end, command={}", command);
        return command;
    }
    
    /**
     * Keeps five specific install error codes and maps every other code to 5102752. For example,
     * 5103001 stays as it is, while 5100003 becomes 5102752.
     */
    private int filterInstallErrorCode(int errorCode)
    {
        if (errorCode == 5102748
            || errorCode == 5120007
            || errorCode == 5102746
            || errorCode == 5102751
            || errorCode == 5103001)
        {
            return errorCode;
        }
        else
        {
            return 5102752;
        }
    }
    

    /**
     * The accessors below read and replace the fields call works from. A setter only affects a run
     * if applied before call reads that field.
     */
    public ExecutorService getBatchInstallExecutor()
    {
        return batchInstallExecutor;
    }

    public void setBatchInstallExecutor(ExecutorService batchInstallExecutor)
    {
        this.batchInstallExecutor = batchInstallExecutor;
    }
    
    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUserRole()
    {
        return userRole;
    }

    public void setUserRole(String userRole)
    {
        this.userRole = userRole;
    }

    public BatchInstallInfos getInstallInfo()
    {
        return installInfo;
    }

    public void setInstallInfo(BatchInstallInfos installInfo)
    {
        this.installInfo = installInfo;
    }

    public long getParentTaskID()
    {
        return parentTaskID;
    }

    public void setParentTaskID(long parentTaskID)
    {
        this.parentTaskID = parentTaskID;
    }
    
}
