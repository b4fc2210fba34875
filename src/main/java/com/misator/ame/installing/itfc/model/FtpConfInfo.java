/*
 * Serializable holder of userName and userWord. Only the two-argument constructor sets them; the
 * no-argument one leaves both null.
 */
package com.misator.ame.installing.itfc.model;

import java.io.Serializable;

/**
 * The account of the software FTP server.
 */
public class FtpConfInfo implements Serializable {

    private static final long serialVersionUID = 5914718260344419203L;

    private String userName;

    private String userWord;

    public FtpConfInfo() {
    }

    public FtpConfInfo(String userName, String userWord) {
        this.userName = userName;
        this.userWord = userWord;
    }
}
