// Stand-in for the platform's data access security: a machine account (csm.machine_account: id,
// username, password) whose password is stored encrypted. AES128 is AES-128/CBC/PKCS5 with a
// random IV put before the cipher text, all in Base64; the key is the setting
// machine.account.aes.key (16 bytes in Base64).
package com.huawei.goku.framework.dao.security.model;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.wcc.framework.AppProperties;

/**
 * A machine account: user name and password of the VMs.
 */
public class MachineAccountPo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String KEY_SETTING = "machine.account.aes.key";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private String id;

    private String userName;

    private String password;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Replaces the clear password by its encrypted form.
     */
    public void encrypt(Algorithm algorithm)
    {
        if (password == null)
        {
            return;
        }
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(algorithm, Cipher.ENCRYPT_MODE, iv);
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            password = Base64.getEncoder().encodeToString(out);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("cannot encrypt the password", e);
        }
    }

    /**
     * Replaces the encrypted password by its clear form.
     */
    public void decrypt(Algorithm algorithm)
    {
        if (password == null)
        {
            return;
        }
        try
        {
            byte[] in = Base64.getDecoder().decode(password);
            if (in.length <= IV_LENGTH)
            {
                throw new IllegalStateException("the stored password is not encrypted");
            }
            Cipher cipher = cipher(algorithm, Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LENGTH));
            byte[] clear = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            password = new String(clear, StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            throw new IllegalStateException("cannot decrypt the password", e);
        }
    }

    private static Cipher cipher(Algorithm algorithm, int mode, byte[] iv) throws GeneralSecurityException
    {
        if (algorithm != Algorithm.AES128)
        {
            throw new GeneralSecurityException("unsupported algorithm " + algorithm);
        }
        byte[] key = Base64.getDecoder().decode(AppProperties.get(KEY_SETTING));
        if (key.length != 16)
        {
            throw new GeneralSecurityException(KEY_SETTING + " must hold 16 bytes");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
