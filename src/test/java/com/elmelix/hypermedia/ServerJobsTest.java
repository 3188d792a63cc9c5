package com.elmelix.hypermedia;

import android.app.Application;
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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static com.elmelix.hypermedia.DbzBooks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerJobsTest {
    private final byte[] picture = "a picture of the first scene, 40 bytes".getBytes(StandardCharsets.UTF_8);
    private final Map<String, byte[]> files = files();
    private HttpServer server;

    @After public void stop() {
        if (server != null) server.stop(0);
    }

    /** A resource list naming the first scene's picture, which the book itself lacks. */
    private String resourceList() {
        String hex = android.os.Files_Util.byteArrayToHex(java.util.Arrays.copyOf(picture, 17))
                + android.os.Files_Util.byteArrayToHex(java.util.Arrays.copyOfRange(picture, picture.length - 17, picture.length));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><MaterialResource><resource><file id=\"p\">"
                + "<Object_Path>DBR File/p.png</Object_Path><Object_CheckSum>" + hex + "</Object_CheckSum>"
                + "<Object_FileSize>" + picture.length + "</Object_FileSize></file></resource></MaterialResource>";
    }

    private static final String PICTURED_BOOK = BOOK.replace("text 处处闻啼鸟\n", "text 处处闻啼鸟\nimage DBR File/p.png\n");

    @Test public void fileSearchOpensABookAndStreamsOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = write(new File(FileSearchActivity.root, "spring.dbz"), zip("document.dbplayer", BOOK));
        files.put("/spring/document.dbplayer", PICTURED_BOOK.getBytes(StandardCharsets.UTF_8));
        files.put("/spring/ResourceList.xml", resourceList().getBytes(StandardCharsets.UTF_8));
        files.put("/spring/DBR File/p.png", picture);
        server = serve(files);

        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.filelist);
        int row = 0;
        while (!"spring.dbz".equals(((FileItem) list.getAdapter().getItem(row)).getFilename())) row++;
        list.performItemClick(null, row, row);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(DBPlayerTest.class.getName(), open.getComponent().getClassName());
        assertEquals(book.getPath(), open.getStringExtra("content_root_path"));

        EditText url = search.findViewById(R.id.editText_URL);
        shadowOf(search).setCurrentFocus(url);   // the box being typed in
        url.setText(address(server) + "spring");
        search.findViewById(R.id.button_url_ok).performClick();
        DBPlayerTest player = Robolectric.buildActivity(DBPlayerTest.class, shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(() -> layout(player) != null);
        // The scene's picture streams in while reading.
        File picture = new File(com.elmelix.hypermedia.core.MTopLayout.getContentDir(), "DBR File/p.png");
        waitFor(picture::exists);
        assertArrayEquals(this.picture, Files.readAllBytes(picture.toPath()));
    }

    @Test public void streamOfAMissingBookTellsTheReader() throws Exception {
        server = serve(files);
        Intent intent = new Intent().putExtra("content_root_path", new File(Environment.getExternalStorageDirectory(), "streamdownload").getPath())
                .putExtra("stream_url", address(server) + "nobook");
        DBPlayerTest player = Robolectric.buildActivity(DBPlayerTest.class, intent).setup().get();
        waitFor(() -> "下载所需书籍文件失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(layout(player));
    }

    @Test public void updateListDownloadsTheContentThenItsNewerVersion() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "update_test_local/spring");
        local.mkdirs();
        files.put("/spring/other.zip", zip("document.dbplayer", PICTURED_BOOK, "Version.txt", "1\n",
                "ResourceList.xml", resourceList(), "DBR File/old.png", "stale"));
        files.put("/spring/DBR File/p.png", picture);
        server = serve(files);

        UpdateListActivity updates = Robolectric.buildActivity(UpdateListActivity.class).setup().get();
        ((EditText) updates.findViewById(R.id.editText_URL)).setText(address(server));
        ((ListView) updates.findViewById(R.id.listView_update)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(updates).getNextStartedActivity();
        ActivityController<DBPlayerUpdateTest> first = Robolectric.buildActivity(DBPlayerUpdateTest.class, intent).setup();
        waitFor(() -> layout(first.get()) != null);
        assertTrue(new File(local, "document.dbplayer").exists());
        // ResUpdater fetches what the resource list names and drops what it doesn't.
        waitFor(() -> new File(local, "DBR File/p.png").exists());
        assertFalse(new File(local, "DBR File/old.png").exists());
        first.pause().stop().destroy();

        files.put("/spring/Version.txt", "2\n".getBytes(StandardCharsets.UTF_8));
        files.put("/spring/other.zip", zip("document.dbplayer", BOOK + "article 第三章\nscene\ntext 新\n", "Version.txt", "2\n"));
        DBPlayerUpdateTest second = Robolectric.buildActivity(DBPlayerUpdateTest.class, intent).setup().get();
        waitFor(() -> layout(second) != null);
        assertTrue(new String(Files.readAllBytes(new File(local, "document.dbplayer").toPath()), StandardCharsets.UTF_8).contains("第三章"));
        assertEquals("2\n", new String(Files.readAllBytes(new File(local, "Version.txt").toPath()), StandardCharsets.UTF_8));
    }
}
