/*
 * Uploads a software package to a node through Puppet and returns the full path the package gets
 * on the node. After validation, it builds the manifest path with the tag "Upload", picks the
 * target path by OS type and lets an OS-specific strategy generate the manifest content. It then
 * runs the node certificate helper. Execution is throttled by two static gates shared by every
 * instance in the JVM: packages over 2048 MiB run one at a time under LOCK, and smaller ones need
 * one of the six slots in LOCK_LOWS. The two gates are independent, so one large and six small
 * uploads can run at once.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.software.adapter.IUploadResourceAdapter;
import com.misator.ame.installing.software.common.FtpConfigInfo;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.common.SoftwarePackageInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * PUPPET平台文件上传适配器实现。
 */
public class PuppetUploadImpl implements IUploadResourceAdapter {
    private static final AppLogger LOGGER = AppLogger.getInstance(PuppetUploadImpl.class);

    /**
     * 配置文件相关属性定义
     */
    private static final String PUPPET_FILE_PATH = "puppet_configfile_path";

    /**
     * 配置文件保存于服务器的默认路径
     */
    private static final String PUPPET_FILE_DEFAULT_PATH = "/opt/MisaTor/data/ame/installing/puppet/manifests/businesses";


    /**
     * Serializes large uploads only; small uploads never touch this lock.
     */
    private static final Object LOCK = new Object();

    /**
     * Each element is true while a small upload holds that slot. Reads and writes happen only
     * while synchronized on the array itself. The length of 6 caps the number of concurrent small
     * uploads.
     */
    private static final boolean[] LOCK_LOWS = new boolean[6];

    /* (non-Javadoc)
     * @see com.misator.ame.installing.software.adapter.IUploadResourceAdapter#uploadResource(com.misator.ame.installing.software.common.NodeInfo,
     * com.misator.ame.installing.software.common.SoftwarePackageInfo, java.lang.String)
     */
    @Override
    public String uploadResource(NodeInfo node, SoftwarePackageInfo software, String path)
            throws InstallException {
        String configFilePath;
        String puppetFilePath;
        String uploadFullPath;
        StringBuilder stringContentBuilder;
        String stringContent;
        // A fresh, empty FtpConfigInfo is handed to the strategy and is not read again in this
        // method.
        FtpConfigInfo ftpConfig = new FtpConfigInfo();

        LOGGER.info("enter uploadResource.");

        // 1、检查节点信息node中的必选字段
        LOGGER.info("Step1: check node.");
        PuppetOperation.checkNode(node);

        // 2、 检查软件包检查瑞信息software中的必选字段
        LOGGER.info("Step2: check software.");
        // The private check also requires the source file to exist, mapping a SecurityException to
        // 404008.
        checkSoftware(software);

        // 3、检查参数path的合法性，不能为空
        if (StringUtil.isNullOrEmpty(path)) {
            LOGGER.warn("path is illegal.");
            throw new InstallException(401001);
        }

        // 5. 获得puppet需要的文件路径
        configFilePath = AppProperties.get(PUPPET_FILE_PATH, PUPPET_FILE_DEFAULT_PATH);
        LOGGER.info(configFilePath);
        puppetFilePath = PuppetOperation.createConfFilePath(configFilePath, node.getNodeID(),
                software.getSoftwareID(), "Upload");

        // 6. 创建上传全路径
        if (node.getNodeOSType() == OsType.Linux) {
            // The flag is false here, while uninstall passes true to the same builders.
            uploadFullPath = PuppetOperation.createLinuxUploadFullPath(software, path, false);
        } else {
            uploadFullPath = PuppetOperation.createWindowsUploadFullPath(software, path, false);
        }

        // 8、根据不同平台类型生成puppet配置文件内容
        LOGGER.info("Step3: generate the content of puppet file.");
        stringContentBuilder =
                PuppetConfigStrategyFactory.createStrategy(node.getNodeOSType())
                        .generateUploadFileContent(node, uploadFullPath, software, ftpConfig);
        stringContent = stringContentBuilder.toString();


        // 6、执行PUPPET前置操作，验证node节点证书是否有效，无效则重新生成。
        PuppetCertHelper.exec(node);

        // If the file is missing at this point, size stays 0 and the small-upload path is taken.
        int size = 0;
        File f = new File(software.getPath());
        if (f.exists()) {
            //算出文件大小是多少M
            size = (int)(f.length() >> 20);
            LOGGER.info("file:{}, size={}", new String[]{software.getPath(), String.valueOf(size)});
        }

        if (size > 2048) {
            // Puppet runs while LOCK is held, so a second large upload blocks until this one
            // returns or throws; either way the monitor is released on exit.
            synchronized (LOCK) {
                // 9、执行puppet文件。
                LOGGER.info("Step4: execute the file of puppet. size > 2048MB");
                if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath, stringContent, node)) {
                    LOGGER.error("Software (id={}) upload failed.", software.getSoftwareID());
                    throw new InstallException(402007);
                }
            }

