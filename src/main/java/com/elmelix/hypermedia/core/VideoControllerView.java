/*
 * A semi-transparent overlay bar with a play/pause button and a full-screen button that drives the
 * MVideoView given to setMediaPlayer. show makes the bar visible, brings it to the front and
 * restarts a 3000 ms countdown through mHideRunnable, after which hide sets it GONE. A tap on
 * either button acts and then calls show again, so the bar stays up while it is being used. A
 * play/pause tap also records in mButton whether the user paused, for callers that read isButton.
 * setAnchorView has to give the bar a parent before it can be seen.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * description：书中视频的控制条：播放/暂停和全屏按钮，显示 3 秒后自动隐藏
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Fired when the full-screen button is tapped; the bar changes nothing about its own layout
     * for it.
     */
    public interface OnFullScreenListener {
        void onFullScreen();
    }

    /**
     * Milliseconds the bar stays visible after the most recent show call.
     */
    private static final int SHOW_TIMEOUT = 3000;

    /**
     * Null until setMediaPlayer is called; the click handler and updatePausePlay both check for
     * null, so taps before then do nothing to playback.
     */
    private MVideoView mPlayer;
    private OnFullScreenListener mOnFullScreenListener;
    private final Button mPauseButton;
    /**
     * True once the user has paused with the button, so a resume of the page does not restart it.
     */
    private boolean mButton;

    /**
     * Posted by show and removed by both show and hide, so after any show there is at most one
     * pending hide.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VideoControllerView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.parseColor("#99000000"));
        // Starts hidden; only show makes it visible.
        setVisibility(View.GONE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mPauseButton = new Button(activity);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                // Playing means pause and remember the user's pause; anything else means start and
                // clear the flag.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    mButton = true;
                } else {
                    mPlayer.start();
                    mButton = false;
                }
                // The label is refreshed after the toggle so it reflects the new state, and show
                // restarts the 3 s timer.
                updatePausePlay();
                show();
            }
        });
        Button fullScreenButton = new Button(activity);
        fullScreenButton.setText("全屏");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnFullScreenListener != null) {
                    mOnFullScreenListener.onFullScreen();
                }
                // show runs even with no listener, keeping the bar up for another 3 s.
                show();
            }
        });
        bar.addView(mPauseButton);
        bar.addView(fullScreenButton);
        // The button row wraps its content in width and fills the bar's height.
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // No player is set yet at this point, so the label starts as "播放".
        initPauseBtn();
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        mOnFullScreenListener = listener;
    }

    public void setMediaPlayer(MVideoView player) {
        mPlayer = player;
    }

    /**
     * The bar becomes the anchor's child; MTopLayout.positionView then places it over the video.
     */
    public void setAnchorView(ViewGroup anchor) {
        // Re-anchoring to the same parent does nothing; otherwise the bar is detached first,
        // because addView throws IllegalStateException for a view that already has a parent.
        if (getParent() != anchor) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            anchor.addView(this);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        bringToFront();
        // Removing before posting makes repeated show calls extend the timeout rather than queue
        // several hides.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        removeCallbacks(mHideRunnable);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void updatePausePlay() {
        // Reads "暂停" while playing (the next tap pauses) and "播放" otherwise, including when no
        // player is set.
        mPauseButton.setText(mPlayer != null && mPlayer.isPlaying() ? "暂停" : "播放");
    }

    public void initPauseBtn() {
        mPauseButton.setText("播放");
    }

    public void setButton(boolean button) {
        mButton = button;
    }

    public boolean isButton() {
        return mButton;
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 8 dp at a density of 2.0 gives 16.0 px.
        return dp * metrics.density;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the default display and returns its height in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
