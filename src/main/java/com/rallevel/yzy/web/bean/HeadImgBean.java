/*
 * Models the avatar upload response, where the new image address sits at data.iconUrl; either
 * level is null when absent.
 */
package com.rallevel.yzy.web.bean;

/**
 * 头像上传的返回：data.iconUrl
 */
public class HeadImgBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String iconUrl;

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
