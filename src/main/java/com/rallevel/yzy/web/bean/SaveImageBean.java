/*
 * Read-only pair holding an image data URL and a background colour, both as strings.
 */
package com.rallevel.yzy.web.bean;

/**
 * 保存网页图片的参数：图片的 dataUrl 和背景色
 */
public class SaveImageBean {
    private String dataUrl;
    private String bgColor;

    public String getDataUrl() {
        return dataUrl;
    }

    public String getBgColor() {
        return bgColor;
    }
}
