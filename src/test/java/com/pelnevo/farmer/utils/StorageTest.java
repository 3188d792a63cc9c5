/*
 * Exercises the app's local storage helpers on Robolectric's file system and databases. It covers
 * FileUtils enciphering, UserUtils keeping the user across a reset singleton, BookDbUtil download
 * rows and DBZManagerUtil page positions. Before each test, setUp hands the application to
 * AppUtils.init.
 */
package com.pelnevo.farmer.utils;

import android.app.Application;

import com.google.gson.Gson;
import com.pelnevo.farmer.bean.DBZManager;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.http.utils.BookDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** What the bookshelf stores: enciphered books, the logged-in user, download records and dbz positions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
    }

    @Test
    public void encipheredBookDeciphersToTheSameBytes() throws Exception {
        File plain = new File(app.getFilesDir(), "book.pdf");
        // The plain text starts with a PDF header and contains a multibyte UTF-8 character, so the
        // round trip is checked on more than ASCII.
        byte[] bytes = "%PDF-1.4 书".getBytes("UTF-8");
        Files.write(plain.toPath(), bytes);
        assertTrue(FileUtils.encipherFile(plain.getPath(), plain.getPath() + ".enc"));
        // encipherFile must delete the plain file, leaving only the .enc copy.
        assertFalse(plain.exists());
        byte[] stored = Files.readAllBytes(new File(plain.getPath() + ".enc").toPath());
        // The stored bytes must no longer start with the header, which shows the content was
        // transformed rather than copied.
        assertFalse(new String(stored, "UTF-8").startsWith("%PDF"));
        File dec = new File(app.getCacheDir(), "book.pdf");
        // Deciphers into a different directory, so the comparison reads freshly written bytes.
        assertTrue(FileUtils.decipherFile(plain.getPath() + ".enc", dec.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(dec.toPath()));
    }

    @Test
    public void userSurvivesARestartUntilCleared() throws Exception {
        UserBean user = new Gson().fromJson("{\"userId\":7}", UserBean.class);
        UserUtils.getInstance().setUser(user);
        // After the reset, getUser can only return 7 if setUser persisted the user outside the
        // discarded instance.
        restartUserUtils();
        assertEquals(7, UserUtils.getInstance().getUser().getUserId());
        UserUtils.getInstance().clearUser();
        restartUserUtils();
        // clearUser must also remove the persisted copy, because a fresh instance finds nothing.
        assertNull(UserUtils.getInstance().getUser());
    }

    private static void restartUserUtils() throws Exception {
        // Sets the private static instance field to null by reflection, so the next getInstance
        // call builds a new singleton.
        Field instance = UserUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void downloadRecordRoundTrip() {
        BookDbUtil db = BookDbUtil.getInstance();
        // User "7", book "b1", a name, url, path and resource type, starting in the START state.
        BookDownModel model = new BookDownModel(null, null, "7", null, "b1", "书", "http://x/b1.pdf", "/p/书.pdf", "正式资源", null, null, DownState.START.getState());
        db.insertData(model);
        model.setState(DownState.FINISH);
        model.setDownloadId(12L);
        db.updateData(model);
        // The lookup is keyed by user, name and type, so a different type on the next line finds
        // nothing.
        BookDownModel found = db.queryBookDown("7", "书", "正式资源");
        assertEquals(DownState.FINISH, found.getState());
        assertEquals(12L, found.getDownloadId().longValue());
        assertNull(db.queryBookDown("7", "书", "试读资源"));
        // A second row of the same user, name and type makes the lookup give null.
        db.insertData(new BookDownModel(null, null, "7", null, "b1", "书", "u", "p", "正式资源", null, null, 0));
        assertNull(db.queryBookDown("7", "书", "正式资源"));
        // The user-and-name query ignores the type and returns both rows, including the duplicate
        // that made the lookup above give null.
        assertEquals(2, db.queryAllBookDownInfoByUser("7", "书").size());
    }

    @Test
    public void dbzPositionIsKeptPerUserAndPath() {
        DBZManagerUtil util = DBZManagerUtil.getInstance();
        util.save(new DBZManager(7, "/d/a.dbz", 3, 1));
        DBZManager manager = util.queryDBZManagerBy(7, "/d/a.dbz");
        // The page index changes only on the queried copy; update must write it back for the read
        // that follows to see 5.
        manager.setCurrentPageIndex(5);
        util.update(manager);
        assertEquals(5, util.queryDBZManagerBy(7, "/d/a.dbz").getCurrentPageIndex());
        // The same path under another user must not match.
        assertNull(util.queryDBZManagerBy(8, "/d/a.dbz"));
        // Deletion goes by path alone.
        util.deleteDBZManagerByFilePath("/d/a.dbz");
        assertNull(util.queryDBZManagerBy(7, "/d/a.dbz"));
    }
}
