/*
 * Downloads and unpacks a list of app packages one at a time: each entry's zip is fetched into the
 * file directory and extracted into a folder of the same name under the www directory.
 * startDownload handles the entry at index. From the download callback it advances index and calls
 * itself again, so entries run strictly in order. The listener gets a progress call after each
 * entry and success with the whole list once index reaches the list size. Each bean's downloaded
 * flag records its outcome, and a rejected or failed entry is skipped without ending the batch.
 */
package com.rallevel.yzy.react.module;

import com.rallevel.yzy.bean.MyAppInfoBean;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.files.FileUtils;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.net.HttpRequestUtils;
import com.rallevel.yzy.utils.ZipFileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

/**
 * 我的应用的批量下载
 */
public class DownloadMyApp {

  private Observable observable;
  private ArrayList<MyAppInfoBean> appInfoBeans;
  private ResultListener listener;
  /**
   * Position of the next entry to handle, shared by startDownload and its callbacks; it is only
   * ever incremented, so calling startDownload again on the same instance resumes where it stopped
   * instead of starting over.
   */
  private int index;

  public DownloadMyApp(ArrayList<MyAppInfoBean> appInfoBeans, ResultListener listener) {
    this.appInfoBeans = appInfoBeans;
    this.listener = listener;
    observable = Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) {
        emitter.onNext("");
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * Handles the entry at index; for an empty list index 0 equals size 0, so success fires at once
   * with the empty list and no request is made.
   */
  public void startDownload() {
    if (index == appInfoBeans.size()) {
      listener.success(appInfoBeans);
      return;
    }
    MyAppInfoBean myAppInfoBean = appInfoBeans.get(index);
    Logger.d("--------startDownload------:" + myAppInfoBean.getDirName());
    String zipDir = GlobeContext.getDirectoryPath(DirType.file);
    String wwwDir = GlobeContext.getDirectoryPath(DirType.www);
    String localZipPath =
        zipDir + "/" + myAppInfoBean.getDirName() + ".zip";
    String unzipPath =
        wwwDir + "/" + myAppInfoBean.getDirName();
    // A dir name such as "../x" resolves outside its base directory, so the entry is marked not
    // downloaded and skipped without any request, while progress still counts it.
    if (!isInsideDir(zipDir, localZipPath) || !isInsideDir(wwwDir, unzipPath)) {
      myAppInfoBean.setDownloaded(false);
      index++;
      listener.onAppProgress(index, appInfoBeans.size());
      startDownload();
      return;
    }
    HttpRequestUtils.getInstance().downLoadAsyn(myAppInfoBean.getUrl(),
        localZipPath,
        new HttpRequestUtils.ResultCallback() {
          @Override
          public void onError(Request request, Exception e) {
            // A failed download is not reported to the listener as an error; callers learn of it
            // only from the bean's downloaded flag after success.
            myAppInfoBean.setDownloaded(false);
            index++;
            listener.onAppProgress(index, appInfoBeans.size());
            startDownload();
          }

          @Override
          public void onResponse(Object response) {
            Logger.d("--------下载完成------:" + myAppInfoBean.getDirName());
            File file = new File(unzipPath);
            // Clears any earlier extraction so the folder ends up holding only this zip's
            // contents.
            if (file.exists()) {
              FileUtils.deleteDir(file);
            }
            ZipFileUtil.unzip(localZipPath, unzipPath);
            Logger.d("--------解压完成------:" + myAppInfoBean.getDirName());
            // The zip is removed after extraction, and the entry is marked downloaded once unzip
            // returns.
            File zipFile = new File(localZipPath);
            if (zipFile.exists()) {
              zipFile.delete();
            }
            myAppInfoBean.setDownloaded(true);
            index++;
            listener.onAppProgress(index, appInfoBeans.size());
            startDownload();
          }

          @Override
          public void onProgress(int progress) {

          }
        });
  }


  /**
   * Canonicalizes both paths, which resolves "..", symlinks and repeated separators, and accepts
   * the target only if it lies strictly below the base. With base "/data/www", which becomes
   * "/data/www/", the path "/data/www/app" passes, while "/data/www" and "/data/wwwx" fail; any
   * IOException counts as outside.
   */
  private static boolean isInsideDir(String baseDir, String path) {
    try {
      String base = new File(baseDir + "/").getCanonicalPath();
      // The trailing separator stops a sibling that shares the prefix, like "wwwx", from matching.
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      String target = new File(path).getCanonicalPath();
      return target.startsWith(base) && target.length() > base.length();
    } catch (IOException e) {
      return false;
    }
  }


  /**
   * Called from the download callbacks on the same instance; current counts the entries finished
   * so far, from 1 to total, and total is the list size.
   */
  public interface ResultListener {

    void success(ArrayList<MyAppInfoBean> myAppList);

    void onAppProgress(int current, int total);

  }
}
