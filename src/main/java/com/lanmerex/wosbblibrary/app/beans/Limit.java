package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;

/**
 * A home menu entry; kept inside User and passed as an extra, so Serializable.
 */
public class Limit implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * limitId is a string code parsed from JSON, so compare it with equals, never with ==.
     */
    private String limitId;//菜单编号
    private String name;
    private String icon;//图标地址
    private String url2;//网页地址

    public String getLimitId() {
        return limitId;
    }

    public void setLimitId(String limitId) {
        this.limitId = limitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}
