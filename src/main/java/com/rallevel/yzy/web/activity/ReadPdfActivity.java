/*
 * Shows a PDF by loading a viewer page bundled in the app assets and passing the file location
 * after the '?' of its URL. The remote address arrives as the linkURL intent extra and is read in
 * init. The title bar buttons and the back key all close the screen. When the page starts a
 * download whose URL contains the lease-contract preview path, a background thread copies linkURL
 * into the external download folder and reports through mHandler. On success, mHandler reloads the
 * same viewer pointed at the local copy, so linkURL, mSavePath and mPdfName must be set before the
 * thread starts.
 */
package com.rallevel.yzy.web.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.rallevel.yzy.R;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.files.FileUtils;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.web.bridge.BaseJSInterface;
import com.rallevel.yzy.web.utils.WebViewUtils;
import com.rallevel.yzy.widget.title.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * Function:        查看PDF页面
 */

public class ReadPdfActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the address of the PDF to show.
     */
    public static final String LINK_URL = "linkURL";
    private WebView mOtherWebView;

    private String linkURL;
    private TitleView mTvTitle;

    // pdf文件名
    private String mPdfName;
    // 存储路径
    private String mSavePath;
    /**
     * Last computed percentage, written by the download thread and sent as text in each DOWNLOAD
     * message.
     */
    private int progress;

    /**
     * Message codes from the download thread to mHandler; only DOWNLOAD_FINISH and DOWNLOAD_FAIL
     * change what is shown, and DOWNLOAD messages are not acted on.
     */
    private static final int DOWNLOAD = 1;      // 下载中
    private static final int DOWNLOAD_FINISH = 2;   // 下载完成
    private static final int DOWNLOAD_FAIL = 3;     // 下载失败

    @Override
    public void init() {
        mTvTitle = findViewById(R.id.titleBar);
        // 初始化webView
        mOtherWebView = findViewById(R.id.otherWebView);
        // The field is reassigned to what initWebView returns before any listener or setting is
        // applied, so later calls act on that WebView.
        mOtherWebView = WebViewUtils.initWebView(mOtherWebView);
        mOtherWebView.setDownloadListener(new yzgDownloadListener());
        mOtherWebView.getSettings().setSupportZoom(true);
        // All three callbacks only call super, but installing any WebViewClient makes the WebView
        // load navigated pages itself instead of handing them to another app.
        mOtherWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }
        });

        // Without the extra, linkURL stays null, so the emptiness check below also fails and the
        // same toast appears a second time.
        if (getIntent().hasExtra(LINK_URL)) {
            linkURL = getIntent().getStringExtra(LINK_URL);
            mTvTitle.setmCenterDesc("预览文件");
        } else {
            ToastUtil.showToast(ReadPdfActivity.this, "文件不存在");
        }
        // 用H5页面展示PDF
        if (!CommonUtils.isEmpty(linkURL)) {
            String mLineUrl = "file:///android_asset/webpdf/index.html?" + linkURL;
            // The analytics SDK hook receives the URL first, then the WebView loads it.
            JSHookAop.loadUrl(mOtherWebView, mLineUrl);
            mOtherWebView.loadUrl(mLineUrl);
        } else {
            ToastUtil.showToast(ReadPdfActivity.this, "文件不存在");
        }
        // Exposes a BaseJSInterface to the page's scripts under the name android.
        mOtherWebView.addJavascriptInterface(new BaseJSInterface(this, mOtherWebView), "android");
    }

    @Override
    public void getData() {
        initListener();
    }

    public void initListener() {
        mTvTitle.setOnLeftViewListener(view -> finish());
        mTvTitle.setOnLeft2ViewListener(view -> finish());
        mTvTitle.setRightViewVisiable(View.INVISIBLE);
        mTvTitle.setOnRightViewListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once, so pages visited inside the WebView are not stepped
        // back through first.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before the download thread starts, because the thread and mHandler read mSavePath
     * and mPdfName; with a null or empty linkURL, mPdfName keeps its old value.
     */
    private void initDoadLoadPath() {
        // 初始化下载路径及文件名
        String path = Environment.getExternalStorageDirectory() + "/";
        mSavePath = path + "download";
        if (linkURL != null && !linkURL.isEmpty()) {
            mPdfName = FileUtils.getFileName(linkURL) + ".pdf";
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_other_web;
    }


    class yzgDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Only downloads whose URL contains this path are handled and others are ignored; the
            // thread then fetches linkURL, not the url given to this callback.
            if (url.contains("leaseContract/previewPDFLocal")) {
                // The loading indicator shown here is dismissed by mHandler on finish or on
                // failure.
                showLoading();
                initDoadLoadPath();
                new downloadPdfThread().start();
            }
        }

    }

    /**
     * 下载文件
     */
    private class downloadPdfThread extends Thread {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // 判断SD卡是否存在
                boolean sdCardExist = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                // Unmounted external storage or a null link sends DOWNLOAD_FAIL without opening a
                // connection.
                if (sdCardExist && linkURL != null) {
                    URL url = new URL(linkURL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int fileLength = conn.getContentLength(); // 获取到文件的大小
                    is = conn.getInputStream();
                    File file = new File(mSavePath);
                    // mkdir creates only this last level, whose parent is the storage root.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // FileOutputStream truncates by default, so an existing file of the same name
                    // is overwritten.
                    File file2 = new File(mSavePath, mPdfName);

                    fos = new FileOutputStream(file2);
                    // 读取缓冲区
                    byte[] bs = new byte[1024];
                    int len = 0;
                    int length = 0;
                    // read returns -1 at end of stream; each pass copies at most 1024 bytes.
                    while ((len = is.read(bs)) > 0) {
                        fos.write(bs, 0, len);
                        // The percentage is length over fileLength times 100, truncated: after 512
                        // of 2048 bytes it is 25, and the message carries "25%".
                        length += len;
                        // 计算当前下载百分比
                        progress = (int) (((float) length / fileLength) * 100);
                        Message msg = new Message();
                        msg.obj = progress + "%";
                        msg.what = DOWNLOAD;
                        mHandler.sendMessage(msg);
                    }
                    // Sent once, after the whole body is written; the handler then opens the saved
                    // copy.
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    fos.close();
                    is.close();
                } else {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            } catch (IOException e) {
                // An I/O error from connecting, reading or writing is reported the same way as
                // missing storage.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                // On the error path these closes release what the try left open; any error from
                // closing is dropped.
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
                if (conn != null) conn.disconnect();
            }
        }
    }

    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, the
     * main thread, and messages are handled there, where the WebView may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == DOWNLOAD_FINISH) {
                dismissLoading();
                // With mSavePath ending in /download and mPdfName a.pdf, the viewer receives
                // .../download/a.pdf after '?'; this is a plain path, not a file: URL.
                String newPath = "file:///android_asset/webpdf/index.html?" + new File(mSavePath, mPdfName).toString();
                JSHookAop.loadUrl(mOtherWebView, newPath);
                mOtherWebView.loadUrl(newPath);
            } else if (msg.what == DOWNLOAD_FAIL) {
                dismissLoading();
                ToastUtil.showToast(ReadPdfActivity.this, "下载失败");
            }
        }
    };
}
