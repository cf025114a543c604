package com.rallevel.yzy.web.bean;

/**
 * 返回给H5的版本信息
 */
public class JSVersionBean {
    private String versionCode;
    private String versionName;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
