/*
 * Records one upload batch: the local files, the remote folder, the work kind, and the outcome
 * split into succeeded files, failed files and a map from each local file to its server address.
 * LiteOrm maps each annotated field to the named column of the upload table, with the list and map
 * fields kept as whole values. The taskId is the key a stored batch is found by.
 */
package com.lanmerex.wosbblibrary.app.beans;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

import java.util.List;
import java.util.Map;

/**
 * A batch of files sent to the FTP server; stored per taskId and passed as an extra.
 */
@Table("upload")
public class Upload extends BaseModel {
    /**
     * Fixed id for Java serialization, needed because the batch is handed between components as a
     * Serializable extra.
     */
    private static final long serialVersionUID = 1L;

    @Column("task")
    private int task;
    @Column("work")
    private int work;//101 头像, 102 班级头像, 103 动态图片, 104 动态视频, 107 食谱
    @Column("createTime")
    private long createTime;
    @Column("taskId")
    private String taskId;
    @Column("datas")
    private List<String> datas;//本地文件
    @Column("remotePath")
    private String remotePath;
    /**
     * Callers set the status through setStatus; this class does not check that the value is one of
     * the listed states.
     */
    @Column("status")
    private int status;//0 新建, 1 准备, 2 部分成功, 3 失败, 4 全部成功
    @Column("sucDatas")
    private List<String> sucDatas;
    @Column("sucMap")
    private Map<String, String> sucMap;//本地文件 -> 服务器地址
    @Column("faildDatas")
    private List<String> faildDatas;

    public void setTask(int task) {
        this.task = task;
    }

    public int getWork() {
        return work;
    }

    public void setWork(int work) {
        this.work = work;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<String> getDatas() {
        return datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getSucDatas() {
        return sucDatas;
    }

    public void setSucDatas(List<String> sucDatas) {
        this.sucDatas = sucDatas;
    }

    public Map<String, String> getSucMap() {
        return sucMap;
    }

    public void setSucMap(Map<String, String> sucMap) {
        this.sucMap = sucMap;
    }

    public List<String> getFaildDatas() {
        return faildDatas;
    }

    public void setFaildDatas(List<String> faildDatas) {
        this.faildDatas = faildDatas;
    }
}
