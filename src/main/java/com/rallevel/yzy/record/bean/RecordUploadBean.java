/*
 * A serializable wrapper around a list of upload entries, each with a remote address, local audio
 * path, upload date and duration. Both the wrapper and its entries are plain holders whose setters
 * store values as given, with no copying or checks.
 */
package com.rallevel.yzy.record.bean;

import java.io.Serializable;
import java.util.List;

public class RecordUploadBean implements Serializable {

    /**
     * Null until setData is called; getData hands back the same list instance that was stored.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Carries four of RecordBean's fields, with the same types, but has no start time.
     */
    public static class DataBean {

        private String aliyunAddress;
        private String audioPath;
        private long uploadDate;
        private double duration;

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

        public long getUploadDate() {
            return uploadDate;
        }

        public void setUploadDate(long uploadDate) {
            this.uploadDate = uploadDate;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }
    }
}
