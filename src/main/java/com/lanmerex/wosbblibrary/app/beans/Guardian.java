/*
 * Holds the guardian record of a parent account: guardian id, person id and head image path, with
 * plain accessors.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;

/**
 * The guardian record of a parent account; kept inside User, so Serializable.
 */
public class Guardian implements Serializable {
    /**
     * Fixed at 1; changing it stops earlier serialized copies from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private String guardianId;
    private String personId;
    private String headImg;//头像地址

    public String getGuardianId() {
        return guardianId;
    }

    public void setGuardianId(String guardianId) {
        this.guardianId = guardianId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
