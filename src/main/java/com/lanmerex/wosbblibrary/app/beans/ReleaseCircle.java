/*
 * Holds one class-circle post from creation until release: who posted it (creator, role type,
 * organisation, class, student), its text, its pictures or video as Resource entries, its type and
 * its status. LiteOrm stores it in the table releaseCircle under the @Column names, with the row
 * key from BaseModel. isDatasRight is the one check the class makes on its contents.
 */
package com.lanmerex.wosbblibrary.app.beans;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

import java.util.List;

/**
 * A class-circle post waiting for its upload and release; stored per taskId and passed as an extra.
 */
@Table("releaseCircle")
public class ReleaseCircle extends BaseModel {
    /**
     * Its own version id, since the post is serialized when passed as an extra; changing it breaks
     * copies serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    @Column("taskId")
    private String taskId;
    @Column("orgId")
    private String orgId;
    @Column("classId")
    private String classId;
    @Column("stuId")
    private String stuId;
    @Column("content")
    private String content;
    @Column("createrUserId")
    private String createrUserId;
    @Column("roleType")
    private int roleType;//用户类型
    @Column("createTime")
    private long createTime;
    @Column("circleType")
    private int circleType;//0 图片, 1 视频
    @Column("status")
    private int status;//0 未发布, 1 上传中
    /**
     * The attached pictures or video, each a Serializable Resource; null until setResource is
     * called.
     */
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

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getStuId() {
        return stuId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreaterUserId() {
        return createrUserId;
    }

    public void setCreaterUserId(String createrUserId) {
        this.createrUserId = createrUserId;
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

    public int getCircleType() {
        return circleType;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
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
     * True when the post has its taskId, orgId and creator.
     */
    public boolean isDatasRight() {
        // TextUtils.isEmpty treats null and an empty string alike: taskId "t1", orgId "" and
        // creator "u1" give false. classId, stuId, content and resource are not checked, so a post
        // with no text and no pictures still passes.
        return !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(createrUserId);
    }
}
