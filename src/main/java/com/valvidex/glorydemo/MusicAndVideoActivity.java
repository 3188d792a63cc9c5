/*
 * Plays one audio or video item named by Intent extras in a PLVideoView, with a cover image and a
 * top bar that follows the media controller. onCreate runs initView, initData and initPlayer in
 * that order: initData writes to views that initView found, and initPlayer needs the videoPath
 * read by initData. Lifecycle callbacks start, pause and stop the player, and the activity is
 * itself the info, error and completion listener. Back, from the top bar or the system key,
 * finishes with a slide-to-bottom transition.
 */
package com.valvidex.glorydemo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoView;

public class MusicAndVideoActivity extends VideoPlayerBaseActivity implements PLOnInfoListener, PLOnCompletionListener, PLOnErrorListener {

    private final static String TAG = "demo_player";

    /**
     * Start offset in seconds, multiplied by 1000 for the start-position option; nothing here
     * assigns it, so it stays 0.
     */
    private int startPos;

    private MyMediaController mediaController;

    private PLVideoView mVideoView;
    private ImageView mCoverIv;
    private ImageView mCoverMp3Iv;
    private ProgressBar mProgressBar;
    private RelativeLayout mTopBarLayout;
    private ImageView mTopBarBackIv;
    private TextView mTopBarTitleTv;
    /**
     * Aspect-ratio mode handed to setDisplayAspectRatio in initPlayer.
     */
    private int lookMode = 2;
    private String videoPath;
    private String videoTitle;
    private String videoCover;
    private String musicCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avplayer_music_and_video_activity);
        initView();
        initData();
        initPlayer();
    }

    private void initView() {
        mVideoView = (PLVideoView) findViewById(R.id.VideoView);
        mCoverIv = (ImageView) findViewById(R.id.CoverView);
        mCoverMp3Iv = (ImageView) findViewById(R.id.iv_mp3_cover);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTopBarLayout = (RelativeLayout) findViewById(R.id.rl_topBar);
        mTopBarBackIv = (ImageView) findViewById(R.id.iv_topbar_back);
        mTopBarTitleTv = (TextView) findViewById(R.id.tv_topbar_title);
    }

    /**
     * Any extra may be null. A non-empty mp3cover takes precedence and loads into the music cover
     * view, and the video cover is then not loaded; otherwise a video cover loads into the view
     * that the player also uses as its cover.
     */
    private void initData() {
        videoPath = getIntent().getStringExtra("url");
        videoTitle = getIntent().getStringExtra("title");
        videoCover = getIntent().getStringExtra("cover");
        musicCover = getIntent().getStringExtra("mp3cover");
        if (!TextUtils.isEmpty(videoTitle))
            mTopBarTitleTv.setText(videoTitle);
        if (!TextUtils.isEmpty(musicCover))
            Glide.with(this).load(musicCover).into(mCoverMp3Iv);
        else if (!TextUtils.isEmpty(videoCover))
            Glide.with(this).load(videoCover).into(mCoverIv);
        mTopBarBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
    }

    /**
     * Attaches the indicator, cover view and controller, then the options, then the path and
     * listeners; playback itself starts in onResume.
     */
    private void initPlayer() {
        mVideoView.setBufferingIndicator(mProgressBar);
        mVideoView.setCoverView(mCoverIv);

        // Set some listeners
        mediaController = new MyMediaController(this);
        // The top bar is shown and hidden together with the controller.
        mediaController.setOnShownListener(new MyMediaController.OnShownListener() {
            @Override
            public void onShown() {
                mTopBarLayout.setVisibility(View.VISIBLE);
            }
        });
        mediaController.setOnHiddenListener(new MyMediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                mTopBarLayout.setVisibility(View.GONE);
            }
        });
        mVideoView.setMediaController(mediaController);

        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        // 0 -> software decoding
        options.setInteger("mediacodec", 0);
        options.setInteger("live-streaming", 0);
        options.setInteger("log-level", 1);
        options.setInteger("start-position", startPos * 1000);
        mVideoView.setAVOptions(options);

        mVideoView.setVideoPath(videoPath);
        mVideoView.setDisplayAspectRatio(lookMode);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting here rather than in onCreate restarts playback each time the activity returns
        // to the foreground.
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller's getWindow_2 window is dismissed before pausing; onResume does not show
        // it again.
        mediaController.getWindow_2().dismiss();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the playback and release resources
        mVideoView.stopPlayback();
    }

    @Override
    public void onInfo(int what, int extra) {
        // Only logs; 701, 702, 10002 and any unlisted code do nothing.
        switch (what) {
            case 3:
                Log.d(TAG, "第一帧视频已成功渲染: " + extra + "ms");
                break;
            case 200:
                Log.d(TAG, "连接成功");
                break;
            case 340:
                Log.d(TAG, mVideoView.getMetadata().toString());
                break;
            case 802:
                Log.d(TAG, "硬解失败，自动切换软解");
                break;
            case 901:
                Log.d(TAG, "预加载完成");
                break;
            case 8088:
                Log.d(TAG, "loop 中的一次播放完成");
                break;
            case 701:
            case 702:
                break;
            case 10001:
                Log.d(TAG, "获取到视频的播放角度: " + extra);
                break;
            case 10002:
                break;
            case 10003:
                Log.d(TAG, "取视频的I帧间隔:" + extra);
                break;
            case 10004:
                Log.d(TAG, "视频帧的时间戳, ts = " + extra);
                break;
            case 10005:
                Log.d(TAG, "音频帧的时间戳, ts = " + extra);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(int errorCode) {
        switch (errorCode) {
            case -5:
                Toast.makeText(this, "预加载失败", Toast.LENGTH_SHORT).show();
                break;
            case -4:
                Toast.makeText(this, "拖动失败", Toast.LENGTH_SHORT).show();
                break;
            case -3:
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, "播放器打开失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "unknown error !", Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    @Override
    public void onCompletion() {
        Toast.makeText(this, "播放完成", Toast.LENGTH_SHORT).show();
        mediaController.refreshProgress();
    }

    private void updateStatInfo() {
        // Dividing by 1024 gives the kbps figure used in the status string.
        long bitrate = mVideoView.getVideoBitrate() / 1024;
        final String stat = bitrate + "kbps, " + mVideoView.getVideoFps() + "fps";

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        onClickBack();
    }

    /**
     * Shared by the top-bar back icon and the system back key; the transition is set right after
     * finish so it applies to this activity's exit.
     */
    private void onClickBack() {
        finish();
        overridePendingTransition(R.anim.avplayer_page_stay, R.anim.avplayer_page_to_bottom);
    }

}
