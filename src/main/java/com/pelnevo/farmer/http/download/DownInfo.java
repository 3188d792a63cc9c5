/*
 * Holds the two byte counts of one download's progress, the total length and the bytes read so
 * far, as mutable longs that start at 0.
 */
package com.pelnevo.farmer.http.download;

/**
 * description：下载进度信息：文件总长度和已读长度
 */
public class DownInfo {
    /** 文件总长度，0 表示还不知道 */
    private long countLength;
    /** 已下载长度 */
    private long readLength;

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }
}
