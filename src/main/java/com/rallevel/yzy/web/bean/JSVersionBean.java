/*
 * Write-only holder of the app version code and name, both kept as strings; it has setters but no
 * getters.
 */
package com.rallevel.yzy.web.bean;

/**
 * 返回给H5的版本信息
 */
public class JSVersionBean {
    private String versionCode;
    private String versionName;

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
