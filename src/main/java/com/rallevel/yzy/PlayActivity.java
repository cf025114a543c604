/*
 * Plays one video from a URL passed in the launch Intent. toActivity stores the URL under the
 * "url" extra. init reads it back, attaches a MediaController anchored to the VideoView and starts
 * playback at once. onDestroy stops playback before the activity goes away.
 */
package com.rallevel.yzy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rallevel.yzy.base.BaseActivity;

/**
 * 视频播放页面
 */
public class PlayActivity extends BaseActivity {

    public static final String VIDEO_URL = "url";
    private VideoView mVideoView;

    public static void toActivity(Context context, String url) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra(VIDEO_URL, url);
        context.startActivity(intent);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    public void init() {
        mVideoView = findViewById(R.id.play_video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        // Uri.parse throws on a null string, so the activity must be launched with the extra set,
        // as toActivity does.
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra(VIDEO_URL)));
        mVideoView.start();
    }

    @Override
    public void getData() {
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
