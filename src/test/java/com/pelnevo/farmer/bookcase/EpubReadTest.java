package com.pelnevo.farmer.bookcase;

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
import org.geometerplus.zlibrary.ui.android.R;
import org.geometerplus.zlibrary.core.network.ReadPercentObservable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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

    @Test
    public void aBookmarkIsKeptOnTheServerAndComesBackOnTheNextOpen() throws Exception {
        AppTest.downloads();
        State st = AppTest.server().state;
        UserBean user = owner("203");
        DetailBookActivity detail = detail("203");
        FBReader reader = open(read(detail, user, "家庭农场经营"));
        tap(reader, 0.5f);
        reader.findViewById(R.id.book_bookmark).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.waitPassing(() -> st.marks.stream().anyMatch(m -> m.userId == user.getUserId()));
        State.Mark mark = st.marks.stream().filter(m -> m.userId == user.getUserId()).findFirst().get();
        assertEquals("203", mark.bookId);
        assertEquals("第1章 规划", mark.chapterName);
        reader.finish();
        // As in a new process (or on another device): the reader's own bookmarks are gone.
        ((List<?>) ReflectionHelpers.getStaticField(BookCollectionShadow.class, "ourBookmarks")).clear();

        detail.findViewById(com.pelnevo.farmer.R.id.rbTwo).performClick();
        FBReader again = open(shadowOf(detail).getNextStartedActivity());
        AppTest.waitPassing(() -> {
            tap(again, 0.5f);
            again.findViewById(R.id.book_bookmark).performClick();
            CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            return items.length == 1 && items[0].toString().equals("第1章 规划：第1章 规划");
        });
    }
}
