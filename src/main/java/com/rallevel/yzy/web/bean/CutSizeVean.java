/*
 * Holds a crop aspect ratio as string width x and height y, read through getters; toString prints
 * both quoted.
 */
package com.rallevel.yzy.web.bean;

/**
 * 裁剪比例：宽 x、高 y
 */
public class CutSizeVean {
    private String x;
    private String y;

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    @Override
    public String toString() {
        return "CutSizeVean{" +
                "x='" + x + '\'' +
                ", y='" + y + '\'' +
                '}';
    }
}
