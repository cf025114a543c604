/*
 * Receives either the parsed response or the error with a readable message.
 */
package com.rallevel.yzy.net.mutual;

/**
 * 请求回调，BaseModel.subscribe 在主线程调用
 */
public interface Callback<T> {
    void onResponse(T response);

    void onErrorResponse(Throwable error, String errorMsg);
}
