/*
 * A row type mapped by LiteOrm annotations to the cameraInfo table, with a camera id, a tumbPath
 * string and an int type stored under the column names shown.
 */
package com.lanmerex.wosbblibrary.app.beans;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

@Table("cameraInfo")
public class CameraInfo extends BaseModel {
    /**
     * Values meant for the type column; setType does not check against them, and a new object has
     * type 0, the same as TYPE_EZ.
     */
    public static final int TYPE_EZ = 0;
    public static final int TYPE_DFWL = 1;


    @Column("cameraId")
    private String cameraId;

    @Column("tumbPath")
    private String tumbPath;

    @Column("type")
    private int type;

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getTumbPath() {
        return tumbPath;
    }

    public void setTumbPath(String tumbPath) {
        this.tumbPath = tumbPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Nulls print as the text null, and the output is not quoted, unlike Camera's.
     */
    @Override
    public String toString() {
        return "cameraInfo{" +
                "cameraId=" + cameraId +
                ",tumbPath=" + tumbPath +
                ",type=" + type +
                "}";
    }
}
