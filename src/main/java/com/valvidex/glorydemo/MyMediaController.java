/*
 * Implements the player's media controller as a PopupWindow pinned to the bottom of the anchor
 * view. It holds a play/pause button, a seek bar, and elapsed and total time labels. show() opens
 * the window and starts two main-thread timers: one refreshes progress each second while playing,
 * the other hides the window after three seconds. Dismissing the window cancels both timers and
 * calls the hidden listener. setMediaPlayer must come before the controls are touched, and
 * setAnchorView before show() can open the window.
 */
package com.valvidex.glorydemo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * description：播放器的控制条：播放/暂停按钮、进度条和已播/总时长，点一下画面时在画面底部的弹窗里显示 3 秒
 */
public class MyMediaController implements IMediaController {
    private static final int SHOW_TIMEOUT = 3000;
    /**
     * The seek bar runs from 0 to 1000 and maps proportionally onto the media length, so each step
     * is a thousandth of the duration.
     */
    private static final int SEEK_MAX = 1000;

    /**
     * Every timer and listener runs on the main looper, so mDragging and the views are only
     * touched from one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PopupWindow mWindow;
    private final ImageView mPlayButton;
    private final SeekBar mSeekBar;
    private final TextView mProgressLeft;
    private final TextView mProgressRight;
    private MediaPlayerControl mPlayer;
    private View mAnchor;
    /**
     * True while the user holds the thumb. It stops the timer from moving the thumb under the
     * finger.
     */
    private boolean mDragging;
    private OnShownListener mOnShownListener;
    private OnHiddenListener mOnHiddenListener;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                refreshProgress();
            }
            // Re-posts itself once a second only while the window is visible and the player is
            // playing. After a pause it stays stopped until show() runs again.
            if (isShowing() && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public MyMediaController(Context context) {
        // Inflated with no parent, because the popup created below becomes its container.
        View root = LayoutInflater.from(context).inflate(R.layout.avplayer_media_controller, null);
        mPlayButton = (ImageView) root.findViewById(R.id.play_button);
        mSeekBar = (SeekBar) root.findViewById(R.id.seekBar);
        mProgressLeft = (TextView) root.findViewById(R.id.progressLeft);
        mProgressRight = (TextView) root.findViewById(R.id.progressRight);
        mSeekBar.setMax(SEEK_MAX);
        // Full width, and as tall as the layout needs.
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing both timers here covers hide() and any other way the window is
                // dismissed.
                mHandler.removeCallbacks(mFadeOut);
                mHandler.removeCallbacks(mShowProgress);
                if (mOnHiddenListener != null) {
                    mOnHiddenListener.onHidden();
                }
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // show() posts an immediate refresh, so the button icon flips to the new state,
                // and it restarts the timeout.
                show();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Multiplying before dividing keeps the fraction. For example, a duration of
                    // 90000 ms with progress 250 seeks to 22500 ms.
                    long position = mPlayer.getDuration() * progress / SEEK_MAX;
                    mPlayer.seekTo(position);
                    mProgressLeft.setText(formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // The window stays up during a drag. Releasing calls show(), which restarts the
                // three-second timeout.
                mHandler.removeCallbacks(mFadeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                show();
            }
        });
    }

    public void setOnShownListener(OnShownListener listener) {
        mOnShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mOnHiddenListener = listener;
    }

    /** The pop-up window the controls show in. */
    public PopupWindow getWindow_2() {
        return mWindow;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPlayButton.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        refreshProgress();
    }

    @Override
    public void show() {
        // The popup can only be placed once the anchor is attached and has a window token. Until
        // then, show() opens nothing.
        if (!isShowing() && mAnchor != null && mAnchor.getWindowToken() != null) {
            mWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
            if (mOnShownListener != null) {
                mOnShownListener.onShown();
            }
        }
        // This check also runs when the window was already showing, so every call restarts the
        // refresh and pushes the hide back a full three seconds.
        if (isShowing()) {
            mHandler.removeCallbacks(mShowProgress);
            mHandler.post(mShowProgress);
            mHandler.removeCallbacks(mFadeOut);
            mHandler.postDelayed(mFadeOut, SHOW_TIMEOUT);
        }
    }

    @Override
    public void hide() {
        if (isShowing()) {
            mWindow.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /** Shows the player's position, length and buffer, and play or pause on the button. */
    public void refreshProgress() {
        if (mPlayer == null) {
            return;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (duration > 0) {
            // Skipped while the duration is unknown (0 or less), which also avoids dividing by
            // zero. For example, 30000 ms of 120000 ms gives 250.
            mSeekBar.setProgress((int) (SEEK_MAX * position / duration));
        }
        // The buffer percentage (0 to 100) is scaled to the bar; for example, 40 gives 400.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * SEEK_MAX / 100);
        mProgressLeft.setText(formatTime(position));
        mProgressRight.setText(formatTime(duration));
        boolean playing = mPlayer.isPlaying();
        mPlayButton.setImageResource(playing ? R.drawable.avplayer_ic_player_stop : R.drawable.avplayer_ic_player_play);
        mPlayButton.setContentDescription(playing ? "暂停" : "播放");
    }

    private static String formatTime(long ms) {
        // Negative values show as 00:00. Seconds are truncated, so 59999 ms shows as 00:59.
        long seconds = Math.max(ms, 0) / 1000;
        if (seconds >= 3600) {
            // An hour or more adds an hours field; for example, 3725000 ms gives 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
