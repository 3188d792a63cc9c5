package com.pelnevo.farmer.bookcase;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.bean.UserBean;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.ui.android.R;
import org.geometerplus.zlibrary.core.network.NetworkUrl;
import org.geometerplus.zlibrary.core.network.NetworkUtil;
import org.geometerplus.zlibrary.core.network.ReadPercentObservable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.State;

import static android.os.Looper.getMainLooper;
import static com.pelnevo.farmer.bookcase.BookDownTest.detail;
import static com.pelnevo.farmer.bookcase.BookDownTest.owner;
import static com.pelnevo.farmer.bookcase.BookDownTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The EPUB reader opened from a bought book's detail screen (through EpubUtils): its reading
 * progress and its bookmarks reach the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReadTest {

    private static FBReader open(Intent intent) {
        assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
        FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return reader;
    }

    /** The reader's page, then its "page/total" line. */
    private static TextView view(FBReader reader, int child) {
        return (TextView) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(child);
    }

    /** A tap at a fraction of the page's width. */
    private static void tap(FBReader reader, float x) {
        View page = view(reader, 0);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * page.getWidth(), 10, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void turningPagesRecordsTheReadingOnTheServer() throws Exception {
        ReadPercentObservable.getInstance().deleteObservers(); // left by earlier tests' screens
        AppTest.downloads();
        State st = AppTest.server().state;
        UserBean user = owner("202");
        List<String> chapters = st.books.get("202").chapters;
        // A longer book than the seed's, so that it fills more than one page.
        chapters.addAll(Collections.nCopies(20, "练习"));
        Intent intent;
        try {
            intent = read(detail("202"), user, "生猪养殖实用手册");
        } finally {
            chapters.subList(3, chapters.size()).clear();
        }
        FBReader reader = open(intent);
        String total = view(reader, 1).getText().toString().split("/")[1];
        tap(reader, 0.9f);
        assertEquals("2/" + total, view(reader, 1).getText().toString());
        AppTest.waitPassing(() -> st.reads.stream().anyMatch(r -> r.userId == user.getUserId()));
        State.ReadLog log = st.reads.stream().filter(r -> r.userId == user.getUserId()).findFirst().get();
        assertEquals("202", log.bookId);
        assertEquals(200.0 / Integer.parseInt(total), log.progress, 0.001);
    }

    /** The reader's bookmark list, opened from its menu. */
    private static AlertDialog bookmarks(FBReader reader) {
        tap(reader, 0.5f);
        reader.findViewById(R.id.book_bookmark).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static long kept(State st, UserBean user) {
        return st.marks.stream().filter(m -> m.userId == user.getUserId() && !m.note).count();
    }

    @Test
    public void aBookmarkIsKeptOnTheServerAndComesBackOnTheNextOpen() throws Exception {
        AppTest.downloads();
        State st = AppTest.server().state;
        UserBean user = owner("203");
        DetailBookActivity detail = detail("203");
        State.Book book = st.books.get("203");
        String about = book.contentValidity;
        // Chapters of more than a page, so that the second starts on a later page than the first.
        book.contentValidity = String.join(" ", Collections.nCopies(40, about));
        FBReader reader;
        try {
            reader = open(read(detail, user, "家庭农场经营"));
        } finally {
            book.contentValidity = about;
        }
        bookmarks(reader).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.waitPassing(() -> kept(st, user) == 1);
        State.Mark mark = st.marks.stream().filter(m -> m.userId == user.getUserId()).findFirst().get();
        assertEquals("203", mark.bookId);
        assertEquals("第1章 规划", mark.chapterName);
        // Updating a note the server doesn't hold makes none (checked at the end).
        NetworkUtil.getInstance().userNoteUpdate(reader, mark.id + 1000, "改过的笔记");
        // A second bookmark while the server doesn't answer: kept in the reader, synced on the next open.
        String save = NetworkUrl.BOOKMARK_SAVE_URL;
        try (ServerSocket down = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            down.setSoTimeout(10_000);
            NetworkUrl.BOOKMARK_SAVE_URL = "http://127.0.0.1:" + down.getLocalPort() + "/";
            bookmarks(reader).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            down.accept().close();
        } finally {
            NetworkUrl.BOOKMARK_SAVE_URL = save;
        }
        reader.finish();

        detail.findViewById(com.pelnevo.farmer.R.id.rbTwo).performClick();
        FBReader reopened = open(shadowOf(detail).getNextStartedActivity());
        // Once the second is synced (the reader holds it with its server id), the first is still there too.
        List<Bookmark> held = ReflectionHelpers.getStaticField(BookCollectionShadow.class, "ourBookmarks");
        AppTest.waitPassing(() -> kept(st, user) == 2 && held.stream().noneMatch(b -> b.getGuid() == 0));
        AlertDialog list = bookmarks(reopened);
        assertEquals(2, shadowOf(list).getItems().length);
        list.dismiss();
        reopened.finish();
        // As in a new process (or on another device): the reader's own bookmarks are gone.
        held.clear();

        detail.findViewById(com.pelnevo.farmer.R.id.rbTwo).performClick();
        FBReader again = open(shadowOf(detail).getNextStartedActivity());
        AppTest.waitPassing(() -> {
            CharSequence[] items = shadowOf(bookmarks(again)).getItems();
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            return items.length == 2 && Arrays.stream(items).allMatch(i -> i.toString().equals("第1章 规划：第1章 规划"));
        });
        String total = view(again, 1).getText().toString().split("/")[1];
        for (int i = 0; i < 2; i++) {
            tap(again, 0.9f);
            shadowOf(bookmarks(again)).clickOnItem(i);
            shadowOf(getMainLooper()).idle();
            assertEquals("1/" + total, view(again, 1).getText().toString());
        }
        assertTrue(st.marks.stream().noneMatch(m -> m.noteContent.equals("改过的笔记")));
    }
}
