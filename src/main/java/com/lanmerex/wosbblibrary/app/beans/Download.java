/*
 * Records one file fetched by the system DownloadManager in the LiteOrm table download, with the
 * row key from BaseModel and each field under its @Column name, so a download can be found again
 * by its taskId and have its status and local path updated. Only taskId, status, work and path
 * have getters; filename, url, localDir and relateUrl have setters only.
 */
package com.lanmerex.wosbblibrary.app.beans;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * A file fetched by the system DownloadManager, stored per download id.
 */
@Table("download")
public class Download extends BaseModel {
    @Column("taskId")
    private long taskId;//DownloadManager 的下载id
    @Column("status")
    private int status;//DownloadManager.STATUS_*
    @Column("work")
    private int work;//105 视频, 106 安装包
    @Column("filename")
    private String filename;
    @Column("url")
    private String url;
    @Column("localDir")
    private String localDir;
    @Column("path")
    private String path;//本地文件
    @Column("relateUrl")
    private String relateUrl;//去掉协议和主机的地址

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWork() {
        return work;
    }

    public void setWork(int work) {
        this.work = work;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRelateUrl(String relateUrl) {
        this.relateUrl = relateUrl;
    }
}
