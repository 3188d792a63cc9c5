package com.valvidex.glorydemo;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The player opened as DetailResouceAdapter opens it, on resources of the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicAndVideoActivityTest {
    private static final String BASE = "http://127.0.0.1:1/";

    private MusicAndVideoActivity open(String url, String title, String mp3cover, int duration) {
        if (duration > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 500));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicAndVideoActivity.class)
                .putExtra("url", url).putExtra("title", title).putExtra("cover", "");
        if (mp3cover != null) {
            intent.putExtra("mp3cover", mp3cover);
        }
        return Robolectric.buildActivity(MusicAndVideoActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void audioPlaysAndItsControlsWorkIt() {
        MusicAndVideoActivity activity = open(BASE + "audio.mp3", "第一课", BASE + "cover.png", 75000);
        PLVideoView video = activity.findViewById(R.id.VideoView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("第一课", text(activity.getWindow().getDecorView(), R.id.tv_topbar_title));

        // A tap shows the controls with the top bar; the button pauses; both go after 3 seconds.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        View controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("01:15", text(controls, R.id.progressRight));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_topBar).getVisibility());
        controls.findViewById(R.id.play_button).performClick();
        assertFalse(video.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_topBar).getVisibility());
    }

    @Test
    public void videoPlaysToItsEnd() {
        MusicAndVideoActivity activity = open(BASE + "video.mp4", "实验", null, 2000);
        PLVideoView video = activity.findViewById(R.id.VideoView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(video.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(video.isPlaying());
        assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
        View controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("00:02", text(controls, R.id.progressLeft));
        assertEquals("播放", controls.findViewById(R.id.play_button).getContentDescription());
    }

    @Test
    public void aFailingUrlShowsThePlayersError() {
        String url = BASE + "missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("404"));
        open(url, "缺失", null, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("播放器打开失败", ShadowToast.getTextOfLatestToast());

        // A server that never answers: the player gives up after the activity's 10 s timeout.
        url = BASE + "silent.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, -1));
        MusicAndVideoActivity activity = open(url, "无响应", null, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
