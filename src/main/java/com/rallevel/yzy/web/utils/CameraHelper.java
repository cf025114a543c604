/*
 * Wraps the legacy Camera API as a process-wide singleton holding one open camera. openCamera
 * releases any previous camera, records the sensor orientation, opens camera 0 and attaches the
 * preview surface; startPreview has to run before tackPicture, because a picture is taken from a
 * running preview. tackPicture decodes, rotates and saves the JPEG on a new background thread,
 * then posts the result to the main thread through the callback. The stored orientation drives
 * both the preview rotation and the saved-photo rotation.
 */
package com.rallevel.yzy.web.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 后置摄像头：竖屏预览，拍照后把摆正的 JPEG 存到图片目录，在主线程回调 OnCaptureCallback
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    private static CameraHelper sInstance;
    /**
     * Posts every capture result to the main looper, whatever thread produced it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    /**
     * Camera mounting angle in degrees, set by openCamera and reused by savePicture so the saved
     * file matches the preview rotation.
     */
    private int mOrientation;

    public static synchronized CameraHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CameraHelper();
        }
        return sInstance;
    }

    /**
     * 打开后置摄像头并绑定预览画面（无权限或无摄像头时保持关闭）
     */
    public void openCamera(SurfaceHolder holder) {
        // Closing any earlier camera first keeps only one open at a time; opening a camera that is
        // still held throws.
        release();
        try {
            // 后置摄像头多为 90 度安装，设备报告了摄像头信息时以它为准
            mOrientation = 90;
            if (Camera.getNumberOfCameras() > 0) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // The info query and the open both use id 0, the first camera the device lists.
                Camera.getCameraInfo(0, info);
                mOrientation = info.orientation;
            }
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(mOrientation);
            mCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "openCamera failed: " + e);
            // On failure the half-opened camera is released and mCamera ends null, so startPreview
            // does nothing and tackPicture reports failure.
            release();
        }
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void tackPicture(final OnCaptureCallback callback) {
        if (mCamera == null) {
            // The failure is also posted rather than called directly, so the callback runs on the
            // main thread after this method returns in every case.
            mMainHandler.post(() -> callback.onCapture(false, null));
            return;
        }
        // The JPEG callback hands decoding and file writing to a new thread so the camera callback
        // thread is not blocked.
        mCamera.takePicture(null, null, (data, camera) -> new Thread(() -> {
            // Each file is named after the capture time in milliseconds, e.g. 1700000000000.jpg in
            // the image directory.
            String path = GlobeContext.getDirectoryPath(DirType.image) + File.separator + System.currentTimeMillis() + ".jpg";
            boolean success = savePicture(data, path);
            mMainHandler.post(() -> callback.onCapture(success, path));
        }).start());
    }

    /**
     * 按摄像头安装角度转正后保存；数据不是图片时返回 false
     */
    private boolean savePicture(byte[] data, String path) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return false;
        }
        bitmap = PhotoBitmapUtils.rotateBitmap(bitmap, mOrientation);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            Logger.e(TAG, "savePicture failed: " + e);
            return false;
        }
    }
}
