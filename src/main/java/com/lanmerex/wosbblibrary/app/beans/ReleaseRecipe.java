/*
 * Holds one recipe post from creation until release: creator, role type, organisation, title,
 * text, attached Resource entries and status. LiteOrm stores it in the table releaseRecipe under
 * the @Column names, with the row key from BaseModel; isDatasRight is the one check it makes.
 */
package com.lanmerex.wosbblibrary.app.beans;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

import java.util.List;

/**
 * A recipe post waiting for its upload and release; stored per taskId and passed as an extra.
 */
@Table("releaseRecipe")
public class ReleaseRecipe extends BaseModel {
    /**
     * Its own version id, since the recipe is serialized when passed as an extra; changing it
     * breaks earlier copies.
     */
    private static final long serialVersionUID = 1L;

    @Column("taskId")
    private String taskId;
    @Column("orgId")
    private String orgId;
    @Column("title")
    private String title;
    @Column("content")
    private String content;
    /**
     * Spelled createUserId here but createrUserId in ReleaseCircle; code handling both must use
     * each class's own name.
     */
    @Column("createUserId")
    private String createUserId;
    @Column("roleType")
    private int roleType;//用户类型
    @Column("createTime")
    private long createTime;
    @Column("status")
    private int status;//0 未发布, 1 上传中
    @Column("resource")
    private List<Resource> resource;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Resource> getResource() {
        return resource;
    }

    public void setResource(List<Resource> resource) {
        this.resource = resource;
    }

    /**
     * True when the recipe has its taskId, orgId and creator.
     */
    public boolean isDatasRight() {
        // Null and empty strings both fail: taskId "t1", orgId null and creator "u1" give false.
        // title, content and resource are not checked.
        return !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(createUserId);
    }
}
