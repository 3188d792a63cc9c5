/*
 * Plays resource files through MusicAndVideoActivity, built with the extras the adapter passes,
 * against a FarmerServer started for each test. Robolectric's ShadowMediaPlayer reads no bytes. So
 * open first fetches the file over HTTP and registers, for that exact URL, either media info of
 * the given duration or an IOException. The player then behaves as the server's real answer
 * dictates. Each test then advances the main looper's clock with idleFor, which lets preparation,
 * playback, completion and the control timeout happen.
 */
package com.valvidex.glorydemo;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoView;

import server.FarmerServer;

import org.junit.After;
import org.junit.Before;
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
import java.net.HttpURLConnection;
import java.net.URL;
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
    private FarmerServer server;

    @Before
    public void startServer() throws Exception {
        // Every URL is built from server.url(), so nothing depends on a fixed port.
        server = FarmerServer.start(0);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each test works on its own server.
        server.stop();
    }

    /**
     * Opens the player on a resource file of the server. Robolectric's MediaPlayer reads no bytes: it is
     * told what the server answers, a medium of the given length or a failure.
     */
    private MusicAndVideoActivity open(String file, String title, String mp3cover, int duration) throws IOException {
        // The same string is the key registered with ShadowMediaPlayer and the intent's url extra;
        // if the two differed, the shadow would have nothing registered for the player's source.
        String url = server.url() + "files/res/" + file;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() == 200) {
            // MediaInfo takes the duration and a 500 ms preparation delay, so the player is still
            // preparing until the clock has advanced more than 500 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 500));
        } else {
            // Any answer other than 200 becomes an exception for this URL, with the status code in
            // its message.
            ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("HTTP " + connection.getResponseCode()));
        }
        connection.disconnect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicAndVideoActivity.class)
                .putExtra("url", url).putExtra("title", title).putExtra("cover", "");
        if (mp3cover != null) {
            // Only audio gets an mp3cover extra; for video it is left out entirely, not set to
            // null.
            intent.putExtra("mp3cover", mp3cover);
        }
        return Robolectric.buildActivity(MusicAndVideoActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void audioPlaysAndItsControlsWorkIt() throws IOException {
        // A duration of 75000 ms is 75 s, shown below as "01:15".
        MusicAndVideoActivity activity = open("5001.wav", "果树修剪讲解", server.url() + "files/img/cover.png", 75000);
        PLVideoView video = activity.findViewById(R.id.VideoView);
        // Still preparing here, since no time has passed yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // 600 ms passes the 500 ms preparation delay, so playback has started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("果树修剪讲解", text(activity.getWindow().getDecorView(), R.id.tv_topbar_title));

        // A tap shows the controls with the top bar; the button pauses; both go after 3 seconds.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The controls sit in a popup window, so they are read from the application's latest
        // popup, not from the activity's view tree.
        View controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("01:15", text(controls, R.id.progressRight));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_topBar).getVisibility());
        controls.findViewById(R.id.play_button).performClick();
        assertFalse(video.isPlaying());
        // Three seconds with no further touch is enough for the top bar to hide.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_topBar).getVisibility());
    }

    @Test
    public void videoPlaysToItsEnd() throws IOException {
        MusicAndVideoActivity activity = open("5006.avi", "插秧视频", null, 2000);
        PLVideoView video = activity.findViewById(R.id.VideoView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(video.isPlaying());
        // Another 2 s takes playback past its 2000 ms length, so completion fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(video.isPlaying());
        assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
        View controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("00:02", text(controls, R.id.progressLeft));
        // The pause-and-play button's content description is back to the play label after
        // completion.
        assertEquals("播放", controls.findViewById(R.id.play_button).getContentDescription());
    }

    @Test
    public void aFailingUrlShowsThePlayersError() throws IOException {
        // A paid resource's file without the key that buying hands out: the server answers 404.
        open("5002.avi", "嫁接演示", null, 1000);
        // The exception is registered for this URL, so the failure needs no preparation delay; a
        // plain idle runs what the player posted.
        shadowOf(getMainLooper()).idle();
        assertEquals("播放器打开失败", ShadowToast.getTextOfLatestToast());
    }
}
