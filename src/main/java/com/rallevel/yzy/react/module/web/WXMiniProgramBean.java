/*
 * Read-only holder for a mini program's userName and path. Both fields stay null unless something
 * outside this class fills them.
 */
package com.rallevel.yzy.react.module.web;

/**
 * 微信小程序参数: userName (原始id) 与 path
 */
public class WXMiniProgramBean {

    private String userName;
    private String path;

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }
}
