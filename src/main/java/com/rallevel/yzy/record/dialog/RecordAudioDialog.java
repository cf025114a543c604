/*
 * A full-screen dialog fragment that records audio through RecordService. A tap on the record
 * button needs both permissions requested in onCreate. It then builds a millisecond-named .aac
 * path, starts the service with it and starts a one-second timer whose doNext ticks count and show
 * the elapsed seconds. A second tap stops the service and timer only after at least 3 ticks and
 * reports the path, start time and elapsed milliseconds to the OnAudioFinishListener. The close
 * button ends a running recording the same way, with no minimum, and reports too. mStartRecording
 * and timeLong are the state that the click handlers and the timer callback share.
 */
package com.rallevel.yzy.record.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.record.service.RecordService;
import com.rallevel.yzy.record.view.RecordView;
import com.rallevel.yzy.utils.PermissionCallback;
import com.rallevel.yzy.utils.RxRecordTimerUtil;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.utils.XPermissionUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RecordAudioDialog extends DialogFragment implements RxRecordTimerUtil.IRxNext {
    private static final String TAG = "RecordAudioDialog";
    private OnAudioFinishListener mListener;
    private ImageView mIvClose;
    private RelativeLayout mFabRecord;
    private String mFileName;
    private String mFilePath;
    /**
     * Wall-clock start of the current recording; it also becomes the file name.
     */
    private long mStartingTimeMillis;
    /**
     * Wall-clock time from start to stop, not the tick count, so it includes the part of the last
     * second that no tick counted.
     */
    private long mElapsedMillis;
    private RecordView recordView;
    private String audioDir;
    private int mRecordPromptCount = 0;
    /**
     * True means the next accepted tap starts recording. It flips when a recording starts or stops.
     */
    private boolean mStartRecording = true;
    private boolean mPauseRecording = true;
    /**
     * Both flags stay false until the matching permission callback runs agree; a tap while either
     * is false only shows a toast.
     */
    private boolean isStoragePermissionOpen;
    private boolean isRecordPermissionOpen;

    private TextView tv_record_status, tv_record, tvTime;
    private ImageView iv_record;
    long timeWhenPaused = 0;

    /**
     * The argument bundle is empty and nothing in this dialog reads it.
     */
    public static RecordAudioDialog newInstance() {
        RecordAudioDialog dialog = new RecordAudioDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
        // Permissions are requested once per fragment creation; a denial is not asked again from
        // the record button.
        openPermissions();

    }

    @Override
    public void onResume() {
        super.onResume();
        // This lifecycle hook and the similar ones below only forward the event to the analytics
        // helper.
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requested before the super call, because a window feature has to be requested before
        // content is added to the window.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onActivityCreated(savedInstanceState);

        // A transparent background and zero decor padding, together with MATCH_PARENT in both
        // directions, let the layout reach every edge of the screen.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = this.getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getDialog().getWindow().setLayout(lp.width, lp.height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is discarded; the AlertDialog built below is the one shown.
        super.onCreateDialog(savedInstanceState);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_record_audio, null);

        initView(view);

        mFabRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Storage is checked before the microphone, and each early return still records
                // the click, so every tap is tracked.
                if (!isStoragePermissionOpen) {
                    ToastUtil.showToast(getActivity(), "内存权限没有开启,无法录音");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!isRecordPermissionOpen) {
                    ToastUtil.showToast(getActivity(), "麦克风权限没有开启,无法录音");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The flag picks the branch: true starts a recording, false tries to stop it.
                onRecord(mStartRecording);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports whatever is current. Before any recording, the path is null and both
                // times are 0. mListener must already be set. A recording in progress ends first.
                if (!mStartRecording) {
                    recordView.stop();
                    getActivity().stopService(new Intent(getActivity(), RecordService.class));
                    rxRecordTimer.cancel();
                    timeLong = 0;
                    mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
                    mStartRecording = true;
                }
                mListener.onFinish(mFilePath, mStartingTimeMillis, mElapsedMillis);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //状态控制on Dialg
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed only for events with no repeat count while recordView reports
                // it is playing; every other key returns false and is left to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0) {
                        if (recordView != null && recordView.playStatus()) {
                            //录音状态不能关闭
                            ToastUtil.showToast(getActivity(), "录音中不可操作，请先暂停录音噢~");
                            return true;
                        }
                    }
                }
                return false;//默认返回 false 不拦截
            }
        });
        builder.setCancelable(false);
        builder.setView(view);

        return builder.create();
    }

    private void initView(View view) {
        tvTime = view.findViewById(R.id.tv_time);
        mFabRecord = view.findViewById(R.id.record_audio_fab_record);
        mIvClose = view.findViewById(R.id.record_audio_iv_close);
        recordView = view.findViewById(R.id.voice_view);
        tv_record_status = view.findViewById(R.id.tv_record_status);
        iv_record = view.findViewById(R.id.iv_record);
        tv_record = view.findViewById(R.id.tv_record);
    }

    /**
     * Assigned on the first start, and the start branch is the only place mStartRecording turns
     * false, so the close handler may cancel it without a null check.
     */
    RxRecordTimerUtil rxRecordTimer;

    //开始录音+结束录音
    private void onRecord(boolean start) {
        Intent intent = new Intent(getActivity(), RecordService.class);

        if (start) {
            //开始录音
            //启动service 录制音频进行保存
            audioDir = GlobeContext.getDirectoryPath(DirType.audio);

            // An empty or null directory from GlobeContext falls back to an audios folder on
            // external storage.
            if (TextUtils.isEmpty(audioDir)) {
                audioDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "audios";
            }
            File file = new File(audioDir);
            if (!file.exists()) {
                // If the folder cannot be created, the tap silently does nothing and
                // mStartRecording stays true.
                if (!file.mkdirs()) {
                    return;
                }
            }
            mStartingTimeMillis = System.currentTimeMillis();

            // For example, a start at 1234567 ms gives the file name 1234567.aac; two starts in
            // the same millisecond would share one path.
            mFileName = mStartingTimeMillis + ".aac";
            mFilePath = audioDir + "/" + mFileName;
            recordView.start();
            tv_record_status.setText("正在录音...");
            iv_record.setImageResource(R.drawable.end_record);
            tv_record.setText("结束");

            // RecordService reads the output path from this extra.
            intent.putExtra("mFilePath", mFilePath);
            getActivity().startService(intent);

            rxRecordTimer = RxRecordTimerUtil.getInstance();
            rxRecordTimer.interval(1000, this);
            mStartRecording = false;

        } else {
            //关闭录音
            if (timeLong < 3) {
                ToastUtil.showToast(getActivity(), "录音时间不能少于3s");
                return;
            }
            recordView.stop();
            tv_record_status.setText("会议进行中，开始录音吧～");
            iv_record.setImageResource(R.drawable.start_record);
            tv_record.setText("开始");

            timeWhenPaused = 0;
            timeLong = 0;
            tvTime.setText("00:00");
            //停止Service
            getActivity().stopService(intent);
            // This flag is cleared here but never set in this dialog.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (rxRecordTimer != null) {
                rxRecordTimer.cancel();
            }
            // For example, a start at 1000 ms and a stop at 4700 ms give 3700, even though
            // timeLong was 3.
            mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
            mStartRecording = true;
            // Called after the state reset, so the dialog is ready for a new recording when the
            // listener runs.
            mListener.onFinish(mFilePath, mStartingTimeMillis, mElapsedMillis);

        }

    }

    public void setOnAudioFinishListener(OnAudioFinishListener listener) {
        mListener = listener;
    }

    //每秒回调一次，累计录音秒数
    @Override
    public void doNext(long number) {
        // The tick number passed in is ignored; the count lives in timeLong, for example 65
        // becomes 66 and shows 01:06.
        long seconds = timeLong;
        ++seconds;
        tvTime.setText(FormatMiss(seconds));
        timeLong = seconds;
    }


    public interface OnAudioFinishListener {

        /**
         * duration is in milliseconds; filePath is null and both times are 0 if the dialog closes
         * before any recording.
         */
        void onFinish(String filePath, long startTime, long duration);
    }

    //打开权限
    public void openPermissions() {
        //存储权限
        XPermissionUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
            @Override
            public void agree() {
                isStoragePermissionOpen = true;
            }

            @Override
            public void disagree() {
                isStoragePermissionOpen = false;
            }
        });
        //录音权限
        XPermissionUtils.requestAudioPermission(getActivity(), new PermissionCallback() {
            @Override
            public void agree() {
                isRecordPermissionOpen = true;
            }

            @Override
            public void disagree() {
                isRecordPermissionOpen = false;
            }
        });
    }

    /**
     * Seconds counted by doNext for the running recording; reset to 0 on stop and on close.
     */
    private long timeLong = 0;

    /**
     * Seconds go to milliseconds and back. For example, 125 gives 125000 ms, 2 minutes and 125 −
     * 120 = 5 seconds, so the result is 02:05. Minutes are not wrapped into hours, so 3600 shows
     * 60:00.
     */
    public String FormatMiss(long totalSeconds) {
        long timeset = totalSeconds * 1000;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeset);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeset) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeset));
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
