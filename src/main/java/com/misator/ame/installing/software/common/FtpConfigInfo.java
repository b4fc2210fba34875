/*
 * Loads FTP upload credentials once, at construction, from the machine account named "vmuser"
 * through a shared InstallInfoDaoImpl, keeping its user name and its password after
 * AESUtil.encode. Any exception during the lookup is logged rather than rethrown. A missing user
 * name or password then becomes InstallException 402007, so a constructed instance never holds a
 * null user name or password.
 */
package com.misator.ame.installing.software.common;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.common.util.AESUtil;
import com.misator.ame.installing.software.adapter.impl.PuppetUploadImpl;
import com.misator.ame.installing.software.data.impl.InstallInfoDaoImpl;
import com.huawei.goku.framework.dao.security.model.MachineAccountPo;

import org.wcc.framework.log.AppLogger;

/**
 * FTP user credentials, read from the vmuser machine account.
 * 
 */
public class FtpConfigInfo {

    private static final AppLogger LOGGER = AppLogger.getInstance(PuppetUploadImpl.class);

    private static final InstallInfoDaoImpl daoImpl = new InstallInfoDaoImpl();

    private static final String VMUSER = "vmuser";

    private String username;

    private String passwd;

    public FtpConfigInfo() throws InstallException {
        try {
            MachineAccountPo account = daoImpl.queryVMUserAccount(VMUSER);
            username = account.getUserName();
            passwd = account.getPassword();
            // After this line, passwd holds the encoded form that getPasswd returns.
            passwd = AESUtil.encode(passwd, "<AES_KEY_PLACEHOLDER>");
        }
        catch (Exception e) {
            LOGGER.error("FtpConfigInfo: Exception e", e);
        }
        // Also reached after a caught exception, so a failed lookup ends here with 402007 too.
        if (username == null || passwd == null) {
            LOGGER.error("Can not get user of ftps to upload file");
            throw new InstallException(402007);
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPasswd() {
        return passwd;
    }
}
