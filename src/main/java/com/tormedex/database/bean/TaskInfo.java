/*
 * Download task naming an id, a source url and a target path, all set by the constructor.
 */
package com.tormedex.database.bean;

/**
 * 下载任务
 */
public class TaskInfo {
    public String taskId;
    public String url;
    public String path;

    public TaskInfo(String taskId, String url, String path) {
        this.taskId = taskId;
        this.url = url;
        this.path = path;
    }
}
