/*
 * Exercises the book detail screen's buttons against the server state that all tests share. The
 * first test goes from a guest, who is sent to the login screen, to a signed-in buyer, whose buy
 * button starts an order, and then to owned books, which open in the PDF reader or the DBZ player.
 * The second covers the cart, collecting and uncollecting, the share sheet with its 200-character
 * limit, the WeChat option and the paper book link. The third adds books to a series and checks
 * that loading more brings only distinct books.
 */
package com.pelnevo.farmer.bookcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelix.hypermedia.DbzBooks;
import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.activity.bookCity.SeriesMonthActivity;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the book detail's buttons do (buy or read as ownership decides, cart, collect,
 * share, the paper book) and the book's series.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActionsTest {

    /**
     * Matches on both the user and the book, so rows that other users or earlier tests left in the
     * shared lists don't count.
     */
    private static boolean has(List<State.Row> rows, UserBean u, String bookId) {
        return rows.stream().anyMatch(r -> r.userId == u.getUserId() && r.bookId.equals(bookId));
    }

    @Test
    public void buyNowAsksToLogInThenOrdersAndAnOwnedBookIsReadInstead() throws Exception {
        State state = AppTest.server().state;
        // With no current user the detail is a guest's, so its buy button (rbTwo) must lead to the
        // login screen instead of to an order.
        UserUtils.getInstance().setUser(null);
        DetailBookActivity guest = BookDetailTest.detail("102");
        guest.findViewById(R.id.rbTwo).performClick();
        assertEquals(UserLoadActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        UserBean user = AppTest.signIn(1);
        DetailBookActivity screen = BookDetailTest.detail("102");
        // User 1 doesn't own 102, so the button reads 立即购买, and a click starts OrderDetailActivity
        // whose "books" list holds book 102 at 18.5 as its first entry.
        assertEquals("立即购买", ((TextView) screen.findViewById(R.id.moneyTv)).getText().toString());
        screen.findViewById(R.id.rbTwo).performClick();
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        PayBookOrderBean book = ((List<PayBookOrderBean>) order.getSerializableExtra("books")).get(0);
        assertEquals(102, book.getBookId());
        assertEquals(18.5, book.getPrice(), 0);

        // bought (set up by the test): 立即阅读 downloads the full copy, puts it on the shelf and opens it
        Ui.own(state, user.getUserId(), "101");
        AppTest.downloads();
        DetailBookActivity owned = BookDetailTest.detail("101");
        // Once 101 is owned, the detail reads 立即阅读 and the cart button rbOne is off. The intent
        // that TrialReadTest.read gives back must open the PDF reader with bookType 正式资源, and 101
        // must then be on the user's shelf on the server.
        assertEquals("立即阅读", ((TextView) owned.findViewById(R.id.moneyTv)).getText().toString());
        assertFalse(owned.findViewById(R.id.rbOne).isEnabled());
        Intent reader = TrialReadTest.read("101", "果树栽培技术", "正式资源", R.id.rbTwo);
        assertEquals(ReaderPdfViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("正式资源", reader.getStringExtra("bookType"));
        assertTrue(has(state.shelf, user, "101"));

        // an owned DBZ book opens in the player, and Back hands its position back to the detail
        Ui.own(state, user.getUserId(), "302");
        DetailBookActivity dbzDetail = BookDetailTest.detail("302");
        Intent open = TrialReadTest.read(dbzDetail, "家禽疾病防治图解", "正式资源", R.id.rbTwo);
        DBPlayerTest player = TrialReadTest.play(open, "第1章 鸡病");
        DbzBooks.idle(100);
        // The drag goes from x 400 to x 100 at a height of 300, a leftward swipe that moves the
        // player from chapter index 0 to index 1.
        DbzBooks.swipe(DbzBooks.layout(player), 400, 300, 100, 300, 40);   // left: the next chapter
        // Back asks for confirmation, and confirming finishes the player. Robolectric leaves it to
        // the test to pass the player's result back to the detail, which the next line does.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DbzBooks.idle(10);
        assertTrue(player.isFinishing());
        shadowOf(dbzDetail).receiveResult(open, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // The detail keeps the position from that result, so the next rbTwo click starts the
        // player at current_page_index 1, the chapter reached by the swipe.
        dbzDetail.findViewById(R.id.rbTwo).performClick();
        assertEquals(1, shadowOf(dbzDetail).getNextStartedActivity().getIntExtra("current_page_index", 0));
    }

    @Test
    public void cartCollectShareAndThePaperBook() throws Exception {
        State state = AppTest.server().state;
        UserBean user = AppTest.signIn(1);
        // The paper-book link is set on 203 for this test alone, and the finally block sets it
        // back to an empty string.
        state.books.get("203").paperBookUrl = "http://example.invalid/paper/203";
        try {
            DetailBookActivity screen = BookDetailTest.detail("203");
            // The cart button turns off once the server has the row, and the badge shows 1 after
            // that. A fresh detail of the same book reads the cart and starts with the button
            // already off.
            screen.findViewById(R.id.rbOne).performClick();
            AppTest.waitFor(() -> !screen.findViewById(R.id.rbOne).isEnabled());
            assertTrue(has(state.cart, user, "203"));
            AppTest.waitFor(() -> "1".equals(((TextView) screen.findViewById(R.id.cart_num)).getText().toString()));
            // in the cart already: a new visit keeps the cart button off
            assertFalse(BookDetailTest.detail("203").findViewById(R.id.rbOne).isEnabled());

            // Collect toggles on the server: the first click adds the book with 收藏成功, and the
            // second removes it with 取消收藏.
            screen.findViewById(R.id.collect).performClick();
            AppTest.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(has(state.collections, user, "203"));
            screen.findViewById(R.id.collect).performClick();
            AppTest.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(has(state.collections, user, "203"));

            screen.findViewById(R.id.share).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.ll_friend).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            EditText text = share.findViewById(R.id.et_content);
            // 250 copies of one character are typed, yet the counter shows 200/200 and the text
            // stored on the server is 200 long, so the input is cut at 200.
            text.setText(new String(new char[250]).replace('\0', '好'));
            assertEquals("200/200", ((TextView) share.findViewById(R.id.tv_limit)).getText().toString());
            share.findViewById(R.id.send).performClick();
            AppTest.waitFor(() -> !share.isShowing());
            assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
            assertTrue(state.dynamics.stream().anyMatch(d -> d.userId == user.getUserId() && "203".equals(d.bookId) && d.shareTitle.length() == 200));

            screen.findViewById(R.id.share).performClick();
            // The WeChat option shows a toast that the client isn't installed, since no WeChat app
            // is present under Robolectric.
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
            assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

            // The paper-book row starts an ACTION_VIEW intent whose data is the paperBookUrl set
            // above.
            screen.findViewById(R.id.rl).performClick();
            Intent paper = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, paper.getAction());
            assertEquals("http://example.invalid/paper/203", paper.getDataString());
        } finally {
            state.books.get("203").paperBookUrl = "";
        }
    }

    @Test
    public void theSeriesLoadsMoreWithoutSkipping() throws Exception {
        State state = AppTest.server().state;
        AppTest.signIn(1);
        // Ui.copies returns the ids of the books it added to 101's series, and the finally block
        // removes them from the server's books.
        List<String> added = Ui.copies(state, "101", 800, 12);
        try {
            DetailBookActivity screen = BookDetailTest.detail("101");
            screen.findViewById(R.id.rbFour).performClick();
            SeriesMonthActivity series = Ui.next(screen);
            android.support.v7.widget.RecyclerView list = series.findViewById(R.id.recyclerView);
            Ui.row(list, 10, 0);
            Ui.pull(series.findViewById(R.id.refreshView), false);
            // The first page shows 10 rows, and pulling up has to bring the list to 14.
            AppTest.waitFor(() -> list.getAdapter().getItemCount() == 14);
            List<String> ids = new ArrayList<>();
            // Each of the 14 rows is opened in turn and its "bookid" extra collected. Fourteen
            // distinct ids mean no book came back twice when the second page was added.
            for (int i = 0; i < 14; i++) {
                Ui.row(list, 14, i).performClick();
                ids.add(shadowOf(series).getNextStartedActivity().getStringExtra("bookid"));
            }
            assertEquals(14, ids.stream().distinct().count());
        } finally {
            added.forEach(state.books::remove);
        }
    }
}
