/*
 * Gson fills these public fields from the response envelope. toString prints all three, using
 * data's own toString.
 */
package com.rallevel.yzy.net.mutual;

/**
 * 接口返回的统一结构：code（"0001" 成功）、message、data
 */
public class DataBean<T> {
    public String code;
    public String message;
    public T data;

    @Override
    public String toString() {
        return "DataBean{code='" + code + "', message='" + message + "', data=" + data + '}';
    }
}
