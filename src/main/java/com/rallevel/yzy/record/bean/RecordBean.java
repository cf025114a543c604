/*
 * A serializable record of one audio recording: its local file path, start time, duration, remote
 * address and upload date. Each field is read and written through its own getter and setter with
 * no checks, so any field may still hold null or 0 when read.
 */
package com.rallevel.yzy.record.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
    /**
     * aliyunAddress : aliyun地址
     * audioPath : 音频的本地地址
     * startTime : 录音的开始时间
     * duration : 录音音频的时长
     */

    private String aliyunAddress;
    private String audioPath;
    private long startTime;
    /**
     * Kept as a double, while the two time fields beside it are longs.
     */
    private double duration;
    private long uploadDate;

    public long getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getAliyunAddress() {
        return aliyunAddress;
    }

    public void setAliyunAddress(String aliyunAddress) {
        this.aliyunAddress = aliyunAddress;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // The fields print in a different order from their declaration, and the two strings are
        // wrapped in single quotes, so a null path prints as audioPath='null'.
        return "RecordBean{" +
            "audioPath='" + audioPath + '\'' +
            ", startTime=" + startTime +
            ", duration=" + duration +
            ", aliyunAddress='" + aliyunAddress + '\'' +
            ", uploadDate=" + uploadDate +
            '}';
    }

}
