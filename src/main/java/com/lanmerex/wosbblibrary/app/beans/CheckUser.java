package com.lanmerex.wosbblibrary.app.beans;

/**
 * The account found by an account check.
 */
public class CheckUser {
    private String name;
    /**
     * sex is a string, so compare it with "1", not with the number.
     */
    private String sex;//1 男, 其他 女

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
