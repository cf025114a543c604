/*
 * Records audio in segments, uploads each one and returns the results to its caller. init starts a
 * notification service and begins recording at once: onStartRecord names a timestamped .aac file,
 * hands its path to RecordService and starts a one-second timer whose doNext ticks count seconds
 * in timeLong. A button tap reaches onStopRecord through the handler; after at least 3 seconds it
 * stops the service and gives the file to UpdateAudioPresenter. Either upload callback adds a
 * RecordBean to uploadList, then restarts recording after the one-hour automatic stop or else
 * finishes with the list.
 */
package com.rallevel.yzy.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.keeplive.service.NotificationService;
import com.rallevel.yzy.record.bean.RecordBean;
import com.rallevel.yzy.record.business.UpdateAudioPresenter;
import com.rallevel.yzy.record.business.UpdateAudioView;
import com.rallevel.yzy.record.service.RecordService;
import com.rallevel.yzy.record.view.RecordView;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.RxRecordTimerUtil;
import com.rallevel.yzy.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 录音
 *
 */
public class RecordActivity extends BaseActivity<UpdateAudioPresenter> implements RxRecordTimerUtil.IRxNext, UpdateAudioView {

    private static final String TAG = "RecordActivity";
    private TextView tvTime; // 计时显示录音时间
    private RecordView recordView; // 录音动画
    Intent notificationIntent;
    private Intent recordIntent;
    private TextView tv_record_status;
    private ImageView animation_top_left; //录音图标左
    private ImageView animation_top_right;//录音图标右
    Animation animLeft,animRight; //录音提示动画
    private TextView tv_record;//录音按钮文字

    long timeWhenPaused = 0; // 记录录音暂停时，秒表停留的时间

    private RelativeLayout mFabRecord; // 录音按钮
    private String mFilePath; //录音文件路径（全路径+文件名）
    private String mFileName; //录音文件名

    /**
     * Also serves as the file name stem and as the upload date stored in each RecordBean.
     */
    private long mStartingTimeMillis; //录音开始时间
    /**
     * Wall-clock time from start to stop; the beans store it divided by 1000, so 90500 ms becomes
     * a duration of 90.5 seconds.
     */
    private double mElapsedMillis; //录音时长（毫秒）
    /**
     * 计时方式--RxJava
     */
    RxRecordTimerUtil rxRecordTimer;

    /**
     * 录音时长
     */
    private long timeLong = 0;


    /**
     * Created in init after recording has started; first used by onStopRecord to upload the file.
     */
    private UpdateAudioPresenter mUpdateAudioPresenter;

    private RecordBean uploadAfterBean;
    /**
     * Gains one bean per segment, whether its upload succeeded or failed, and goes back to the
     * caller under the key recodeList.
     */
    private ArrayList<RecordBean> uploadList;
    private String audioDir;



    @Override
    public int layoutId() {
        return R.layout.fragment_record_audio;
    }

    @Override
    public void init() {
        /**
         * 上传后返回的RecordBean列表
         */
        uploadList = new ArrayList<>();
        initView();
        notificationIntent = new Intent(getApplicationContext(), NotificationService.class);
        startService(notificationIntent);
        onStartRecord();
        mUpdateAudioPresenter = new UpdateAudioPresenter(this, this);
        mUpdateAudioPresenter.attachView(this);
    }

    public void getData() {

    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvTime = findViewById(R.id.tv_time);
        mFabRecord = findViewById(R.id.record_audio_fab_record);
        recordView = findViewById(R.id.voice_view);
        tv_record_status = findViewById(R.id.tv_record_status);



        animation_top_left= findViewById(R.id.animation_top_left);
        animation_top_right= findViewById(R.id.animation_top_right);
        tv_record= findViewById(R.id.tv_record);

        // Each tap posts COMPLETED to the handler, which stops the segment; the button does not
        // pause or resume.
        mFabRecord.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Message message = new Message();
                message.what = COMPLETED;
                handler.sendMessage(message);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Loaded once here; onStartRecord starts them on the two icons for each segment and
        // onStopRecord clears them.
        animLeft= AnimationUtils.loadAnimation(this,R.anim.recode_animation_left);
        animRight= AnimationUtils.loadAnimation(this,R.anim.recode_animation_right);
        animLeft.setInterpolator(new LinearInterpolator());
        animRight.setInterpolator(new LinearInterpolator());

    }

