/*
 * Lets JavaScript look up the app's image folder and delete a file or folder by path, with each
 * outcome settled through a promise. delete picks folder or single-file removal by the path's
 * type. Folder removal goes depth first: it deletes files, recurses into subfolders, and removes
 * the folder itself only when every child succeeded.
 */
package com.rallevel.yzy.react.module;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.files.FileUtils;

import java.io.File;

public class ImageFileDeleteModule extends ReactContextBaseJavaModule {

    public ImageFileDeleteModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ImageFileDeleteModule";
    }

    @ReactMethod
    public void getImagePath(final Promise promise) {
        // The path is the image directory plus "/image"; the promise resolves with a map holding
        // it under "ImagePath" only when that path exists, otherwise it rejects with code "-1".
        String imagePath = GlobeContext.getDirectoryPath(DirType.image) + "/image";
        if (FileUtils.isExist(imagePath)) {
            WritableMap resultMap = Arguments.createMap();
            resultMap.putString("ImagePath", imagePath);
            promise.resolve(resultMap);
        } else {
            promise.reject("-1", "文件路劲不存在");
        }
    }

    @ReactMethod
    public boolean deleteSingleFile(String filePath, final Promise promise) {
        File file = new File(filePath);

        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
                promise.resolve("删除成功");
                return true;
            } else {
                promise.reject("-1", "删除失败");
                return false;
            }
        } else {
            promise.reject("-1", "文件：" + filePath + "不存在！");
            return false;
        }
    }

    @ReactMethod
    private boolean deleteDirectory(String filePath, final Promise promise) {
        boolean flag = true;

        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File file = new File(filePath);

        // The same "-1" rejection covers a missing path, a plain file and, further down, any
        // failed child or folder delete, so the message does not tell these cases apart.
        if (!file.exists() || !file.isDirectory()) {
            promise.reject("-1", "文件：" + filePath + "不存在！");
            return false;
        }

        File[] files = file.listFiles();
        // Each child settles a promise of its own; only the folder's own outcome below reaches the
        // caller.
        for (int i = 0; i < files.length; i++) {

            // Example: for a folder holding a.png and sub/b.png, a.png is deleted, then b.png and
            // sub, then the folder; entries that are neither file nor directory leave flag
            // unchanged.
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath(), new PromiseImpl(null, null));
                // The first failure stops the loop, leaving the later children in place.
                if (!flag) break;
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath(), new PromiseImpl(null, null));
                if (!flag) break;
            }
        }

        if (!flag) {
            promise.reject("-1", "文件：" + filePath + "不存在！");
            return false;
        }
        if (file.delete()) {
            promise.resolve("删除成功");
            return true;
        } else {
            promise.reject("-1", "文件：" + filePath + "不存在！");
            return false;
        }
    }

    @ReactMethod
    public void delete(String imagePath, final Promise promise) {
        // A nonexistent path is not a directory, so it goes to deleteSingleFile, which rejects it
        // as missing.
        if (new File(imagePath).isDirectory()) {
            deleteDirectory(imagePath, promise);
        } else {
            deleteSingleFile(imagePath, promise);
        }
    }

}
