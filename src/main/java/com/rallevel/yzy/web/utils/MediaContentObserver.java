/*
 * Observes a media content URI and, on each change, queries the newest image by DATE_ADDED. It
 * calls back screenshot() only when that row has a path that was added within ten seconds of now
 * and that contains a screenshot keyword. The Handler passed to the constructor sets the thread
 * onChange runs on.
 */
package com.rallevel.yzy.web.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

/**
 * 监听媒体库图片变化：最新一张是刚生成的截屏时回调 screenshot()
 */
public class MediaContentObserver extends ContentObserver {
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
    /**
     * Matched against the lower-cased path, so the English words are written in lower case; the
     * Chinese words are unaffected by case.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};
    // 截屏图片入库后 10 秒内才算本次截屏
    private static final long MAX_AGE_SECONDS = 10;

    private final Context mContext;
    private final Callback mCallback;
    private final Uri mContentUri;

    public interface Callback {
        void screenshot();
    }

    public MediaContentObserver(Context context, Callback callback, Uri contentUri, Handler handler) {
        super(handler);
        mContext = context;
        mCallback = callback;
        mContentUri = contentUri;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try (Cursor cursor = mContext.getContentResolver().query(mContentUri, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            // DATE_ADDED is in seconds, so the current milliseconds are divided by 1000, and abs
            // also accepts rows stamped a little ahead of now. For example, now 1,700,000,005 s
            // and added 1,700,000,000 s give 5, which passes.
            if (path != null && Math.abs(System.currentTimeMillis() / 1000 - dateAdded) <= MAX_AGE_SECONDS && isScreenshot(path)) {
                mCallback.screenshot();
            }
        } catch (SecurityException e) {
            // 没有读取相册权限时不能判断截屏
            e.printStackTrace();
        }
    }

    private static boolean isScreenshot(String path) {
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
