/*
 * Stand-in for the PLDroid player's PLVideoView (com.pili.pldroid.player), which no registry
 * serves, and whose native player is a renderer: a SurfaceView that hands playback on to
 * Android's MediaPlayer. It opens the video on setVideoPath, shows the buffering indicator while
 * opening or buffering, hides the cover view once the first frame shows, and passes the player's
 * news on to the PL listeners and to the media controller.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

import java.util.HashMap;

/**
 * description：a video view over Android's MediaPlayer
 */
public class PLVideoView extends SurfaceView implements SurfaceHolder.Callback, IMediaController.MediaPlayerControl {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String mPath;
    private AVOptions mOptions = new AVOptions();
    private int mState = STATE_IDLE;
    /** Whether to play as soon as the video is open. */
    private boolean mPlayWhenReady;
    private int mBufferPercentage;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mAspectRatio = 1;

    private View mBufferingIndicator;
    private View mCoverView;
    private IMediaController mMediaController;
    private PLOnInfoListener mOnInfoListener;
    private PLOnErrorListener mOnErrorListener;
    private PLOnCompletionListener mOnCompletionListener;

    /** Opening took longer than the "timeout" option. */
    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PREPARING) {
                release();
                onPlayerError(-3);
            }
        }
    };

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void setBufferingIndicator(View view) {
        mBufferingIndicator = view;
        showBuffering(mState == STATE_PREPARING);
    }

    /** Shown until the first frame. */
    public void setCoverView(View view) {
        mCoverView = view;
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
            controller.setEnabled(isInPlaybackState());
        }
    }

    public void setAVOptions(AVOptions options) {
        mOptions = options;
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    /** 0 the video's own size, 1 fit the view keeping the ratio, 2 fill the view, 3 16:9, 4 4:3. */
    public void setDisplayAspectRatio(int ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    private void openVideo() {
        release();
        if (mPath == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared();
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                requestLayout();
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                onPlayerInfo(what, extra);
                return true;
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercentage = percent;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mState = STATE_ERROR;
                mPlayWhenReady = false;
                boolean network = extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT;
                onPlayerError(network ? -3 : -2);
                return true;
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mState = STATE_COMPLETED;
                mPlayWhenReady = false;
                if (mMediaController != null) {
                    mMediaController.show();
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                }
            }
        });
        try {
            mPlayer.setDataSource(mPath);
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.prepareAsync();
            mState = STATE_PREPARING;
            showBuffering(true);
            mHandler.postDelayed(mTimeoutTask, mOptions.getInteger("timeout", 10000));
        } catch (Exception e) {
            // Told after setVideoPath returns, so listeners set after it hear of it too.
            release();
            mState = STATE_ERROR;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayerError(-2);
                }
            });
        }
    }

    private void onPlayerPrepared() {
        mHandler.removeCallbacks(mTimeoutTask);
        mState = STATE_PREPARED;
        showBuffering(false);
        int startPosition = mOptions.getInteger("start-position", 0);
        if (startPosition > 0) {
            mPlayer.seekTo(startPosition);
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(200, 0);
        }
        if (mMediaController != null) {
            mMediaController.setEnabled(true);
        }
        if (mPlayWhenReady) {
            start();
        }
    }

    private void onPlayerInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mCoverView != null) {
            mCoverView.setVisibility(GONE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            showBuffering(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            showBuffering(false);
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(what, extra);
        }
    }

    private void onPlayerError(int errorCode) {
        mHandler.removeCallbacks(mTimeoutTask);
        showBuffering(false);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(errorCode);
        }
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private boolean isInPlaybackState() {
        return mPlayer != null && (mState == STATE_PREPARED || mState == STATE_PLAYING
                || mState == STATE_PAUSED || mState == STATE_COMPLETED);
    }

    private void release() {
        mHandler.removeCallbacks(mTimeoutTask);
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mState = STATE_IDLE;
    }

    @Override
    public void start() {
        mPlayWhenReady = true;
        if (isInPlaybackState()) {
            mPlayer.start();
            mState = STATE_PLAYING;
        }
    }

    @Override
    public void pause() {
        mPlayWhenReady = false;
        if (isInPlaybackState() && mPlayer.isPlaying()) {
            mPlayer.pause();
            mState = STATE_PAUSED;
        }
    }

    public void stopPlayback() {
        mPlayWhenReady = false;
        release();
        if (mMediaController != null) {
            mMediaController.setEnabled(false);
        }
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mPlayer.seekTo((int) position);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mPlayer != null ? mBufferPercentage : 0;
    }

    /** What is known of the open video: its path, size and length. */
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("path", mPath);
        metadata.put("width", String.valueOf(mVideoWidth));
        metadata.put("height", String.valueOf(mVideoHeight));
        metadata.put("duration", String.valueOf(getDuration()));
        return metadata;
    }

    /** Bits a second, 0 when unknown. */
    public long getVideoBitrate() {
        // This stub reads the bitrate that the file's metadata declares, and it opens the source
        // again on each call (over the network for http paths); the PLDroid player reports the
        // rate while it plays.
        String bitrate = readMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        return bitrate == null ? 0 : Long.parseLong(bitrate);
    }

    /** Frames a second, 0 when unknown. */
    public int getVideoFps() {
        // MediaMetadataRetriever has no frame count below API 28, so this stub gives a fixed 0
        // there. Elsewhere it gives an average over the whole file: 1500 frames over 60000 ms
        // gives 1500 × 1000 / 60000 = 25. The PLDroid player reports the frame rate while it
        // plays.
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        String frames = readMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        long duration = getDuration();
        return frames == null || duration <= 0 ? 0 : (int) (Long.parseLong(frames) * 1000 / duration);
    }

    private String readMetadata(int key) {
        if (mPath == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (mPath.startsWith("http")) {
                retriever.setDataSource(mPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(mPath);
            }
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Released or never opened.
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMediaController != null && isInPlaybackState()) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        float ratio = mAspectRatio == 3 ? 16f / 9 : mAspectRatio == 4 ? 4f / 3
                : mVideoHeight > 0 ? (float) mVideoWidth / mVideoHeight : 0;
        if (ratio > 0 && mAspectRatio != 2) {
            if (mAspectRatio == 0 && mVideoWidth <= width && mVideoHeight <= height) {
                width = mVideoWidth;
                height = mVideoHeight;
            } else if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
