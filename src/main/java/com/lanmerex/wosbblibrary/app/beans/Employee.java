/*
 * Holds the staff record of a teacher or principal: ids for the employee and for the person, name,
 * mobile, head image path and organisation, with plain accessors and no logic.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;

/**
 * The staff record of a teacher or principal; kept inside User, so Serializable.
 */
public class Employee implements Serializable {
    /**
     * Keep at 1 so copies serialized inside User keep deserializing; changing it breaks them with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String employeeId;
    private String personId;
    private String name;
    private String mobile;
    private String headImg;//头像地址
    private String orgId;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
