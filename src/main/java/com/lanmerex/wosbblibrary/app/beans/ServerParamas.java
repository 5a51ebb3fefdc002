/*
 * Holds the address, port and login of an organisation's FTP server as strings, with getters and
 * setters; isFtpAvailable is its only logic.
 */
package com.lanmerex.wosbblibrary.app.beans;

import android.text.TextUtils;

/**
 * The resource (FTP) server of an organisation.
 */
public class ServerParamas {
    private String id;
    private String ip;
    private String ftpPort;
    private String ftpLoginName;
    private String ftpPassword;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(String ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpLoginName() {
        return ftpLoginName;
    }

    public void setFtpLoginName(String ftpLoginName) {
        this.ftpLoginName = ftpLoginName;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    /**
     * True when address, port and login name are all given.
     */
    public boolean isFtpAvailable() {
        // Only emptiness is tested, and the password is ignored, so an empty password passes while
        // an empty login name fails. The port is not parsed, so any non-empty text counts.
        // TextUtils.isEmpty treats null like an empty string.
        return !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(ftpPort) && !TextUtils.isEmpty(ftpLoginName);
    }
}
