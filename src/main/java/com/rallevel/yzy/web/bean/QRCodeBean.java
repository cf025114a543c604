package com.rallevel.yzy.web.bean;

/**
 * 扫码参数：type 为 "barcode" 时扫条形码
 */
public class QRCodeBean {
    private String type;

    public String getType() {
        return type;
    }
}
