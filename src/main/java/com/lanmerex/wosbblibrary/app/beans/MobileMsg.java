package com.lanmerex.wosbblibrary.app.beans;

/**
 * Reply envelope whose content is a string; filled by Gson through the fields.
 */
public class MobileMsg {
    /**
     * flag stays 0 when the reply has no flag key, and 0 counts as neither success nor an expired
     * account.
     */
    private int flag;//1 成功, 3/4 账号失效
    private String content;

    public int getFlag() {
        return flag;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content, as it is shown to the user in a toast.
     */
    @Override
    public String toString() {
        return content != null ? content : "";
    }
}
