/*
 * Holds one class of the kindergarten: its id, name, logo path, organisation id and the head
 * teacher's employee id, with plain accessors and no logic.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;

/**
 * A class of the kindergarten; kept inside User, so Serializable.
 */
public class Class implements Serializable {
    /**
     * Fixed at 1 so copies serialized inside User keep deserializing while the fields change
     * compatibly; changing it makes earlier copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String classId;
    private String name;
    private String logo;//班级头像地址
    private String orgId;
    private String teacherId;//班主任的employeeId

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
