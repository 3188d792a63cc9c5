/*
 * Runs trial reading for book 101 (PDF), 201 (EPUB) and 301 (DBZ) from their detail screens. read
 * taps the trial button, waits for a new MaterialDialog and checks its text names the book and the
 * kind of copy. It then waits for BookDownManager's record to reach FINISH and checks that the
 * dialog closed and the ".enc" copy exists for non-DBZ files. Finally it taps again and answers
 * the intent that starts the reader. play starts the DBZ player and checks it is on chapter 0,
 * page 0, scene 0. The test then checks that all three ids are on the "sp_try" trial shelf.
 */
package com.pelnevo.farmer.bookcity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elmelix.hypermedia.DbzBooks;
import com.elmelix.hypermedia.core.ContentsArticleListData;
import com.elmelix.hypermedia.core.CoreLib;
import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.utils.BookDownManager;
import com.pelnevo.farmer.utils.SPUtils;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trial reading of each format from the book detail: the trial file downloads with the
 * download dialog, is enciphered (PDF, EPUB), goes on the local trial shelf and opens in its reader.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialReadTest {

    /** Taps 试读 on the book's detail until the trial copy is downloaded, taps it again and answers the reader started. */
    static Intent read(String bookId, String name, String type, int button) throws Exception {
        // This overload opens a fresh detail screen for the book, then does the same.
        return read(BookDetailTest.detail(bookId), name, type, button);
    }

    static Intent read(DetailBookActivity screen, String name, String type, int button) throws Exception {
        // The dialog shown before the tap is kept, so the wait below needs a newer one and not one
        // left from an earlier read.
        android.app.Dialog earlier = ShadowDialog.getLatestDialog();
        screen.findViewById(button).performClick();
        AppTest.waitPassing(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != earlier);
        String shown = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        // Type "试读资源" expects "(试读本)" after the book name. Any other type expects "(原本)".
        assertTrue(shown, shown.startsWith("您即将下载《" + name + "》" + ("试读资源".equals(type) ? "(试读本)" : "(原本)")));
        // Download records are looked up under the signed-in user's id, or under "0" when nobody
        // is signed in.
        String user = com.pelnevo.farmer.utils.UserUtils.getInstance().getUser() == null ? "0"
                : "" + com.pelnevo.farmer.utils.UserUtils.getInstance().getUser().getUserId();
        AppTest.waitPassing(() -> {
            BookDownModel m = BookDownManager.getBookDownDB(user, name, type);
            return m != null && m.getState() == DownState.FINISH;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BookDownModel m = BookDownManager.getBookDownDB(user, name, type);
        // A path ending in ".dbz" must have no ".enc" file beside it, and any other path must have
        // one. The assertEquals checks both directions.
        boolean enciphered = !m.getBookPath().endsWith(".dbz");
        assertEquals(enciphered, new File(m.getBookPath() + ".enc").exists());
        if (enciphered) {
            // Read as ISO-8859-1, each byte becomes one char, so "%PDF" at the start would mean
            // the bytes were stored plain.
            assertFalse(new String(Files.readAllBytes(new File(m.getBookPath() + ".enc").toPath()), "ISO-8859-1").startsWith("%PDF"));
        }
        // Intents queued earlier are cleared, so the next one taken is the reader started by the
        // second tap.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(button).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        StringBuilder extras = new StringBuilder();
        // The values of every extra are searched for the file name, because the key holding the
        // path is not the same for each reader.
        for (String key : reader.getExtras().keySet()) {
            extras.append(reader.getExtras().get(key)).append('\n');
        }
        assertTrue(extras.toString(), extras.toString().contains(new File(m.getBookPath()).getName()));
        return reader;
    }

    /** Starts the DBZ player as asked and answers it once it shows the book's first chapter, first scene. */
    static DBPlayerTest play(Intent dbz, String firstChapter) throws Exception {
        assertEquals(DBPlayerTest.class.getName(), dbz.getComponent().getClassName());
        DBPlayerTest player = Ui.start(dbz);
        // The wait ends either on a page layout or on the player finishing. A finish then fails
        // with the latest toast as its message.
        AppTest.waitPassing(() -> DbzBooks.layout(player) != null || player.isFinishing());
        assertFalse(ShadowToast.getTextOfLatestToast(), player.isFinishing());
        // This is the name of chapter 0 as CoreLib lists it.
        assertEquals(firstChapter, CoreLib.getContentsArticleListData(new ContentsArticleListData(), 0).contentsArticleListName);
        assertEquals(0, DbzBooks.layout(player).getCurrentPageIndex());
        assertEquals(0, DbzBooks.layout(player).getCurrentSceneIndex());
        return player;
    }

    @Test
    public void eachFormatsTrialDownloadsGoesOnTheTrialShelfAndOpensInItsReader() throws Exception {
        AppTest.server();
        AppTest.downloads();
        // rbThree is the trial button on the detail.
        Intent pdf = read("101", "果树栽培技术", "试读资源", R.id.rbThree);
        ReaderPdfViewActivity pdfReader = Ui.start(pdf);
        String url = shadowOf((WebView) pdfReader.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/pdfjs/web/viewer.html?file=file:///"));
        assertTrue(new String(Files.readAllBytes(new File(url.substring(url.indexOf("file:///", 10) + 7)).toPath()), "ISO-8859-1").startsWith("%PDF"));

        Intent epub = read("201", "水稻高产种植", "试读资源", R.id.rbThree);
        assertEquals(FBReader.class.getName(), epub.getComponent().getClassName());
        Activity epubReader = Ui.start(epub);
        // FBReader shows the EPUB's first chapter title among the texts on its screen.
        assertTrue(Ui.texts(epubReader.getWindow().getDecorView()).contains("第1章 育秧"));

        play(read("301", "茶园四季", "试读资源", R.id.rbThree), "第1章 春采");

        // The trial shelf is JSON stored under "sp_try". Any context reaches the same preferences,
        // so the PDF reader serves here.
        String shelf = SPUtils.getString(pdfReader, "sp_try");
        assertTrue(shelf.contains("\"bookId\":\"101\"") && shelf.contains("\"bookId\":\"201\"") && shelf.contains("\"bookId\":\"301\""));
    }
}
