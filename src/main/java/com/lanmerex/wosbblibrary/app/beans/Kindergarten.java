/*
 * Holds one kindergarten's id and logo for a principal account; the id field and its accessors
 * keep the kinderagarten spelling, which callers must use as is.
 */
package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;

/**
 * A kindergarten of a principal account; kept inside User, so Serializable.
 */
public class Kindergarten implements Serializable {
    private static final long serialVersionUID = 1L;

    private String kinderagartenId;//名称沿用服务端拼写
    private String logo;

    public String getKinderagartenId() {
        return kinderagartenId;
    }

    public void setKinderagartenId(String kinderagartenId) {
        this.kinderagartenId = kinderagartenId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
