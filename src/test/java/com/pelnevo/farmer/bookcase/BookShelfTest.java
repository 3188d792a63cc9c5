/*
 * Exercises the shelf tab against the server replacement: which books it lists and in what order,
 * its menu filters and sort, search, opening each kind of entry, importing files, and deleting
 * books with their records and files. The shelf merges three sources that the tests set up
 * directly. These are rows posted to the server's bookShelfManagement with their times rewritten,
 * trial reads from the detail screen, and imported files kept as JSON under SP sp_doc. Helpers
 * find the shelf fragment and its child tab grids in HomeActivity and read names off the grid's
 * laid-out rows; MediaFiles answers media queries for the import screen.
 */
package com.pelnevo.farmer.bookcase;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.google.gson.Gson;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCase.ImportActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.bean.DocBean;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.fragment.bookcase.BookAllFragment;
import com.pelnevo.farmer.fragment.bookcase.BookBuyFragment;
import com.pelnevo.farmer.fragment.bookcase.BookShelfFragment;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.http.utils.BookDbUtil;
import com.pelnevo.farmer.utils.BookDownManager;
import com.pelnevo.farmer.utils.EpubUtils;
import com.pelnevo.farmer.utils.SPUtils;

import org.geometerplus.android.fbreader.FBReader;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.State;

