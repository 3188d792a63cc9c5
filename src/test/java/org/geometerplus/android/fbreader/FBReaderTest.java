/*
 * Builds a small EPUB in a temporary folder and opens it in FBReader, either directly or
 * enciphered and opened through EpubUtils. The reader is then driven with taps on its root view.
 * open builds the activity from the intent the open call started, then idles the looper. The text
 * helper reads TextViews among the root's children, with the page text at child 0 and the
 * "page/total" counter at child 1. One test checks paging and the read percentages posted to
 * ReadPercentObservable. The other drives the pop panel's seek bar, directory dialog, brightness
 * button and exit confirmation.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.utils.EpubUtils;
import com.pelnevo.farmer.utils.FileUtils;

import org.geometerplus.zlibrary.core.network.NetworkUtil;
import org.geometerplus.zlibrary.core.network.ReadPercentObservable;
import org.geometerplus.zlibrary.ui.android.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FBReaderTest {
    /**
     * Gives each test its own folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A two-chapter EPUB whose first chapter fills several pages. */
    static String epub(File file) throws IOException {
        // Sixty paragraphs make chapter one span several pages. The manifest lists b before a
        // while the spine orders a before b, so opening on chapter one shows that the reader
        // follows the spine.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            final StringBuilder chapter = new StringBuilder("<html><head><title>书</title></head><body><h1>第一章</h1>");
            for (int i = 0; i < 60; i++) {
                // Each paragraph carries an &amp; entity and a line break; the test expects "&
                // some words", with the entity decoded and the break turned into a space.
                chapter.append("<p>第").append(i).append("段 &amp; some\n words</p>");
            }
            // The container points at OEBPS/content.opf, and the chapter hrefs resolve relative to
            // that folder.
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<package><manifest><item id=\"b\" href=\"b.xhtml\"/><item id=\"a\" href=\"a.xhtml\"/></manifest>"
                    + "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
            put(zip, "OEBPS/a.xhtml", chapter + "</body></html>");
            put(zip, "OEBPS/b.xhtml", "<html><body><h2>第二章</h2><p>终章</p></body></html>");
        }
        return file.getPath();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        // No closeEntry is needed: ZipOutputStream.putNextEntry closes the previous entry, and
        // closing the stream closes the last one.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
    }

    /** Opened as BookCaseAdapter opens a local book, or (enciphered) as EpubUtils opens a bought one. */
    private FBReader open(boolean enciphered) throws Exception {
        AppTest.server(); // NetworkUtil's address (NetworkUrl keeps the first), the run's server
        final Application app = RuntimeEnvironment.getApplication();
        final String path = epub(tmp.newFile("a.epub"));
        if (enciphered) {
            // Enciphering deletes the plain file, so only the .enc file exists when EpubUtils
            // opens it.
            FileUtils.encipherFile(path, path + ".enc");
            EpubUtils.openBook(app, path + ".enc", "7", "42", "正式资源");
        } else {
            FBReader.openBookActivity(app, path, "7", "42", "");
        }
        // The open calls start the reader from the application context, so the intent is taken
        // from the application's shadow.
        final FBReader reader = Robolectric.buildActivity(FBReader.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    private static String text(FBReader reader, int child) {
        return ((TextView) reader.getRoot().getChildAt(child)).getText().toString();
    }

    /** A tap at a fraction of the page's width. */
    private static void tap(FBReader reader, float x) {
        final View page = reader.getRoot().getChildAt(0);
        // Sends only ACTION_UP, at a fraction of the width and a fixed y of 10.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * page.getWidth(), 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheBookInPagesAndPostsProgress() throws Exception {
        final List<Object> progress = new ArrayList<>();
        final Observer observer = (o, arg) -> progress.add(arg);
        ReadPercentObservable.getInstance().addObserver(observer);
        try {
            final FBReader reader = open(true);
            assertEquals("42", EpubUtils.readBookId);
            assertEquals("7", NetworkUtil.getInstance().getUserId());
            assertEquals("42", NetworkUtil.getInstance().getBookId());
            assertTrue(text(reader, 0).startsWith("第一章\n第0段 & some words\n第1段"));
            // Takes the page count from the "n/total" counter, which must show more than two
            // pages.
            final int total = Integer.parseInt(text(reader, 1).split("/")[1]);
            assertTrue(total > 2);
            // Opening the book posts no progress.
            assertTrue(progress.isEmpty());

            // A tap at 90% of the width turns to the next page.
            tap(reader, 0.9f);
            assertEquals("2/" + total, text(reader, 1));
            tap(reader, 0.1f);
            // The first left tap goes back to page 1. The second finds page 1 already showing and
            // posts nothing, so only two values arrive. Each value is page × 100 / total; with 5
            // pages they would be 40 and 20.
            tap(reader, 0.1f);
            assertEquals("1/" + total, text(reader, 1));
            assertEquals(List.of(200f / total, 100f / total), progress);
        } finally {
            // The observable is a shared singleton, so the observer is removed even when an
            // assertion fails.
            ReadPercentObservable.getInstance().deleteObserver(observer);
        }
    }

    @Test
    public void menuRunsTheReadersActions() throws Exception {
        final FBReader reader = open(false);
        // A tap in the middle opens the menu panel rather than turning a page.
        tap(reader, 0.5f);
        final View window = reader.findViewById(R.id.base_pop_panel);
        assertEquals(View.VISIBLE, window.getVisibility());

        final SeekBar seekBar = window.findViewById(R.id.schedule_seekbar_seek);
        // The listener is called directly with progress 2, and the counter shows page 3, so seek
        // value n maps to page n + 1.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
        assertTrue(text(reader, 1).startsWith("3/"));

        window.findViewById(R.id.book_directory).performClick();
        // Item 1 is the second entry in the directory, chapter two; choosing it jumps there and
        // hides the panel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(reader, 0).endsWith("\n第二章\n终章"));
        assertEquals(View.GONE, window.getVisibility());

        tap(reader, 0.5f);
        window.findViewById(R.id.book_brightness).performClick();
        // Brightness switches the background to 0xFF1E1E1E and takes the panel out of the view
        // tree, where the directory choice only hid it.
        assertEquals(0xFF1E1E1E, ((ColorDrawable) reader.getRoot().getBackground()).getColor());
        assertNull(reader.findViewById(R.id.base_pop_panel));

        tap(reader, 0.5f);
        reader.findViewById(R.id.read_title_left_arrow).performClick();
        // The back arrow asks for confirmation first; the reader finishes only on the positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
    }
}