            return uploadFullPath;
        }

        int lockNum = -1;
        boolean isLoop = true;
        // Each pass scans for a free slot under the array lock. If none is free, it sleeps 10
        // seconds outside the lock so that finishing uploads can release their slots. There is no
        // timeout: it waits until a slot frees up or the thread is interrupted.
        while (isLoop) {
            //这个地方最多只可以有六台机器同时上传安装，多余的就暂停等待
            synchronized (LOCK_LOWS) {
                // The first free index wins, so lower slots are reused first.
                for (int i = 0; i < LOCK_LOWS.length; ++i) {
                    if (LOCK_LOWS[i]) {
                        continue;
                    }

                    lockNum = i;
                    LOCK_LOWS[i] = true;
                    LOGGER.debug("get lock num {}", i);
                    isLoop = false;
                    break;
                }
            }
            if (!isLoop) {
                break;
            }
            try {
                LOGGER.debug("can not get lock,wait 10s and retry");
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException ex) {
                LOGGER.error(" TimeUnit.SECONDS.sleep(10) failed.", ex);
                // The interrupt flag is restored so callers can still see it, and the wait ends as
                // upload failure 402007.
                Thread.currentThread().interrupt();
                throw new InstallException(402007, ex);
            }
        }

        if (lockNum < 0 || lockNum >= LOCK_LOWS.length) {
            throw new InstallException(402007);
        }

        try {
            // 9、执行puppet文件。
            LOGGER.info("Step4: execute the file of puppet. size <= 2048MB");
            if (!PuppetOperation.execPuppet(configFilePath, puppetFilePath, stringContent, node)) {
                LOGGER.error("Software (id={}) upload failed.", software.getSoftwareID());
                throw new InstallException(402007);
            }
        } finally {
            LOGGER.debug("unlock lock {}", lockNum);
            // The slot is cleared in finally under the same monitor used to claim it, so a failed
            // or throwing run still frees its slot for waiting uploads.
            synchronized (LOCK_LOWS) {
                LOCK_LOWS[lockNum] = false;
            }
        }

        return uploadFullPath;
    }

    /**
     * 校验SoftwarePackageInfo属性信息。
     *
     * @param software 待校验的SoftwarePackageInfo实例.
     *
     * @throws InstallException 如果软件包信息非法.
     */
    private static void checkSoftware(SoftwarePackageInfo software) throws InstallException {
        // 检查参数合法性
        if (null == software) {
            LOGGER.warn("Arguments is illegal.");
            throw new InstallException(400002);
        }

        // 检查软件包源路径
        if (StringUtil.isNullOrEmpty(software.getPath())) {
            LOGGER.warn("registerPath is illegal.");
            throw new InstallException(401001);
        }

        // 检查软件包ID
        if (StringUtil.isNullOrEmpty(software.getSoftwareID())) {
            LOGGER.warn("softwareID is illegal");
            throw new InstallException(401004);
        }

        // 检查文件是否存在
        try {
            // Existence is checked on the server-side source path given by getPath, and a
            // SecurityException becomes 404008.
            if (!FileOperation.isExist(software.getPath())) {
                LOGGER.warn("{} is not exists.", software.getPath());
                throw new InstallException(404007);
            }
        } catch (SecurityException se) {// java.lang.SecurityException
            LOGGER.warn("{} access failed.", software.getPath());
            throw new InstallException(404008, se);
        }

        return;
    }

}
