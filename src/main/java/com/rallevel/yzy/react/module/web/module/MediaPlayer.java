package com.rallevel.yzy.react.module.web.module;

/**
 * Media player held by WebViewHolder, stopped when the holder is released.
 */
public class MediaPlayer extends android.media.MediaPlayer {
}
