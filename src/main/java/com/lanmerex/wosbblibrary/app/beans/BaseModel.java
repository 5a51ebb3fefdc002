package com.lanmerex.wosbblibrary.app.beans;

import com.alibaba.fastjson.annotation.JSONField;
import com.litesuits.orm.db.annotation.Column;

import java.io.Serializable;

/**
 * Base of the beans stored by LiteOrm: holds the auto-increment primary key, 0 until the first save.
 */
public abstract class BaseModel implements Serializable {
    /**
     * Fixed at 1, so serialized beans stay readable. Changing it makes objects serialized with the
     * old value fail to load.
     */
    private static final long serialVersionUID = 1L;

    @Column("id")
    private long id;

    public long getId() {
        return id;
    }

    /**
     * Not filled from JSON, so an "id" key sent by the server cannot overwrite the local key.
     */
    @JSONField(deserialize = false)
    public void setId(long id) {
        this.id = id;
    }
}
