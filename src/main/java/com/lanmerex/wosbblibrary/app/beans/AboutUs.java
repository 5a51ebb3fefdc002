package com.lanmerex.wosbblibrary.app.beans;

/**
 * Plain holder for the about-page data; both fields stay null until their setters are called.
 */
public class AboutUs{

    private String copyright;//版权信息
    private String  tel;//市场部联系电话

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
