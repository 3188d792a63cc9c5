/*
 * Downloads, enciphers and opens owned books through DetailBookActivity against the server
 * replacement. owner grants a signed-in user a book by adding an ownership row straight to the
 * server state, and detail opens the detail screen once its title has loaded. record looks up the
 * download record by user and name. read presses the read button twice, first to download until
 * the record reaches FINISH and then to open; BookShelfTest reuses these helpers. Holding the
 * server state's monitor keeps a download from getting past its start, so pause and resume can be
 * watched.
 */
package com.pelnevo.farmer.bookcase;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.pelnevo.farmer.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads of a book (BookDownManager over FileDownloader) from its detail screen, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownTest {

    /** A signed-in reader who owns the book (test-only setup on the server). */
    static UserBean owner(String bookId) throws Exception {
        State st = AppTest.server().state;
        UserBean user = AppTest.signIn(1);
        State.Own own = new State.Own();
        own.userId = user.getUserId();
        own.bookId = bookId;
        // The row ties the user's id to bookId on the server, so the server reports the book as
        // owned by this user.
        st.owned.add(own);
        return user;
    }

    /** The book's detail screen, its detail loaded. */
    static DetailBookActivity detail(String bookId) {
        Application app = RuntimeEnvironment.getApplication();
        DetailBookActivity detail = Robolectric.buildActivity(DetailBookActivity.class,
                new Intent(app, DetailBookActivity.class).putExtra("bookid", bookId)).setup().get();
        // A non-empty bookName is the sign that the detail request has answered.
        AppTest.waitPassing(() -> ((TextView) detail.findViewById(R.id.bookName)).length() > 0);
        return detail;
    }

    static BookDownModel record(UserBean user, String name) {
        // Records are keyed by the user id as a string, the book name and the resource label; 正式资源
        // is the label for full books, and BookShelfTest finds trial downloads under 试读资源.
        return BookDownManager.getBookDownDB(user.getUserId() + "", name, "正式资源");
    }

    /** Reads an owned book: the first press downloads it, the next opens it; the reader's intent. */
    static Intent read(DetailBookActivity detail, UserBean user, String name) {
        detail.findViewById(R.id.rbTwo).performClick();
        // The null check comes first because no record exists until the download has started.
        AppTest.waitPassing(() -> record(user, name) != null && record(user, name).getState() == DownState.FINISH);
        detail.findViewById(R.id.rbTwo).performClick();
        // The second press finds the file done and starts a reader; idling lets that start happen,
        // and the result is null if nothing started.
        shadowOf(getMainLooper()).idle();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void downloadStopsGoesOnInTheBackgroundAndEnciphersTheFinishedFile() throws Exception {
        AppTest.downloads();
        UserBean user = owner("201");
        DetailBookActivity detail = detail("201");
        State st = AppTest.server().state;
        // While the server is held, the download waits at its start; the dialog shows it.
        synchronized (st) {
            detail.findViewById(R.id.rbTwo).performClick();
            AppTest.waitPassing(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.getContentView().getText().toString().startsWith("您即将下载《水稻高产种植》(原本)"));
            // Confirming starts the download; with the monitor held it gets no further than PAUSE,
            // and the dialog closes.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            AppTest.waitPassing(() -> record(user, "水稻高产种植").getState() == DownState.PAUSE);
            assertFalse(dialog.isShowing());
        }
        BookDownModel paused = record(user, "水稻高产种植");
        String path = paused.getBookPath();
        assertTrue(path.endsWith("/DownLoad/realRead/USER" + user.getUserId() + "/水稻高产种植.epub"));
        // The plain file's path ends in .epub under the user's folder; no .enc file exists while
        // the download is unfinished.
        assertFalse(new File(path + ".enc").exists());

        synchronized (st) {
            detail.findViewById(R.id.rbTwo).performClick();
            // On a paused download the dialog shows again; its negative button closes it, yet the
            // download runs on once the monitor is released.
            AppTest.waitPassing(() -> ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        AppTest.waitPassing(() -> record(user, "水稻高产种植").getState() == DownState.FINISH);
        BookDownModel done = record(user, "水稻高产种植");
        // The same downloadId means the download resumed rather than restarted. At FINISH,
        // startBytes equals totalBytes, only the .enc copy is left, and enciphering keeps the
        // length.
        assertEquals(paused.getDownloadId(), done.getDownloadId());
        assertTrue(done.getTotalBytes() > 0);
        assertEquals(done.getTotalBytes(), done.getStartBytes());
        assertFalse(new File(path).exists());
        assertEquals((long) done.getTotalBytes(), new File(path + ".enc").length());
    }

    @Test
    public void thePdfReaderShowsTheDecipheredCopyAndDeletesItOnLeaving() throws Exception {
        AppTest.downloads();
        UserBean user = owner("101");
        Intent intent = read(detail("101"), user, "果树栽培技术");
        assertEquals(ReaderPdfViewActivity.class.getName(), intent.getComponent().getClassName());
        // pdfPath names the enciphered file; the reader loads a deciphered copy into the pdf.js
        // viewer, whose file query holds that copy's path.
        String enc = intent.getStringExtra("pdfPath");
        ActivityController<ReaderPdfViewActivity> reader = Robolectric.buildActivity(ReaderPdfViewActivity.class, intent).setup();
        String url = shadowOf((WebView) reader.get().findViewById(R.id.webView)).getLastLoadedUrl();
        String viewer = "file:///android_asset/pdfjs/web/viewer.html?file=file:///";
        assertTrue(url.startsWith(viewer));
        File dec = new File(url.substring(viewer.length()));
        assertEquals(new File(FileUtils.getDecFilePath(reader.get()), "realRead/USER" + user.getUserId() + "/果树栽培技术.pdf"), dec);
        // Enciphered on download, deciphered for reading: the server's file again.
        byte[] served;
        // Fetching bookUrl gives the bytes the server served: a PDF, unlike the .enc file, and
        // equal to the deciphered copy.
        try (InputStream in = new URL(record(user, "果树栽培技术").getBookUrl()).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(new String(served, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertFalse(Arrays.equals(served, Files.readAllBytes(new File(enc).toPath())));
        assertArrayEquals(served, Files.readAllBytes(dec.toPath()));

        reader.get().findViewById(R.id.backIv).performClick();
        assertTrue(reader.get().isFinishing());
        // The finished reader is driven through pause, stop and destroy; afterwards the deciphered
        // copy is deleted while the .enc file stays.
        reader.pause().stop().destroy();
        assertFalse(dec.exists());
        assertTrue(new File(enc).exists());
    }

    @Test
    public void anImageResourceOpensInThePhotoViewer() throws Exception {
        // An image resource is free to view, so a signed-in user without ownership suffices.
        AppTest.signIn(1);
        DetailBookActivity detail = detail("101");
        RecyclerView resources = null;
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResourceFragment) {
                resources = fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        // The loop keeps the last ResourceFragment's list; the copy into list is needed because a
        // lambda can only use an effectively final local.
        RecyclerView list = resources;
        AppTest.waitPassing(() -> list.getAdapter().getItemCount() == 4);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // scrolled to the fourth row and the wait repeats until it is laid out.
        list.scrollToPosition(3);
        AppTest.waitPassing(() -> list.findViewHolderForAdapterPosition(3) != null);
        // 果树品种图, a picture free to view.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        // Waits until the image is set and the latest dialog has closed.
        AppTest.waitPassing(() -> ((ImageView) photo.findViewById(R.id.photoView)).getDrawable() != null && !ShadowDialog.getLatestDialog().isShowing());
        photo.findViewById(R.id.iv_close).performClick();
        assertTrue(photo.isFinishing());
    }
}
