/*
 * Static helpers: the host of a URL, one shared Gson instance, and a live check that the
 * microphone can really be opened and started.
 */
package com.rallevel.yzy.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;

import com.google.gson.Gson;

/**
 * 通用工具：host、Gson、麦克风是否可用
 */
public class CommUtil {
    /**
     * A single shared instance; Gson objects are thread-safe, so every caller can reuse it.
     */
    private static final Gson GSON = new Gson();

    public static String getHost(String url) {
        // A null url gives null; a url with no host, such as a relative path, also gives null from
        // Uri.
        return url == null ? null : Uri.parse(url).getHost();
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * 麦克风此刻能否打开（未被别的应用占用、有权限）
     */
    public static boolean validateMicAvailability() {
        AudioRecord recorder = null;
        try {
            // Uses 44100 Hz mono 16-bit PCM with a 44100-byte buffer.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 44100);
            // Denied permission or an unusable device can leave the recorder uninitialised without
            // throwing, so the state is checked.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            recorder.startRecording();
            // When another app holds the microphone, startRecording may return without error but
            // the state is not RECORDING, so that state is the real result.
            boolean available = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            recorder.stop();
            return available;
        } catch (Exception e) {
            return false;
        } finally {
            if (recorder != null) {
                // Released on every path, including early returns and exceptions, so the
                // microphone is freed.
                recorder.release();
            }
        }
    }
}