    /**
     * 开始录音 功能逻辑实现
     */
    private void onStartRecord() {
        recordIntent = new Intent(this, RecordService.class);
        // When no audio directory is configured, an audios folder on external storage is used
        // instead.
        audioDir = GlobeContext.getDirectoryPath(DirType.audio);
        if (TextUtils.isEmpty(audioDir)) {
            audioDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "audios";
        }
        File file = new File(audioDir);
        if (!file.exists()) {
            if (file.mkdirs()) {
            } else {
                // Nothing can be recorded there: the screen closes with what it has recorded so far.
                ToastUtil.showToast(this, "录音文件夹创建失败，无法录音");
                setResult(Activity.RESULT_OK, new Intent().putExtra("recodeList", uploadList));
                finish();
                return;
            }
        }
        // The file is named after the start time in milliseconds, so a start time of 1234567 ms
        // writes 1234567.aac in audioDir.
        mStartingTimeMillis = System.currentTimeMillis();
        mFileName = mStartingTimeMillis + ".aac";
        mFilePath = audioDir + "/" + mFileName;
        recordView.start();//启动录音
        tv_record_status.setText("正在录音...");
        animation_top_left.startAnimation(animLeft);
        animation_top_right.startAnimation(animRight);
        tv_record.setText("暂停");
        // RecordService gets the target path through this extra, so it is set before startService.
        recordIntent.putExtra("mFilePath", mFilePath);
        startService(recordIntent);
        rxRecordTimer = RxRecordTimerUtil.getInstance();//计时方式--RxJava
        // Each 1000 ms tick calls doNext on this activity, which advances timeLong by one.
        rxRecordTimer.interval(1000, this);
    }

    /**
     * Set true only by the one-hour stop in doNext; it tells the upload callbacks to start a new
     * segment instead of finishing.
     */
    boolean isAutoUpdate = false;

    private static final int COMPLETED = 0;

    // 处理录音按钮点击消息的handler
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // 接收message中的消息，并根据msg.what对象的消息来做出相应形为。
            if (msg.what == COMPLETED) {
                // A manual stop ends the screen once the upload returns, so the restart flag is
                // cleared.
                isAutoUpdate = false;
                onStopRecord();

            }


        }
    };



    /**
     * 停止录音 功能逻辑实现
     */
    private void onStopRecord() {


        // timeLong counts timer ticks, so a tap while it is 0, 1 or 2 only shows this toast, and
        // recording goes on.
        if (timeLong < 3) {
            Toast.makeText(this, "录音时间不能少于3s", Toast.LENGTH_SHORT).show();

        } else {
            recordView.stop();//停止录音
            // The recorder finishes the file when its service stops, so it stops before the upload.
            if (recordIntent != null) {
                stopService(recordIntent);
            }
            // The upload reports back through updateAudiosSuccess or updateAudioFaild; the loading
            // indicator stays until one of them dismisses it.
            mUpdateAudioPresenter.updateAudioRel(mFilePath);
            showLoading();
            tv_record_status.setText("暂停录音...");
            animation_top_left.clearAnimation();
            animation_top_right.clearAnimation();
            tv_record.setText("暂停");
            timeWhenPaused = 0;
            timeLong = 0;
            mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
            if (rxRecordTimer != null) {
                rxRecordTimer.cancel();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationIntent != null) {
            stopService(notificationIntent);
        }
        // Closed while recording: the recording and its timer end with the screen.
        if (recordView != null && recordView.playStatus()) {
            stopService(recordIntent);
            rxRecordTimer.cancel();
        }
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close this screen, recording or not; it only shows
        // a toast while recording.
        if (recordView != null && recordView.playStatus()) {
            ToastUtil.showToast(this, "录音中不可操作，请先暂停录音噢~");
        }
    }

    @Override
    public void doNext(long number) {

        // 录满一小时自动停止并上传，随后重新开始录音
        if (timeLong == 3600) {
            isAutoUpdate = true;
            onStopRecord();
            tvTime.setText(FormatMiss(timeLong));
        } else if (timeLong < 3600) {
            timeLong++;
            tvTime.setText(FormatMiss(timeLong));
        }
    }

    /**
     * Formats a count of seconds as mm:ss without capping minutes, e.g. 125 gives 02:05 and 3600
     * gives 60:00.
     */
    public String FormatMiss(long number) {
        long longLeft = number * 1000;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(longLeft);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(longLeft) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void updateAudiosSuccess(String audioUrl) {
        // Only an uploaded file is deleted; its path is still stored in the bean next to the
        // returned URL.
        CommonUtils.deleteFile(mFilePath);
        dismissLoading();
        uploadAfterBean = new RecordBean();
        uploadAfterBean.setAliyunAddress(audioUrl);
        uploadAfterBean.setAudioPath(mFilePath);
        uploadAfterBean.setDuration(mElapsedMillis / 1000);
        uploadAfterBean.setUploadDate(mStartingTimeMillis);
        uploadList.add(uploadAfterBean);
        if (isAutoUpdate) {
            // runOnUiThread keeps the restart, which touches views and starts the timer, on the
            // main thread.
            runOnUiThread(() -> onStartRecord());
        }else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("recodeList", uploadList);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void updateAudioFaild(String code, String message) {
        dismissLoading();
        uploadAfterBean = new RecordBean();
        // On failure the local file is kept, and the bean's address is empty.
        uploadAfterBean.setAliyunAddress("");
        uploadAfterBean.setAudioPath(mFilePath);
        uploadAfterBean.setDuration(mElapsedMillis / 1000);
        uploadAfterBean.setUploadDate(mStartingTimeMillis);
        uploadList.add(uploadAfterBean);
        if (isAutoUpdate) {
            runOnUiThread(() -> onStartRecord());
        }else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("recodeList", uploadList);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
