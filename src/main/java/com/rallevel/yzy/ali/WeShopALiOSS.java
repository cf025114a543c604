/*
 * Second OSS uploader singleton that, unlike AliOssFile, rebuilds its client on every initOSS call
 * and can upload a list of files in turn. A single upload keys the object as BRANCH_NAME plus the
 * caller's key plus the extension, and can delete the local file after success. A list upload
 * recurses through the success callback one file at a time, sharing the number counter and both
 * result lists across calls. resetNumber must therefore run before each new batch, and only one
 * batch can run at a time. getPicType is a static helper also used by AliOssFile.
 */
package com.rallevel.yzy.ali;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WeShopALiOSS {

    /**
     * Public and mutable: a caller can set another prefix before a single upload, and realUpload
     * restores the default right after reading it, so each change covers one upload only.
     */
    public static String BRANCH_NAME = "anchang/";
    private OSSClient mOss;

    private String mBucketName;
    private Context mContext;

    private String mAliYunHost;

    /**
     * number is the index of the next file in the current batch. The two lists hold URLs and
     * object keys in upload order, and they carry over until resetNumber(); a finished batch
     * hands out copies of them.
     */
    private int number = 0;//批量上传文件次数
    private List<String> successUrls = new ArrayList<>();//上传成功的文件列表
    private List<String> pathList = new ArrayList<>();//上传成功的文件路径列表


    private String getBucketName() {
        return mBucketName;
    }

    private String getAliYunHost() {
        return mAliYunHost;
    }

    private WeShopALiOSS() {
    }

    public static WeShopALiOSS getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final WeShopALiOSS INSTANCE = new WeShopALiOSS();
    }

    /**
     * True once initOSS has run at least once.
     */
    public boolean hadInit() {
        return mOss != null;
    }

    public void initOSS(Context context, AliOssResponse aliOssResponse,
                        String bucketName, String aliYunHost, InitCallBack callBack) {
        // Any previous client is dropped; each call builds a new one from the given bucket, host
        // and credentials.
        mOss = null;
        this.mContext = context;
        this.mBucketName = bucketName;
        this.mAliYunHost = aliYunHost;

        CusOSSFederationCredentialProvider provider = new CusOSSFederationCredentialProvider(
                aliOssResponse.getAccessKeyId(),
                aliOssResponse.getAccessKeySecret(),
                aliOssResponse.getSecurityToken(),
                aliOssResponse.getExpiration());

        ClientConfiguration conf = new ClientConfiguration();
        // Same settings as AliOssFile: 15000 ms timeouts, 8 concurrent requests, 2 retries.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(8);
        conf.setMaxErrorRetry(2);

        mOss = new OSSClient(mContext, "https://" + getAliYunHost(), provider, conf);
        callBack.callBack();
    }

    public interface InitCallBack {
        void callBack();
    }

    /**
     * single picture
     *
     * @param fileKey
     * @param filePath
     * @param callback
     */
    public void upload(String fileKey, String filePath, boolean isSub, boolean isDelete, Callback callback) {
        // isSub is accepted but not used by a single upload.
        realUpload(fileKey, filePath, isDelete, callback);
    }

    public static String getPicType(String path){
        // Returns the text from the last dot to the end, dot included: "a/b.png" gives ".png".
        // A dot only in a folder name, as in "a.b/c", is no extension and gives "".
        int dot = path.lastIndexOf(".");
        return dot > path.lastIndexOf("/") ? path.substring(dot, path.length()) : "";
    }

    private void realUpload(String fileKey, final String filePath, final boolean isDelete, final Callback callback) {
        String picType = "";
        if (filePath.contains(".")) {
            picType = getPicType(filePath);
        }
        // Example: prefix "anchang/", key "k1", path "/d/p.png" gives "anchang/k1.png".
        final String realPath = BRANCH_NAME + fileKey + picType;
        BRANCH_NAME = "anchang/";
        PutObjectRequest put = new PutObjectRequest(getBucketName(), realPath, filePath);
        if (callback != null) {
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    callback.onProgressUpdate(currentSize, totalSize);
                }
            });
        }
        // The task is not stored, so these uploads cannot be cancelled from here.
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String url = mOss.presignPublicObjectURL(getBucketName(), realPath);
                if (callback != null) {
                    callback.onSuccess(url, realPath);
                }
                // The local file is deleted only after a successful upload and after the caller's
                // callback; a failed upload leaves it in place.
                if (isDelete) {
                    File file = new File(filePath);
                    file.delete();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Needed before each new batch: after a batch of three files number stays 3, so a second
     * three-file batch would return at once with the old URLs.
     */
    public void resetNumber(){
        number = 0;
        successUrls.clear();
        pathList.clear();
    }

    /**
     * list picture
     *
     * @param filePaths
     * @param isSub
     * @param callback
     */
    public void upload(List<String> filePaths, boolean isSub, boolean isDelete, ListCallback callback) {
        // The batch ends when number reaches the list size; an empty list with number 0 succeeds
        // at once. Copies are handed out so a later resetNumber does not empty the caller's lists.
        if (number == filePaths.size()){
            if (callback != null){
                callback.onSuccess(new ArrayList<>(successUrls), new ArrayList<>(pathList));
            }
            return;
        }
        // The next file starts only from this success callback, so files upload one after another
        // in list order, each under a new UUID key.
        upload(UUID.randomUUID().toString(), filePaths.get(number), isSub, isDelete, new Callback(){
            @Override
            public void onSuccess(String data, String path) {
                successUrls.add(data);
                pathList.add(path);

                // The counter advances before the recursive call, which then picks the next path
                // or ends the batch.
                number++;
                upload(filePaths, isSub, isDelete, callback);
            }

            @Override
            public void onFailure() {
                // The batch stops at the first failure; number still points at the failed file and
                // earlier results stay in the lists, so calling upload again without resetNumber
                // resumes at that file.
                if (callback != null){
                    callback.onFailure();
                }
            }

            @Override
            public void onProgressUpdate(long currentSize, long totalSize) {

            }
        });
    }

    public interface Callback {
        void onSuccess(String data, String path);

        void onFailure();

        void onProgressUpdate(long currentSize, long totalSize);
    }

    public interface ListCallback {
        void onSuccess(List<String> data, List<String> path);

        void onFailure();
    }


}
