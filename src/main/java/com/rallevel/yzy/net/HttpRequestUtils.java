/*
 * Downloads a URL to a file with one shared OkHttp client and reports back through ResultCallback
 * on the main thread. downLoadAsyn validates the URL synchronously, then enqueues the call. The
 * body is streamed to destPath on an OkHttp worker thread, posting progress whenever the whole
 * percentage changes and then the path on success. Network failures, non-2xx statuses and write
 * errors are all reported through onError.
 */
package com.rallevel.yzy.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp 下载，回调都在主线程
 */
public class HttpRequestUtils {

    public interface ResultCallback {
        void onError(Request request, Exception e);

        /**
         * response 是下载好的文件路径
         */
        void onResponse(Object response);

        /**
         * progress 0-100
         */
        void onProgress(int progress);
    }

    /**
     * One shared instance, so every download reuses the same OkHttpClient and its connection pool.
     */
    private static final HttpRequestUtils INSTANCE = new HttpRequestUtils();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpRequestUtils getInstance() {
        return INSTANCE;
    }

    public void downLoadAsyn(String url, String destPath, ResultCallback callback) {
        final Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // An invalid URL is reported with a null request. The call is still posted, so the
            // callback never runs inside downLoadAsyn itself.
            mainHandler.post(() -> callback.onError(null, e));
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(destPath);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // Thrown into the catch below, so a non-2xx status takes the same error
                        // path as I/O failures. The body is still closed by try-with-resources.
                        throw new IOException("HTTP " + response.code());
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int last = -1;
                    try (InputStream in = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            done += len;
                            // contentLength is -1 when unknown, and progress then stays 0 until
                            // completion. For example, 4096 of 16384 bytes gives 25.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only on change keeps a large file to about one post per
                            // percent instead of one per 8 KB buffer.
                            if (progress != last) {
                                last = progress;
                                mainHandler.post(() -> callback.onProgress(progress));
                            }
                        }
                    }
                    // Posted after the inner try closes the output stream, so the file is complete
                    // when onResponse runs.
                    mainHandler.post(() -> callback.onResponse(destPath));
                } catch (Exception e) {
                    // Also removes any file already at destPath, even when the failure came before
                    // writing began, such as an HTTP error.
                    file.delete();
                    mainHandler.post(() -> callback.onError(request, e));
                }
            }
        });
    }
}
