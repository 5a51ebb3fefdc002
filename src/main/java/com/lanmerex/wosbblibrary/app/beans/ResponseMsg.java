package com.lanmerex.wosbblibrary.app.beans;

/**
 * Reply envelope whose content is any JSON value; filled by Gson through the fields.
 */
public class ResponseMsg {
    /**
     * Only 1 means success. 3 and 4 end the session, so other codes must avoid them.
     */
    private int flag;//1 成功, 3/4 账号失效
    /**
     * Kept as Object because the reply may hold an object, an array or a plain value here.
     */
    private Object content;

    public int getFlag() {
        return flag;
    }

    public Object getContent() {
        return content;
    }
}
