/*
 * Links one guardian to one student: the relation code and its display name, plus the guardian's
 * id, name, mobile and head image, and the student's id. All are plain strings with getters and
 * setters; nothing here checks or converts them, so a null from the reply stays null.
 */
package com.lanmerex.wosbblibrary.app.beans;

/**
 * One guardian of a student.
 */
public class ConnectType {
    private String connectType;//1 主监护人
    private String connectTypeName;//关系名称
    /**
     * Held exactly as received; nothing in this class turns it into a full address.
     */
    private String guardianHeadImg;
    private String guardianId;
    private String guardianMobile;
    private String guardianName;
    private String studentId;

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

    public String getGuardianHeadImg() {
        return guardianHeadImg;
    }

    public void setGuardianHeadImg(String guardianHeadImg) {
        this.guardianHeadImg = guardianHeadImg;
    }

    public String getGuardianId() {
        return guardianId;
    }

    public void setGuardianId(String guardianId) {
        this.guardianId = guardianId;
    }

    public String getGuardianMobile() {
        return guardianMobile;
    }

    public void setGuardianMobile(String guardianMobile) {
        this.guardianMobile = guardianMobile;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
