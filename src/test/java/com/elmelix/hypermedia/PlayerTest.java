/*
 * Each test drives the book player activity under Robolectric from start to finish. It writes a
 * book into a temporary folder, either packed as a .dbz zip or as a plain document.dbplayer, and
 * starts DBPlayerTest with the path in the "content_root_path" extra. It then waits for the
 * player's top layout, acts through touches, clicks and key events, and checks the layout's page
 * and scene indexes, the side menu lists, the media managers and the activity's result. The menu
 * bar, thumbnail view and media managers are reached through static accessors, not through the
 * activity.
 */
package com.elmelix.hypermedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.hypermedia.core.AudioManager;
import com.elmelix.hypermedia.core.MTopLayout;
import com.elmelix.hypermedia.core.VideoManager;
import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.elmelix.hypermedia.dreambookplayer.FileSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static com.elmelix.hypermedia.DbzBooks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Config(application = Application.class) makes Robolectric create a plain android.app.Application
 * instead of the application class named in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerTest {
    /**
     * Each test gets a new root folder that JUnit deletes afterwards, so books and unpacked
     * folders never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens a packed book at page 0, scene 0, moves on one scene and leaves through the confirm
     * dialog. The result must then carry the archive path and the position reached.
     */
    @Test public void opensDbzAndHandsBackPageAndScene() throws Exception {
        // Registers the FileSearchActivity.root path with ShadowStatFs, so StatFs queries on it
        // report 1000 blocks for the total, free and available counts.
        ShadowStatFs.registerStats(FileSearchActivity.root, 1000, 1000, 1000);
        // The archive spring.dbz holds a single entry, document.dbplayer, whose content is BOOK.
        File dbz = write(new File(tmp.getRoot(), "spring.dbz"), zip("document.dbplayer", BOOK));
        Intent intent = new Intent().putExtra("content_root_path", dbz.getPath())
                .putExtra("current_page_index", 0).putExtra("current_scene_index", 0);
        // setup() runs the activity through create, start, post-create, resume and visible before
        // get() returns it.
        DBPlayerTest activity = Robolectric.buildActivity(DBPlayerTest.class, intent).setup().get();

        // The layout is polled for because it only appears once the archive has been unpacked, and
        // the second test shows that unpacking runs as an AsyncTask.
        waitFor(() -> layout(activity) != null);
        MTopLayout layout = layout(activity);
        // The archive is unpacked into a sibling folder named after its base name: spring.dbz
        // becomes spring/.
        assertTrue(new File(tmp.getRoot(), "spring/document.dbplayer").exists());
        idle(100);
        swipe(layout, 150, 400, 150, 100, 40);   // up: the next scene
        // The upward swipe raises the scene index from 0 to 1, and the page index stays at 0.
        assertEquals(1, layout.getCurrentSceneIndex());

        // The back key does not finish the activity at once; it raises an AlertDialog, and its
        // positive button confirms leaving.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets work posted by the confirm click run before isFinishing is checked.
        idle(10);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The path handed back is the .dbz archive the caller passed, not the unpacked document
        // inside spring/.
        assertEquals(dbz.getPath(), result.getStringExtra("content_root_path"));
        // A default of -1 makes a missing extra fail visibly instead of passing as 0.
        assertEquals(0, result.getIntExtra("current_page_index", -1));
        assertEquals(1, result.getIntExtra("current_scene_index", -1));
    }

    /**
     * Destroys the activity before its unpack task has run, then runs the task. The task must
     * still write the unpacked document without crashing on the destroyed activity.
     */
    @Test public void leavingWhileTheDbzUnpacksDoesNotCrash() throws Exception {
        ShadowStatFs.registerStats(FileSearchActivity.root, 1000, 1000, 1000);
        File dbz = write(new File(tmp.getRoot(), "spring.dbz"), zip("document.dbplayer", BOOK));
        // PausedExecutorService queues every AsyncTask submitted after the override until runAll,
        // so the unpack is still pending when the activity is destroyed.
        PausedExecutorService unpacking = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(unpacking);
        ActivityController<DBPlayerTest> player = Robolectric.buildActivity(DBPlayerTest.class,
                new Intent().putExtra("content_root_path", dbz.getPath())).setup();
        player.pause().stop().destroy();   // left (or turned) before the book is unpacked
        // runAll executes the queued unpack only now, and the idle then runs any main-thread
        // completion it posts.
        unpacking.runAll();
        idle(10);
        assertTrue(new File(tmp.getRoot(), "spring/document.dbplayer").exists());
    }

    /**
     * The qualifiers fix an 800 by 480 dp landscape screen, which every touch coordinate in this
     * test assumes.
     */
    @Test @Config(qualifiers = "w800dp-h480dp")
    public void inBookAdvertMenusSelectionAndQuestionPhoto() throws Exception {
        // The document is written already unpacked. It gets an advert line at the top and a camera
        // line after the line "夜来风雨声"; the 5 on that camera line is the number the logged answer
        // carries as "question".
        File doc = write(new File(tmp.getRoot(), "spring/document.dbplayer"), "advert 1\n"
                + BOOK.replace("text 夜来风雨声\n", "text 夜来风雨声\ncamera 5 600 500 400 200\n"));
        Intent intent = new Intent().putExtra("content_root_path", doc.getPath());
        DBPlayerTest activity = Robolectric.buildActivity(DBPlayerTest.class, intent).setup().get();
        MTopLayout layout = layout(activity);
        assertNotNull(view(layout, "imageView_advert"));
        // The advert is still showing after five seconds of idling; the next steps end its fade.
        idle(5000);
        // The screen draws the fading advert until the fade ends.
        View advert = (View) view(layout, "imageView_advert").getParent();
        idle(1000);
        // This drives the parent's animation at the current time, as a frame draw would, so an
        // animation whose time has run out finishes. After that the advert view must be gone.
        advert.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
        assertNull(view(layout, "imageView_advert"));
        View menu = MTopLayout.getMenuBarView().getMenuView();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Contents: the second article.
        view(menu, "btnContentsList").performClick();
        idle(200);
        ListView list = view(menu, "sideListView");
        // BOOK has two articles, so the contents list has two rows, and row 1 is the second
        // article.
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).performClick();
        idle(200);
        // The page index counts articles from 0, so choosing row 1 opens page 1.
        assertEquals(1, layout.getCurrentPageIndex());

        // A bookmark on it, listed.
        view(menu, "btnBookmark").performClick();
        // The bookmark list reuses the same sideListView, so the list variable still points at the
        // current list.
        view(menu, "textView_sidemenu_Bookmarks").performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The label counts from one, page then scene: page index 1 with scene index 0 reads "2-1".
        assertEquals("2-1", ((TextView) view(row(list, 0), "textView_bookmark_page")).getText().toString());

        // Search, then go to the hit.
        view(menu, "textView_sidemenu_Search").performClick();
        EditText keyword = view(menu, "editText_searchbar");
        keyword.setText("风雨");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search finishes later, so the test polls until the count text reports one hit before
        // it reads the rows.
        waitFor(() -> "总共:1个".equals(((TextView) view(menu, "search_num")).getText().toString()));
        row(list, 0).performClick();
        idle(200);
        assertEquals(0, layout.getCurrentPageIndex());
        // The hit's line is in the first article's second scene, so clicking it opens page 0,
        // scene 1.
        assertEquals(1, layout.getCurrentSceneIndex());
        swipe(layout, 600, 400, 600, 400, 10);   // closes the side menu
        idle(500);
        assertFalse(MTopLayout.getMenuBarView().getToolbarSideOpen());

        // Select the line "夜来风雨声": copy it, highlight it blue, write a memo on it.
        longPress(layout, 400, 110);
        View bar = layout.getTextSelectHandlerBarView().getTextSelectbar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        view(bar, "imageView_text_copy").performClick();
        // Copying puts exactly the selected line on the clipboard, read here through the older
        // android.text.ClipboardManager.
        assertEquals("夜来风雨声", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        view(bar, "imageView_hightlight_blue").performClick();
        // getIdentifier resolves the drawable's id by its name, so the check holds whatever number
        // the build gives it.
        int delete = activity.getResources().getIdentifier("dbp_text_handle_delete", "drawable", activity.getPackageName());
        // After the blue highlight, the delete-highlight button must show the
        // dbp_text_handle_delete drawable, checked through the resource id the drawable was
        // created from.
        assertEquals(delete, shadowOf(((ImageView) view(bar, "imageView_delete_hightlight")).getDrawable()).getCreatedFromResId());
        view(bar, "imageView_add_memo").performClick();
        ((EditText) view(layout.getTextSelectHandlerBarView().getMemoDialog(), "editText_memo_dialog")).setText("风雨夜");
        swipe(layout, 600, 400, 600, 400, 10);   // closes the memo, keeping it
        idle(500);
        view(menu, "btnContentsList").performClick();
        view(menu, "textView_sidemenu_Memo").performClick();
        // The memo list's first row shows the memo text typed in the dialog, which proves the memo
        // was kept when the dialog closed.
        assertEquals("风雨夜", ((TextView) view(row(list, 0), "textView_menulist_main")).getText().toString());
        swipe(layout, 600, 400, 600, 400, 10);
        idle(500);

        // Thumbnails open and close.
        view(menu, "btnThumbnail").performClick();
        // The same button toggles the thumbnail view: the first click makes it visible and the
        // second sets it to GONE.
        assertEquals(View.VISIBLE, MTopLayout.getThumbnailModeView().getThumbnailModeView().getVisibility());
        view(menu, "btnThumbnail").performClick();
        assertEquals(View.GONE, MTopLayout.getThumbnailModeView().getThumbnailModeView().getVisibility());

        // The question's photo box asks the camera; its photo goes back as the answer.
        ShadowLog.clear();
        swipe(layout, 500, 400, 500, 400, 10);
        // getNextStartedActivityForResult returns the camera request, and receiveResult needs that
        // same intent to route the result back to the activity.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Bytes are written at the path the layout handed the camera, because the result comes
        // back with no data intent and the photo is read from that path.
        write(new File(layout.getQuestionCameraPath()), zip());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The logged answer is JSON that names question 5, the number on the camera line.
        assertTrue(ShadowLog.getLogsForTag("test").get(0).msg.contains("\"question\":5"));
    }

    @Test @Config(qualifiers = "w800dp-h480dp")
    public void scenesPlayTheirAudioAndVideo() throws Exception {
        // Each media file is written so it exists on disk and registered with ShadowMediaPlayer as
        // a 60000 ms clip with no preparation delay. Without that registration the shadow player
        // cannot prepare that data source.
        File dir = new File(tmp.getRoot(), "media");
        for (String media : new String[]{"DBR File/a.mp3", "DBR File/v.mp4", "DBR File/BackGround.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(write(new File(dir, media), "x").getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The first scene holds audio 7 and a video, the background track plays across scenes, and
        // the second scene holds only text.
        File doc = write(new File(dir, "document.dbplayer"), "background DBR File/BackGround.mp3\narticle 一\nscene\n"
                + "audio 7 0.5 1 DBR File/a.mp3\nvideo 8 0 0 600 400 1 DBR File/v.mp4\nscene\ntext 静\n");
        ActivityController<DBPlayerTest> player = Robolectric.buildActivity(DBPlayerTest.class,
                new Intent().putExtra("content_root_path", doc.getPath()).putExtra("isopenmenu", false)).setup();
        MTopLayout layout = layout(player.get());
        // Both the scene's audio and its video are playing as soon as setup() returns.
        assertTrue(AudioManager.isPlaying(7));
        assertTrue(VideoManager.isPlaying());

        // Pausing the activity stops audio 7 and leaves the background track marked as paused;
        // resuming starts audio 7 again.
        player.pause();
        assertFalse(AudioManager.isPlaying(7));
        assertTrue(AudioManager.isBackgroundPause());
        player.resume();
        assertTrue(AudioManager.isPlaying(7));

        // Moving on to the text-only scene stops both the audio and the video of the scene left
        // behind.
        swipe(layout, 400, 400, 400, 100, 40);   // the next scene stops them
        assertFalse(AudioManager.isPlaying(7));
        assertFalse(VideoManager.isPlaying());
    }

    /**
     * The same line is repeated in three scenes of one article. The search lists it once, and the
     * listed hit is the last occurrence.
     */
    @Test @Config(qualifiers = "w800dp-h480dp")
    public void searchListsARepeatedLineOnceAndOpensTheListedHit() throws Exception {
        File doc = write(new File(tmp.getRoot(), "song/document.dbplayer"),
                "article 歌\nscene\ntext 风雨\nscene\ntext 风雨\nscene\ntext 风雨\n");
        DBPlayerTest activity = Robolectric.buildActivity(DBPlayerTest.class, new Intent().putExtra("content_root_path", doc.getPath())).setup().get();
        MTopLayout layout = layout(activity);
        View menu = MTopLayout.getMenuBarView().getMenuView();
        view(menu, "btnContentsList").performClick();
        view(menu, "textView_sidemenu_Search").performClick();
        ListView list = view(menu, "sideListView");
        EditText keyword = view(menu, "editText_searchbar");
        keyword.setText("风雨");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "总共:1个".equals(((TextView) view(menu, "search_num")).getText().toString()));
        // "1-3" counts from one: the first page, third scene.
        assertEquals("1-3", ((TextView) view(row(list, 0), "textView_search_page")).getText().toString());
        row(list, 0).performClick();
        idle(200);
        // Opening the hit lands on scene index 2, the third scene, which is the scene the label
        // names.
        assertEquals(2, layout.getCurrentSceneIndex());
    }

    @Test @Config(qualifiers = "w800dp-h480dp")
    public void aThumbnailShowsAnotherPageOfTheOpenArticle() throws Exception {
        File doc = write(new File(tmp.getRoot(), "spring/document.dbplayer"), BOOK);
        DBPlayerTest activity = Robolectric.buildActivity(DBPlayerTest.class, new Intent().putExtra("content_root_path", doc.getPath())).setup().get();
        MTopLayout layout = layout(activity);
        view(MTopLayout.getMenuBarView().getMenuView(), "btnThumbnail").performClick();
        idle(100);
        View thumbnails = MTopLayout.getThumbnailModeView().getThumbnailView();
        // The thumbnails are drawn into an offscreen bitmap, as the screen would draw them, before
        // the tap is aimed at a tile.
        thumbnails.draw(new Canvas(Bitmap.createBitmap(thumbnails.getWidth(), thumbnails.getHeight(), Bitmap.Config.ARGB_8888)));   // as the screen draws it
        // The open page's tile is centred; the next page's sits a tile (a fifth of the 480 px) and a margin (a twelfth) lower.
        float x = thumbnails.getWidth() / 2f, y = thumbnails.getHeight() / 2f + 64;
        swipe(thumbnails, x, y, x, y, 10);
        idle(100);
        // A tap on a tile hides the thumbnail view and opens that tile. Here it is the next scene
        // of the same article: page stays 0 and scene becomes 1.
        assertEquals(View.GONE, thumbnails.getVisibility());
        assertEquals(0, layout.getCurrentPageIndex());
        assertEquals(1, layout.getCurrentSceneIndex());
    }

    /**
     * Builds a fresh row view from the adapter with no convertView. It reflects the adapter's
     * current data, but performClick on it reaches only listeners the adapter set on the row
     * itself.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Sends a down event, idles 1000 ms so the long-press check posted by the down event can run,
     * then sends an up event stamped 1000 ms later at the same point.
     */
    private static void longPress(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }
}
