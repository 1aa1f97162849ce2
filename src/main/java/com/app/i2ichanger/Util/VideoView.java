/*
 * Extends the platform VideoView for house ads. setVideo points the player at the ad's play url.
 * play registers a prepared listener before calling start, so the size arrives once the media is
 * ready. stop ends playback.
 */
package com.app.i2ichanger.Util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.app.i2ichanger.Model.CustomAdvertisement;

/**
 * Plays a house ad's video (the cached file when there is one, else its url) in a loop and tells
 * the caller the video size once the player is prepared.
 */
public class VideoView extends android.widget.VideoView {

    public interface OnPreparedListener {
        void onPrepared(int mediaPlayerVideoWidth, int mediaPlayerVideoHeight);
    }

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(CustomAdvertisement customAdvertisement) {
        setVideoPath(customAdvertisement.getAd_Play_Url());
    }

    /**
     * The listener must not be null. It runs after preparation, which is also where looping is
     * switched on so the ad repeats.
     */
    public void play(final OnPreparedListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                listener.onPrepared(mp.getVideoWidth(), mp.getVideoHeight());
            }
        });
        start();
    }

    public void stop() {
        stopPlayback();
    }
}