import static android.os.Looper.getMainLooper;
import static com.pelnevo.farmer.bookcase.BookDownTest.detail;
import static com.pelnevo.farmer.bookcase.BookDownTest.owner;
import static com.pelnevo.farmer.bookcase.BookDownTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf tab (BookShelfFragment with BookAllFragment and BookBuyFragment) against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    /** The app from its launcher screen, on the shelf tab. */
    static HomeActivity home() {
        // Each call builds a fresh HomeActivity; rlTwo is the shelf tab, and idling lets its
        // fragments attach.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlTwo).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    static BookShelfFragment shelf(HomeActivity home) {
        // Throws an AssertionError when no BookShelfFragment is attached.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookShelfFragment) {
                return (BookShelfFragment) fragment;
            }
        }
        throw new AssertionError("no shelf");
    }

    /** The shelf tab's grid (all books, or the bought ones). */
    static RecyclerView grid(HomeActivity home, Class<? extends Fragment> tab) {
        // The all-books and bought tabs are the shelf's child fragments, not the activity's.
        for (Fragment fragment : shelf(home).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The names the tab shows, in order. */
    static List<String> shown(HomeActivity home, Class<? extends Fragment> tab) {
        // Idling 100 ms lets pending work and layout run first; only rows that are laid out are
        // read, and a grid that isn't VISIBLE counts as empty.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = grid(home, tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.bookName)).getText().toString());
        }
        return names;
    }

    /** The shelf's menu, then one of its items. */
    static void menu(HomeActivity home, int item) {
        shelf(home).getView().findViewById(R.id.menu).performClick();
        // The menu shows a popup window; the item is clicked in the latest one the application
        // shadow recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Puts books on the user's shelf on the server, the first put there first. */
    static void onServerShelf(UserBean user, String... bookIds) throws Exception {
        State st = AppTest.server().state;
        // The token saved at sign-in authorises each post, and type 1 puts the book on the shelf.
        String token = SPUtils.getString(RuntimeEnvironment.getApplication(), "sp_token");
        for (int i = 0; i < bookIds.length; i++) {
            AppTest.post("bookshelf/bookShelfManagement", "{\"token\":\"" + token + "\",\"type\":\"1\",\"bookId\":\"" + bookIds[i] + "\"}");
            // Each new row's time is rewritten so the order is fixed: the day digit is i + 1, so
            // the first id gets the earliest time, and a single digit holds up to nine ids.
            for (State.Row row : st.shelf) {
                if (row.userId == user.getUserId() && row.bookId.equals(bookIds[i])) {
                    row.time = "2024-01-0" + (i + 1) + " 08:00:00";
                }
            }
        }
    }

    /** Imported files as ImportActivity leaves them (SP "sp_doc"). */
    static void imported(String... paths) {
        List<DocBean> docs = new ArrayList<>();
        for (String path : paths) {
            DocBean doc = new DocBean();
            doc.setPath(path);
            doc.setFullName(new File(path).getName());
            // The name is the file name before its last dot, so /sdcard/笔记.EPUB shows as 笔记; a
            // name with no dot makes substring throw.
            doc.setName(doc.getFullName().substring(0, doc.getFullName().lastIndexOf('.')));
            docs.add(doc);
        }
        // The whole list replaces whatever sp_doc held.
        SPUtils.putString(RuntimeEnvironment.getApplication(), "sp_doc", new Gson().toJson(docs));
    }

    @Test
    public void theShelfMergesServerTrialAndImportedBooksReloadsSortsAndFilters() throws Exception {
        AppTest.downloads();
        AppTest.server();
        HomeActivity home = home();
        // Before any book is added, the all-books tab shows nothing.
        assertEquals(List.of(), shown(home, BookAllFragment.class));

        UserBean user = owner("301");
        // 201 gets the earlier time and 301 the later, and the shelf lists 301's book first, so
        // newer server rows lead.
        onServerShelf(user, "201", "301");
        // An imported file whose format the shelf doesn't know.
        imported("/sdcard/笔记.EPUB");
        // The event makes the shelf reload for this user, with the imported file after the server
        // books.
        EventBus.getDefault().post(new UserRefreshEvent(user));
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).equals(List.of("茶园四季", "水稻高产种植", "笔记")));

        // Trial reads put the books on the shelf, a book the server holds only once.
        detail("102").findViewById(R.id.rbThree).performClick();
        // 201 is already on the server shelf, so only 102's trial adds a book, placed after the
        // server books and before the import.
        detail("201").findViewById(R.id.rbThree).performClick();
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).equals(List.of("茶园四季", "水稻高产种植", "蔬菜病虫害防治", "笔记")));

        // The tv_bookcase_chaomeiti item leaves only 茶园四季 on both tabs. tv_bookcase_dianzishu
        // leaves the other three, the unknown-format import among them, and choosing it again
        // shows all four.
        menu(home, R.id.tv_bookcase_chaomeiti);
        assertEquals(List.of("茶园四季"), shown(home, BookAllFragment.class));
        shelf(home).getView().findViewById(R.id.buted).performClick();
        assertEquals(List.of("茶园四季"), shown(home, BookBuyFragment.class));
        shelf(home).getView().findViewById(R.id.all_books).performClick();
        menu(home, R.id.tv_bookcase_dianzishu);
        assertEquals(List.of("水稻高产种植", "蔬菜病虫害防治", "笔记"), shown(home, BookAllFragment.class));
        menu(home, R.id.tv_bookcase_dianzishu);
        assertEquals(4, shown(home, BookAllFragment.class).size());

        // Sorting puts 水稻高产种植 ahead of 茶园四季, swapping the two server books, and leaves the rest in
        // place.
        menu(home, R.id.tv_bookcase_sort);
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).equals(List.of("水稻高产种植", "茶园四季", "蔬菜病虫害防治", "笔记")));
    }

    @Test
    public void searchingAndOpeningShelfBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserBean user = AppTest.signIn(1);
        onServerShelf(user, "201");
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.pdf", "b.epub", "c.dbz"}) {
            File file = new File(app.getFilesDir(), name);
            // createNewFile returns true only if the file did not exist, so each run starts with
            // three new empty files.
            assertTrue(file.createNewFile());
            paths.add(file.getPath());
        }
        imported(paths.toArray(new String[0]));
        HomeActivity home = home();
        // The server book comes first, then the imports in the order given, shown without their
        // extensions.
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).equals(List.of("水稻高产种植", "a", "b", "c")));

        shelf(home).getView().findViewById(R.id.search).performClick();
        EditText search = shelf(home).getView().findViewById(R.id.searchEt);
        search.setText("稻");
        // The search runs on the IME search action; of the four books only 水稻高产种植 matches 稻, and
        // its row opens its detail screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = shelf(home).getView().findViewById(R.id.searchRecyclerView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        Intent found = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailBookActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("201", found.getStringExtra("bookid"));

        RecyclerView grid = grid(home, BookAllFragment.class);
        // Rows follow the shown order. The server book opens its detail screen, a.pdf opens the
        // PDF reader with its path straight in the viewer URL, b.epub opens FBReader, and c.dbz
        // opens DBPlayerTest with the path under content_root_path.
        grid.getChildAt(0).performClick();
        assertEquals("201", shadowOf(home).getNextStartedActivity().getStringExtra("bookid"));
        grid.getChildAt(1).performClick();
        Intent pdf = shadowOf(home).getNextStartedActivity();
        assertEquals(ReaderPdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        ReaderPdfViewActivity reader = Robolectric.buildActivity(ReaderPdfViewActivity.class, pdf).setup().get();
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=file:///" + paths.get(0),
                shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadedUrl());
        grid.getChildAt(2).performClick();
        assertEquals(FBReader.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(3).performClick();
        Intent dbz = shadowOf(home).getNextStartedActivity();
        assertEquals(DBPlayerTest.class.getName(), dbz.getComponent().getClassName());
        assertEquals(paths.get(2), dbz.getStringExtra("content_root_path"));
    }

    /** MediaStore's files as the system lists them: the files named here. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Static so the test can fill it before the provider is created; the import test clears it
         * before filling.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each row gives three values in projection order: an id counting from 1, the path and
            // the file length. The query's projection must therefore name three columns, or addRow
            // throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PATHS.size(); i++) {
                cursor.addRow(new Object[]{i + 1, PATHS.get(i), new File(PATHS.get(i)).length()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider loaded; the other operations change nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importedFilesAppearOnTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is mounted and both permissions are granted, so the import screen lists files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaFiles.PATHS.clear();
        // The files are not created, and File.length gives 0 for them.
        for (String name : new String[]{"新书.epub", "互动.dbz", "手册.pdf", "水稻高产种植.pdf"}) {
            MediaFiles.PATHS.add(new File(app.getFilesDir(), name).getPath());
        }
        // Registered under the media authority, so the import screen's MediaStore queries reach
        // MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        // 201 puts 水稻高产种植 on the shelf, so 水稻高产种植.pdf is left out and three of the four files are
        // listed.
        onServerShelf(AppTest.signIn(1), "201");
        HomeActivity home = home();
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).equals(List.of("水稻高产种植")));

        menu(home, R.id.tv_bookcase_import);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView files = importer.findViewById(R.id.recyclerView_shoppingcar);
        AppTest.waitPassing(() -> files.getVisibility() == View.VISIBLE && files.getChildCount() == 3);
        // The file named as a shelf book is left out.
        assertEquals("手册.pdf", ((TextView) files.getChildAt(2).findViewById(R.id.tv_import_name)).getText().toString());
        // Selecting the first and third rows, 新书.epub and 手册.pdf, and pressing buy_shoppingcar
        // imports them and closes the screen; the shelf adds them after the server book.
        files.getChildAt(0).findViewById(R.id.ll).performClick();
        files.getChildAt(2).findViewById(R.id.ll).performClick();
        importer.findViewById(R.id.buy_shoppingcar).performClick();
        assertTrue(importer.isFinishing());
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).equals(List.of("水稻高产种植", "新书", "手册")));
    }

    @Test
    public void withoutStorageThereIsNothingToImport() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the replaceRl placeholder shows and the bottom bar stays hidden.
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, importer.findViewById(R.id.replaceRl).getVisibility());
        assertEquals(View.GONE, importer.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void deletingBooksRemovesThemWithTheirRecordsAndFiles() throws Exception {
        AppTest.downloads();
        State st = AppTest.server().state;
        UserBean user = owner("201");
        // Download records are looked up with the id as a string.
        String userId = String.valueOf(user.getUserId());
        onServerShelf(user, "201");
        // The bought book downloaded and opened (its deciphered copy made), a trial one downloaded.
        read(detail("201"), user, "水稻高产种植");
        // rbThree starts the trial download, recorded under 试读资源, next to the bought book's record
        // under 正式资源.
        detail("102").findViewById(R.id.rbThree).performClick();
        AppTest.waitPassing(() -> BookDownManager.getBookDownDB(userId, "蔬菜病虫害防治", "试读资源") != null
                && BookDownManager.getBookDownDB(userId, "蔬菜病虫害防治", "试读资源").getState() == DownState.FINISH);
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"水稻高产种植", "蔬菜病虫害防治"}) {
            // Every record under each name contributes its .enc file. EpubUtils.decPath, the
            // deciphered copy left by opening the bought book, is added too, and all must exist
            // before deleting.
            for (BookDownModel model : BookDbUtil.getInstance().queryAllBookDownInfoByUser(userId, name)) {
                files.add(new File(model.getBookPath() + ".enc"));
            }
        }
        files.add(new File(EpubUtils.decPath));
        for (File file : files) {
            assertTrue(file.exists());
        }
        imported("/sdcard/笔记.pdf");
        HomeActivity home = home();
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).equals(List.of("水稻高产种植", "蔬菜病虫害防治", "笔记")));

        RecyclerView grid = grid(home, BookAllFragment.class);
        grid.getChildAt(0).performLongClick();
        // A long press enters delete mode; idling 700 ms lets the rl_delete bar appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_delete).getVisibility());
        for (int i = 0; i < 3; i++) {
            // In delete mode a click selects the row, so all three get selected and the dialog
            // counts 3.
            grid.getChildAt(i).performClick();
        }
        home.findViewById(R.id.rl_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否删除选中的3本书", ((TextView) ask.findViewById(R.id.tv_delete_bookcase_alert)).getText().toString());
        // tv_delete_dialog confirms; the wait ends when the grid is empty and the bar has gone.
        ask.findViewById(R.id.tv_delete_dialog).performClick();
        AppTest.waitPassing(() -> shown(home, BookAllFragment.class).isEmpty() && home.findViewById(R.id.rl_delete).getVisibility() == View.GONE);

        // Deleting reaches every source: the user's server rows, the sp_try and sp_doc lists, the
        // download records and the files collected above.
        assertTrue(st.shelf.stream().noneMatch(row -> row.userId == user.getUserId()));
        assertEquals("[]", SPUtils.getString(home, "sp_try"));
        assertEquals("[]", SPUtils.getString(home, "sp_doc"));
        assertTrue(BookDbUtil.getInstance().queryAllBookDownInfoByUser(userId, "水稻高产种植").isEmpty());
        assertTrue(BookDbUtil.getInstance().queryAllBookDownInfoByUser(userId, "蔬菜病虫害防治").isEmpty());
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
    }
}
