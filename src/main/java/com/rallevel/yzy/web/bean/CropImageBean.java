/*
 * Holds a type string, a needCut flag and a CutSizeVean value through plain getters and setters;
 * toString prints all three, using cutSize's own toString.
 */
package com.rallevel.yzy.web.bean;

/**
 * 名字：CropImageBean
 */
public class CropImageBean {
    private String type;
    private boolean needCut;
    /**
     * Unlike the other fields it is package-private, so classes in this package can read or set it
     * directly.
     */
    CutSizeVean cutSize;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNeedCut() {
        return needCut;
    }

    public void setNeedCut(boolean needCut) {
        this.needCut = needCut;
    }

    public CutSizeVean getCutSize() {
        return cutSize;
    }

    public void setCutSize(CutSizeVean cutSize) {
        this.cutSize = cutSize;
    }

    @Override
    public String toString() {
        return "CropImageBean{" +
                "type='" + type + '\'' +
                ", needCut=" + needCut +
                ", cutSize=" + cutSize +
                '}';
    }
}
