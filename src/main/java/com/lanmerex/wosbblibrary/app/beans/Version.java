/*
 * Carries what the server reports about the newest release: version code and name, update notes,
 * modification time text and the package download address, with plain getters and setters.
 */
package com.lanmerex.wosbblibrary.app.beans;

/**
 * The latest app version published on the server.
 */
public class Version {
    /**
     * An int like the installed code from ScreenUtils.getVersionCode, so the two compare directly;
     * for example, 12 on the server against 11 installed is newer.
     */
    private int versionCode;
    private String versionName;
    private String content;//更新说明
    private String modifyTime;
    private String url;//安装包地址

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
