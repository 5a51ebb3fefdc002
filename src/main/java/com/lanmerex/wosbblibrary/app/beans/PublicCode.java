package com.lanmerex.wosbblibrary.app.beans;

/**
 * A dictionary entry: the code sent to the server and its display text.
 */
public class PublicCode {
    /**
     * name is the code sent back to the server. Show description, not name, to the user.
     */
    private String name;//代码
    private String description;//显示文字

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
