/*
 * Signs in user 1, opens book 101's detail, finds rows in its resource tab by their shown text and
 * taps them, then checks what each tap starts. Before the book is owned, a tap only shows a toast.
 * Ui.own then adds an ownership record straight into the server State, and the detail is opened
 * again so it loads with that ownership. Video, audio and image rows are checked by their intents.
 * The PDF row needs two taps: the first downloads it, and once BookDownManager records it as
 * FINISH, the second opens the PDF reader.
 */
package com.pelnevo.farmer.bookcity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.PhotoViewActivity;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.bookCity.ResourceFragment;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.utils.BookDownManager;
import com.valvidex.glorydemo.MusicAndVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's resources from its detail: audio and video play, a PDF downloads and opens in
 * the PDF reader, an image opens in the photo view; one not yet bought says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    /** The resource row showing the name, tapped. */
    private static void tap(DetailBookActivity screen, String name) {
        RecyclerView rows = BookDetailTest.tab(screen, ResourceFragment.class).getView().findViewById(R.id.recyclerView);
        // This call only waits for at least four rows, because the loop's bound reads the
        // adapter's count.
        Ui.row(rows, 4, 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and laid out by position, so rows below the first screen are
            // reached too.
            View row = Ui.row(rows, 4, i);
            if (Ui.texts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
        // When no row shows the name, the test fails with the missing name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void eachKindOfResourceOpensInItsViewerOnceBought() throws Exception {
        State state = AppTest.server().state;
        UserBean user = AppTest.signIn(1);
        AppTest.downloads();
        DetailBookActivity screen = BookDetailTest.detail("101");
        tap(screen, "嫁接演示");
        assertEquals("请购买后查看", ShadowToast.getTextOfLatestToast());
        // A book not yet bought starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The detail is opened again after ownership is added, so it fetches the book with the new
        // ownership.
        Ui.own(state, user.getUserId(), "101");
        screen = BookDetailTest.detail("101");
        tap(screen, "嫁接演示");
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicAndVideoActivity.class.getName(), video.getComponent().getClassName());
        // The url extra ends in the resource's file name.
        assertTrue(video.getStringExtra("url").endsWith("5002.avi"));
        tap(screen, "果树修剪讲解");
        Intent audio = shadowOf(screen).getNextStartedActivity();
        assertEquals("果树修剪讲解", audio.getStringExtra("title"));
        assertTrue(audio.getStringExtra("mp3cover").endsWith("book101.png"));
        tap(screen, "果树品种图");
        Intent photo = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());

        // The first tap on the PDF resource downloads it rather than opening it.
        tap(screen, "果树管理月历");
        // The user id, as a string, is the key of the download record and part of the reader's
        // path.
        String id = "" + user.getUserId();
        AppTest.waitPassing(() -> {
            // The download record is keyed by user id, resource name and type "配套资源".
            BookDownModel m = BookDownManager.getBookDownDB(id, "果树管理月历", "配套资源");
            return m != null && m.getState() == DownState.FINISH;
        });
        // Now that the download has finished, the same tap opens the reader.
        tap(screen, "果树管理月历");
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals("配套资源", pdf.getStringExtra("type"));
        ReaderPdfViewActivity reader = Ui.start(pdf);
        // The reader loads the file from a folder per user, "/peiTao/USER" followed by the id.
        assertTrue(shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadedUrl().contains("/peiTao/USER" + id + "/"));
    }
}
