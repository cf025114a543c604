/*
 * Read-only title and address for opening another web page, with no setters.
 */
package com.rallevel.yzy.web.bean;

/**
 * 打开其他网页的参数：标题和地址
 */
public class OtherWebBean {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
