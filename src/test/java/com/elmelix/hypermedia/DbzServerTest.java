/*
 * Robolectric tests of the player against the server replacement from AppTest. They cover opening
 * a local book from the file search screen, streaming one by URL, a missing book, downloading and
 * then updating content through the update list, and a malformed resource list. Each test writes
 * the files it needs under external storage, builds the activities, and uses DbzBooks.waitFor to
 * wait for the layout or files that background work produces. The third test changes the server's
 * state between two launches to check that a newer version replaces the stored document.
 */
package com.elmelix.hypermedia;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.elmelix.hypermedia.dbstreaming.DBPlayerUpdateTest;
import com.elmelix.hypermedia.dbstreaming.UpdateListActivity;
import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.elmelix.hypermedia.dreambookplayer.FileItem;
import com.elmelix.hypermedia.dreambookplayer.FileSearchActivity;
import com.elmelix.hypermedia.dreambookplayer.R;
import com.pelnevo.farmer.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.State;

import static com.elmelix.hypermedia.DbzBooks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DbzServerTest {

    /** The server replacement's address of a DBZ book's trial content folder. */
    private static String content(String bookId) throws Exception {
        // For example, content("301") is the server's URL followed by files/dbz/301.
        return AppTest.server().url() + "files/dbz/" + bookId;
    }

    @Test public void fileSearchOpensABookAndStreamsOne() throws Exception {
        // The file search reads external storage, so the storage state is set to mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The book is a zip whose document.dbplayer entry holds the sample book text.
        File book = write(new File(FileSearchActivity.root, "spring.dbz"), zip("document.dbplayer", BOOK));

        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.filelist);
        int row = 0;
        while (!"spring.dbz".equals(((FileItem) list.getAdapter().getItem(row)).getFilename())) row++;
        list.performItemClick(null, row, row);
        // Picking a local book starts DBPlayerTest with the file's path as content_root_path.
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(DBPlayerTest.class.getName(), open.getComponent().getClassName());
        assertEquals(book.getPath(), open.getStringExtra("content_root_path"));

        EditText url = search.findViewById(R.id.editText_URL);
        shadowOf(search).setCurrentFocus(url);   // the box being typed in
        url.setText(content("301"));
        search.findViewById(R.id.button_url_ok).performClick();
        // The OK button starts the next activity. The player is built from that intent, so it
        // receives what the search screen passed.
        DBPlayerTest player = Robolectric.buildActivity(DBPlayerTest.class, shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(() -> layout(player) != null);
        // The scene's picture, named by the resource list, streams in while reading.
        waitFor(() -> new File(com.elmelix.hypermedia.core.MTopLayout.getContentDir(), "DBR File/cover.png").exists());
    }

    @Test public void streamOfAMissingBookTellsTheReader() throws Exception {
        // Book 999 is not on the server, so the download is expected to fail.
        Intent intent = new Intent().putExtra("content_root_path", new File(Environment.getExternalStorageDirectory(), "streamdownload").getPath())
                .putExtra("stream_url", content("999"));
        DBPlayerTest player = Robolectric.buildActivity(DBPlayerTest.class, intent).setup().get();
        waitFor(() -> "下载所需书籍文件失败".equals(ShadowToast.getTextOfLatestToast()));
        // When the download fails, the player layout never opens.
        assertNull(layout(player));
    }

    @Test public void updateListDownloadsTheContentThenItsNewerVersion() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "update_test_local/301");
        // A stale file that the resource list does not name; the test checks that it is removed.
        write(new File(local, "DBR File/old.png"), "stale");
        AppTest.server();

        UpdateListActivity updates = Robolectric.buildActivity(UpdateListActivity.class).setup().get();
        ((EditText) updates.findViewById(R.id.editText_URL)).setText(content(""));
        ((ListView) updates.findViewById(R.id.listView_update)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(updates).getNextStartedActivity();
        ActivityController<DBPlayerUpdateTest> first = Robolectric.buildActivity(DBPlayerUpdateTest.class, intent).setup();
        waitFor(() -> layout(first.get()) != null);
        assertTrue(new File(local, "document.dbplayer").exists());
        // ResUpdater fetches what the resource list names and drops what it doesn't.
        waitFor(() -> new File(local, "DBR File/cover.png").exists());
        assertFalse(new File(local, "DBR File/old.png").exists());
        // The first player goes through pause, stop and destroy before the second one starts.
        first.pause().stop().destroy();

        // Raising the version and changing the first chapter on the server means the second launch
        // finds an update.
        State.Book book = AppTest.server().state.books.get("301");
        book.version = 2;
        book.chapters.set(0, "新版");
        DBPlayerUpdateTest second = Robolectric.buildActivity(DBPlayerUpdateTest.class, intent).setup().get();
        waitFor(() -> layout(second) != null);
        assertTrue(new String(Files.readAllBytes(new File(local, "document.dbplayer").toPath()), StandardCharsets.UTF_8).contains("新版"));
        // Version.txt holds the installed version followed by a newline.
        assertEquals("2\n", new String(Files.readAllBytes(new File(local, "Version.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test public void aBrokenResourceListLeavesTheBooksFilesAlone() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "update_test_local/301");
        // The local document and Version.txt match the server's current version, so the resource
        // list is what this launch reads.
        write(new File(local, "document.dbplayer"), BOOK);
        write(new File(local, "Version.txt"), AppTest.server().state.books.get("301").version + "\n");
        write(new File(local, "ResourceList.xml"), "<MaterialResource><resource><file id=\"cover\">"
                + "<Object_Path>DBR File/Q&A.png</Object_Path></file></resource></MaterialResource>");   // & unescaped
        // A file the resource list does not name. It is expected to survive because the list
        // cannot be parsed.
        File mine = write(new File(local, "DBR File/mine.png"), "mine");
        Intent intent = new Intent().putExtra(DBPlayerUpdateTest.SELECT_CONTENTS, "301")
                .putExtra(DBPlayerUpdateTest.CONTENT_SERVER_URL, content("301"));
        DBPlayerUpdateTest player = Robolectric.buildActivity(DBPlayerUpdateTest.class, intent).setup().get();
        waitFor(() -> layout(player) != null);
        // Waits one real second after the layout opens, to give the background read of the
        // resource list time to run.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);   // the resource list has been read
        assertTrue(mine.exists());
    }
}
