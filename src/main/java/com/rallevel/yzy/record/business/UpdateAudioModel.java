package com.rallevel.yzy.record.business;

import android.content.Context;

import com.rallevel.yzy.base.BaseModel;
import com.rallevel.yzy.net.mutual.Callback;
import com.rallevel.yzy.net.mutual.DataBean;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Describe：录音文件上传 ------ Model
 */
public class UpdateAudioModel extends BaseModel {

    public UpdateAudioModel(Context context) {
        super(context);
    }

    /**
     * Uploads the file as the multipart part "file"; the response data is the file's URL.
     */
    public void updateAudioFile(File file, Callback<DataBean<Object>> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("audio/aac"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        subscribe(createApi().uploadAudio(part), callback);
    }
}
