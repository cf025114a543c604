/*
 * Records the microphone as mono AAC (ADTS) into the path given in the intent extra "mFilePath".
 * onStartCommand starts one recorder, and onDestroy stops and releases it. At most one recording
 * runs per service instance, and it ends only when the service is destroyed.
 */
package com.rallevel.yzy.record.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.rallevel.yzy.logger.Logger;

import java.io.IOException;

/**
 * 录音服务: records the microphone as AAC into the file named by the extra "mFilePath" until the
 * service is stopped.
 */
public class RecordService extends Service {

    /**
     * Null whenever no recording is active: before the first start, after a failed start, and
     * after onDestroy.
     */
    private MediaRecorder mRecorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ignores null intents and any further start commands while a recording is already
        // running.
        if (intent != null && mRecorder == null) {
            startRecording(intent.getStringExtra("mFilePath"));
        }
        // The system does not recreate the service after killing it, so a lost recording is not
        // restarted.
        return START_NOT_STICKY;
    }

    private void startRecording(String filePath) {
        // MediaRecorder needs this order: audio source, then output format, then encoder settings
        // and output file, and only then prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        // Records at 44.1 kHz and 96 kbps on a single channel.
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(96000);
        mRecorder.setOutputFile(filePath);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.e("RecordService", "start recording failed: " + e);
            // Releases the recorder and clears the field, so a later start command can try again.
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet
                Logger.e("RecordService", "stop recording failed: " + e);
            }
            // Release runs even when stop failed, so the recorder's resources are always freed
            // here.
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }
}
