/*
 * Maps one kindergarten background picture to the LiteOrm table backGroundImg: the row key comes
 * from BaseModel, and pictureType and picture are stored under the column names given in @Column.
 */
package com.lanmerex.wosbblibrary.app.beans;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * A background picture of the kindergarten, stored per picture type.
 */
@Table("backGroundImg")
public class BackGroundImg extends BaseModel {
    /**
     * Kept as a string, so lookups must compare the string form of the type.
     */
    @Column("pictureType")
    private String pictureType;//7, 8, 9
    @Column("picture")
    private String picture;//图片地址

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
