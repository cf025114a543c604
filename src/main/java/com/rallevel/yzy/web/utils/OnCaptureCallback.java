/*
 * Single-method callback carrying a capture's success flag and the saved file path.
 */
package com.rallevel.yzy.web.utils;

/**
 * 拍照结果回调（主线程）：成功与否和照片文件路径
 */
public interface OnCaptureCallback {
    void onCapture(boolean success, String filePath);
}
