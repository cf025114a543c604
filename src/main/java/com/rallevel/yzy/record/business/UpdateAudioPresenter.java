package com.rallevel.yzy.record.business;

import android.content.Context;

import com.rallevel.yzy.base.BasePresenter;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.net.mutual.Callback;
import com.rallevel.yzy.net.mutual.DataBean;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateAudioPresenter extends BasePresenter<UpdateAudioView, UpdateAudioModel> {

    private UpdateAudioView mUpdateAudioView;

    public UpdateAudioPresenter(Context context, UpdateAudioView updateAudioView) {
        mUpdateAudioView = updateAudioView;
        mModel = new UpdateAudioModel(context);
    }

    /**
     * Checks every 1.5 s, starting 1.5 s after this call, until the file can be renamed onto
     * itself. It then uploads the file once. The timer keeps firing for as long as renameTo
     * returns false; a missing file is reported as a failed upload.
     */
    public void updateAudioRel(String audioPath) {
        final File file = new File(audioPath);
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A self-rename that succeeds is taken to mean the recorder has finished writing
                // the file.
                if (!file.exists()) {
                    // Nothing was recorded there, so there is nothing to wait for: the upload fails.
                    timer.cancel();
                    if (mView != null) {
                        mView.updateAudioFaild("003", "录音文件不存在");
                    }
                } else if (file.renameTo(file)) {
                    //表示文件已经完成了写入操作
                    //文件写入完成,停止定时任务
                    timer.cancel();
                    if (mModel != null) {
                        mModel.updateAudioFile(file, new Callback<DataBean<Object>>() {
                            @Override
                            public void onErrorResponse(Throwable error, String errorMsg) {
                                if (mView != null) {
                                    mView.updateAudioFaild("003", errorMsg);
                                }
                                Logger.d("--录音上传失败---:" + errorMsg);
                            }

                            @Override
                            public void onResponse(DataBean<Object> response) {
                                if (mView != null) {
                                    // The cast assumes a String payload; any other type throws
                                    // ClassCastException.
                                    mView.updateAudiosSuccess((String) response.data);
                                }
                                Logger.d("--录音上传成功---:" + response.toString());
                            }
                        });
                    }
                }

                //文件没有写入完
            }
        };
        // run() executes on the Timer's own thread, not the main thread.
        timer.schedule(timerTask, 1500, 1500);
    }
}
