/*
 * Only holds the DownloadError enum, which tells network failures from file failures.
 */
package com.tormedex.downloadManage.download;

/**
 * 下载任务的错误类型
 */
public class Task {
    public enum DownloadError {
        NETWORK_ERROR, FILE_ERROR
    }
}
