/*
 * Uploads local files to an Alibaba Cloud OSS bucket through one shared client kept in a
 * singleton. initOSS must run before uploadFile. Its first call builds the client from the bucket,
 * the endpoint host and temporary credentials, and later calls only swap in new credentials.
 * uploadFile names each object with a random UUID plus the file's extension under a folder prefix,
 * then starts an asynchronous put. Callback receives progress, then either the object's public URL
 * and key or a bare failure. Only the most recent upload task is kept, so cancel acts on that task
 * alone.
 */
package com.rallevel.yzy.ali;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.UUID;

public class AliOssFile {

    /**
     * Folder prefix used when the caller gives no folder name; it ends with a slash so the key
     * reads prefix, UUID, extension.
     */
    private static String BRANCH_NAME = "anchang/";
    /**
     * Stays null until the first initOSS, so uploads need initOSS to have run first.
     */
    private OSSClient mOss;

    private String mBucketName;
    private Context mContext;

    private String mAliYunHost;


    private String getBucketName() {
        return mBucketName;
    }

    private String getAliYunHost() {
        return mAliYunHost;
    }

    private AliOssFile() {
    }

    public static AliOssFile getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call and only once, so every caller
     * shares the same uploader and client.
     */
    private static class Holder {
        private static final AliOssFile INSTANCE = new AliOssFile();
    }


    public void initOSS(Context context, AliOssResponse aliOssResponse,
                        String bucketName, String aliYunHost, InitCallBack callBack) {
        // The client is built only on the first call. Later calls keep the first bucket and host,
        // and give the client the newly issued credentials.
        if (mOss == null) {
            this.mContext = context;
            this.mBucketName = bucketName;
            this.mAliYunHost = aliYunHost;

            CusOSSFederationCredentialProvider provider = new CusOSSFederationCredentialProvider(
                    aliOssResponse.getAccessKeyId(),
                    aliOssResponse.getAccessKeySecret(),
                    aliOssResponse.getSecurityToken(),
                    aliOssResponse.getExpiration());

            ClientConfiguration conf = new ClientConfiguration();
            // Both timeouts are 15 * 1000 = 15000 ms; the client runs at most 8 requests at once
            // and retries a failed request up to 2 times.
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(8);
            conf.setMaxErrorRetry(2);

            mOss = new OSSClient(mContext, "https://" + getAliYunHost(), provider, conf);
            // The callback runs synchronously before initOSS returns, in both branches.
            callBack.callBack();

        } else {
            mOss.updateCredentialProvider(new CusOSSFederationCredentialProvider(
                    aliOssResponse.getAccessKeyId(),
                    aliOssResponse.getAccessKeySecret(),
                    aliOssResponse.getSecurityToken(),
                    aliOssResponse.getExpiration()));
            callBack.callBack();
        }
    }

    public interface InitCallBack {
        void callBack();
    }

    public void uploadFile(final UploadFileBean fileBean, final Callback callback) {
        // A fresh UUID per upload keeps two files with the same local name from overwriting each
        // other in the bucket.
        String fileKey = UUID.randomUUID().toString();
        realUploadFile(fileKey, fileBean.getPath(), fileBean.getFolderName(), callback);
    }

    /**
     * Holds only the latest task; each uploadFile replaces it, so earlier uploads can no longer be
     * cancelled through cancel.
     */
    private OSSAsyncTask task;

    public void cancel() {
        // Does nothing before any upload or when the last task already finished or was cancelled.
        if (task != null && !task.isCanceled() && !task.isCompleted()) {
            task.cancel();
        }
    }


    private void realUploadFile(String fileKey, String filePath, String folderName, final Callback callback) {

        String picType = "";
        // The extension is the text from the last dot in the file name, e.g. "/a/b.jpg" gives
        // ".jpg". A file name with no dot gets no extension.
        if (filePath.contains(".")) {
            picType = WeShopALiOSS.getPicType(filePath);
        }
        // A null or empty folder falls back to the default prefix; a given folder is joined as is,
        // so it needs its own trailing slash.
        if (TextUtils.isEmpty(folderName)) folderName = BRANCH_NAME;
        // Example: folder "img/", key "k1", path "/d/p.jpg" gives "img/k1.jpg".
        final String realPath = folderName + fileKey + picType;
        PutObjectRequest put = new PutObjectRequest(getBucketName(), realPath, filePath);
        if (callback != null) {
            put.setProgressCallback((request, currentSize, totalSize) -> callback.onProgressUpdate(currentSize, totalSize));
        }
        task = mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is built by the client from bucket and key; the callback gets the URL
                // first, then the key.
                String url = mOss.presignPublicObjectURL(getBucketName(), realPath);
                if (callback != null) {
                    callback.onSuccess(url, realPath);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    // No exception details reach the caller, only the fact of failure.
                    callback.onFailure();
                }
            }
        });
    }

    public interface Callback {
        void onSuccess(String data, String path);

        void onFailure();

        void onProgressUpdate(long currentSize, long totalSize);
    }


}
