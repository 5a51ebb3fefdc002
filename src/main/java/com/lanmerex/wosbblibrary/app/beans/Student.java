/*
 * Describes one child linked to a guardian: ids of the child, the person and the organisation, the
 * head picture address, and the relation type with its display name. All values are strings. The
 * class is Serializable, so a User holding a list of them can be stored or put into an intent.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;

/**
 * A child of a guardian account; kept inside User and passed as an extra, so Serializable.
 */
public class Student implements Serializable {
    /**
     * A fixed id keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String studentId;
    private String personId;
    private String orgId;
    private String headImg;//头像地址
    private String connectType;//1 主监护人
    private String connectTypeName;//关系名称

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getConnectTypeName() {
        return connectTypeName;
    }

    public void setConnectTypeName(String connectTypeName) {
        this.connectTypeName = connectTypeName;
    }
}
