/*
 * Extends VideoView so that the player can read the video's pixel size once it is prepared, tell
 * whether playback was paused by the app, and hear about non-zero size changes. A static one-shot
 * listener runs when the next surface of any instance is created. The constructor installs an
 * internal prepared listener, and setOnPreparedListener keeps it in front of the caller's
 * listener, so the size is always recorded before the caller's code runs.
 */
package com.elmelix.hypermedia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.VideoView;

/**
 * description：书中视频的画面：Android 的 VideoView 加上播放器要用的视频尺寸、暂停状态、尺寸变化和
 * 画面重建的回调
 */
public class CVideoView extends VideoView {

    public interface OnSizeChangedListener {
        void onSizeChanged();
    }

    public interface OnHighVersionListener {
        void onResume();
    }

    /**
     * Set before the view is attached again; called once when its new surface is ready.
     */
    private static OnHighVersionListener sHighVersionListener;

    private OnSizeChangedListener mOnSizeChangedListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mPause;

    public CVideoView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The field is read and cleared before the call, so the listener fires exactly
                // once. If it registers a new listener, that one waits for the next surface.
                // Because the field is static, whichever instance creates a surface first consumes
                // it.
                OnHighVersionListener listener = sHighVersionListener;
                sHighVersionListener = null;
                if (listener != null) {
                    listener.onResume();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Installed here so the size is captured even when no caller ever sets a prepared
        // listener.
        super.setOnPreparedListener(mPreparedListener);
    }

    public static void setHighVersionListener(OnHighVersionListener listener) {
        sHighVersionListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    /**
     * The caller's listener runs after the video size has been read from the prepared player.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // The caller's listener is only stored. The internal wrapper is installed again so it
        // stays the one VideoView calls.
        mOnPreparedListener = listener;
        super.setOnPreparedListener(mPreparedListener);
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // These stay 0 until the first prepare, and release(true) resets them to 0.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes, such as a first layout pass, are not reported, so the listener only sees
        // usable dimensions.
        if (mOnSizeChangedListener != null && w > 0 && h > 0) {
            mOnSizeChangedListener.onSizeChanged();
        }
    }

    @Override
    public void start() {
        // mPause is true only after pause(). start, resume, stopPlayback and release clear it, so
        // before the first start isPause() is false even though nothing plays.
        mPause = false;
        super.start();
    }

    @Override
    public void pause() {
        mPause = true;
        super.pause();
    }

    @Override
    public void resume() {
        mPause = false;
        super.resume();
    }

    @Override
    public void stopPlayback() {
        mPause = false;
        super.stopPlayback();
    }

    public boolean isPause() {
        return mPause;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Drops the player; with clearTarget the view also forgets its size, so the next video is
     * measured anew.
     */
    public void release(boolean clearTarget) {
        // Calls the parent's stopPlayback directly and clears the pause flag itself. With
        // clearTarget false the last video size is kept for reuse.
        super.stopPlayback();
        mPause = false;
        if (clearTarget) {
            mVideoWidth = 0;
            mVideoHeight = 0;
        }
    }
}
