/*
 * Immutable carrier of one avatar upload outcome: a success flag and the raw JSON response string,
 * both fixed at construction.
 */
package com.rallevel.yzy.web.bean;

/**
 * 头像上传结果事件：是否成功和返回的 JSON
 */
public class HeadImgResultEvent {
    private final boolean success;
    private final String result;

    public HeadImgResultEvent(boolean success, String result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }
}
