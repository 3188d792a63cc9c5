/*
 * Runs the My orders screen against the test server: orders are placed through the API, then
 * listed, paid, cancelled, deleted, rated and read through the UI. Each order's status string in
 * the server State follows its lifecycle as the checks show: 1 once paid, 2 once rated, 4 when
 * cancelled and 5 when deleted. Orders are split over five tabs, each shown as an OrderFragment,
 * so after a tab switch the tests fetch the list again through list(). Further tests check that a
 * rating stays with its book while the list scrolls, that a recreated screen shows one list, the
 * order page, and that a bought book opens in the reader with its progress posted once.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.google.gson.JsonParser;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.MyOrderActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.user.OrderFragment;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.utils.BookDownManager;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.zlibrary.core.network.ReadPercentObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import server.State;

import static android.os.Looper.getMainLooper;
import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders in five tabs (pay, cancel, delete, rate, read with the progress posted), and
 * rating an order's books.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** An order of the books: paid from the coins (payType 0) or waiting for Alipay (2). */
    static String order(String books, int payType) throws Exception {
        // The request fields are sent as JSON strings. The reply is parsed only for orderId, which
        // later steps use to find the order in the server State.
        String data = post("order/addOrder", "{\"type\":\"0\",\"payType\":\"" + payType + "\",\"booksId\":\"" + books + "\",\"score\":\"0\"}");
        return JsonParser.parseString(data).getAsJsonObject().get("orderId").getAsString();
    }

    /**
     * Reads a row's state label, such as 待付款 for an order still waiting to be paid.
     */
    static String state(RecyclerView list, int row) {
        return text(rowAt(list, row), R.id.state);
    }

    /**
     * Confirms the latest dialog with its positive button, since the cancel and delete actions
     * each ask first.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsOrdersByTabPaysCancelsAndDeletes() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        // The balance of 50 pays for the payType 0 order.
        st.addBalance(me.getUserId(), 50);
        // Orders are created as paid, unpaid, dropped. The list shows the newest first, so row 0
        // is dropped, row 1 is unpaid and row 2 is paid.
        String paid = order("203", 0), unpaid = order("101", 2), dropped = order("102", 2);
        FragmentActivity home = myTab();
        FragmentActivity orders = open(home, home.findViewById(R.id.rl_order));
        RecyclerView all = list(orders, OrderFragment.class);
        AppTest.waitFor(() -> all.getAdapter().getItemCount() == 3);
        // The two payType 2 orders wait for payment, and the one paid from the balance waits for a
        // rating.
        assertEquals(Arrays.asList("待付款", "待付款", "待评价"), Arrays.asList(state(all, 0), state(all, 1), state(all, 2)));

        // 立即支付 on the unpaid order, paid from the coins, settles that order: no second one
        rowAt(all, 1).findViewById(R.id.go).performClick();
        // The go control starts the payment screen, and start() launches it once the intent is
        // recorded.
        AppTest.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Activity pay = start(orders);
        // tv_pay is clicked only after the ll_mask overlay has gone, which marks the payment
        // screen as loaded.
        AppTest.waitFor(() -> pay.findViewById(R.id.ll_mask).getVisibility() == View.GONE);
        pay.findViewById(R.id.tv_pay).performClick();
        AppTest.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", find(st, unpaid).status);
        assertEquals(3, st.orders.stream().filter(o -> o.userId == me.getUserId()).count());
        back(pay, orders);

        // On an unpaid order, the delete control cancels it after confirmation, giving status 4
        // and the label 交易取消.
        rowAt(all, 0).findViewById(R.id.delete).performClick();
        confirm();
        AppTest.waitFor(() -> "交易取消".equals(state(all, 0)));
        assertEquals("4", find(st, dropped).status);
        all.getAdapter().notifyItemChanged(0);   // bound again, as scrolling back to it binds it
        AppTest.waitPassing(() -> !all.isLayoutRequested());
        assertEquals("交易取消", state(all, 0));
        // On a cancelled order the go control deletes instead: after confirming, the row leaves
        // the list (3 rows down to 2) and the status becomes 5.
        rowAt(all, 0).findViewById(R.id.go).performClick();
        confirm();
        AppTest.waitFor(() -> all.getAdapter().getItemCount() == 2);
        assertEquals("5", find(st, dropped).status);

        orders.findViewById(R.id.toPayRl).performClick();
        RecyclerView toPay = list(orders, OrderFragment.class);
        // An empty list gives nothing to wait for, so settle() lets loading finish before the
        // count is checked as 0.
        settle();
        assertEquals(0, toPay.getAdapter().getItemCount());
        orders.findViewById(R.id.toWriteRl).performClick();
        RecyclerView toRate = list(orders, OrderFragment.class);
        AppTest.waitFor(() -> toRate.getAdapter().getItemCount() == 2);
        // The order just paid and the one paid at creation both wait for a rating, and the newer
        // unpaid one comes first.
        assertTrue(texts(rowAt(toRate, 0)).contains(unpaid) && texts(rowAt(toRate, 1)).contains(paid));
        orders.findViewById(R.id.cancelRl).performClick();
        RecyclerView cancelled = list(orders, OrderFragment.class);
        settle();
        assertEquals(0, cancelled.getAdapter().getItemCount());
    }

    static State.Order find(State st, String orderId) {
        // get() throws if no order has the id, so a missing order fails the test at the lookup.
        return st.orders.stream().filter(o -> o.orderId.equals(orderId)).findFirst().get();
    }

    @Test
    public void ratesTheBooksOfAPaidOrder() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        st.addBalance(me.getUserId(), 50);
        // One order of two books, paid from the balance, so it is row 0 of the rate tab.
        String paid = order("101,203", 0);
        FragmentActivity home = myTab();
        FragmentActivity orders = open(home, home.findViewById(R.id.rl_order));
        orders.findViewById(R.id.toWriteRl).performClick();
        RecyclerView toRate = list(orders, OrderFragment.class);
        Activity rate = open(orders, rowAt(toRate, 0).findViewById(R.id.go));
        RecyclerView books = rate.findViewById(R.id.recyclerView);
        ((RatingBar) rowAt(books, 1).findViewById(R.id.star)).setRating(3);
        // Only the second book was set to 3 stars. The two newest comments must be 5 and 3, so a
        // book left untouched is posted with 5.
        rate.findViewById(R.id.publishTv).performClick();
        AppTest.waitFor(rate::isFinishing);
        // Rating moves the order to status 2, after which it appears under the finished tab as
        // 已完成.
        assertEquals("2", find(st, paid).status);
        assertEquals(Arrays.asList(5f, 3f), Arrays.asList(st.comments.get(st.comments.size() - 2).score, st.comments.get(st.comments.size() - 1).score));
        back(rate, orders);
        orders.findViewById(R.id.finishRl).performClick();
        RecyclerView finished = list(orders, OrderFragment.class);
        AppTest.waitFor(() -> finished.getAdapter().getItemCount() == 1);
        assertEquals("已完成", state(finished, 0));
    }

    @Test
    public void aRatingStaysWithItsBookWhenTheListScrolls() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        st.addBalance(me.getUserId(), 500);
        // Nine books are paid from a balance of 500, so the rate list has nine rows.
        order("101,102,103,201,202,203,301,302,303", 0);
        FragmentActivity home = myTab();
        FragmentActivity orders = open(home, home.findViewById(R.id.rl_order));
        orders.findViewById(R.id.toWriteRl).performClick();
        Activity rate = open(orders, rowAt(list(orders, OrderFragment.class), 0).findViewById(R.id.go));
        RecyclerView books = rate.findViewById(R.id.recyclerView);
        ((RatingBar) rowAt(books, 0).findViewById(R.id.star)).setRating(2);
        // Fetching rows 1 to 8 after rating row 0 walks the list to its end. Book 101 must still
        // carry its 2 stars when published.
        for (int row = 1; row < 9; row++) {
            rowAt(books, row);
        }
        rate.findViewById(R.id.publishTv).performClick();
        AppTest.waitFor(rate::isFinishing);
        assertEquals(2f, st.comments.stream().filter(c -> c.userId == me.getUserId() && c.bookId.equals("101")).findFirst().get().score, 0);
    }

    @Test
    public void aTurnedScreenShowsOneOrderListPerTab() throws Exception {
        AppTest.signIn(1);
        // recreate() rebuilds the activity as a screen turn does, and switching tab afterwards
        // must leave exactly one visible OrderFragment.
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup().recreate();
        orders.get().findViewById(R.id.toPayRl).performClick();
        // Idling the main looper lets the tab click's fragment change run before the fragments are
        // counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, orders.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderFragment && f.isVisible()).count());
    }

    @Test
    public void anUnpaidOrdersPageOffersPayAndCancelThenDelete() throws Exception {
        AppTest.signIn(1);
        State st = AppTest.server().state;
        String unpaid = order("102", 2);
        FragmentActivity home = myTab();
        FragmentActivity orders = open(home, home.findViewById(R.id.rl_order));
        RecyclerView all = list(orders, OrderFragment.class);
        // Each order row holds a nested recyclerView of its books, and the first book's rl opens
        // that order's page.
        Activity page = open(orders, rowAt(rowAt(all, 0).findViewById(R.id.recyclerView), 0).findViewById(R.id.rl));
        assertEquals(page.getString(R.string.pay_now), text(page, R.id.publishTv));
        page.findViewById(R.id.publishTv).performClick();
        // The pay button on this page starts the order detail screen.
        AppTest.waitFor(() -> "OrderDetailActivity".equals(started(page)));
        page.findViewById(R.id.cancel).performClick();
        confirm();
        AppTest.waitFor(page::isFinishing);
        assertEquals("4", find(st, unpaid).status);

        back(page, orders);
        AppTest.waitFor(() -> "交易取消".equals(state(all, 0)));
        Activity cancelled = open(orders, rowAt(rowAt(all, 0).findViewById(R.id.recyclerView), 0).findViewById(R.id.rl));
        // Once cancelled, the page hides the pay button and the cancel control deletes, moving the
        // status from 4 to 5.
        assertEquals(View.GONE, cancelled.findViewById(R.id.publishTv).getVisibility());
        cancelled.findViewById(R.id.cancel).performClick();
        confirm();
        AppTest.waitFor(cancelled::isFinishing);
        assertEquals("5", find(st, unpaid).status);
    }

    @Test
    public void readsABoughtBookAndPostsTheReadingProgressOnce() throws Exception {
        AppTest.downloads();
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        st.addBalance(me.getUserId(), 50);
        order("203", 0);
        FragmentActivity home = myTab();
        ReadPercentObservable.getInstance().deleteObservers(); // left by earlier tests' screens
        FragmentActivity orders = open(home, home.findViewById(R.id.rl_order));
        orders.findViewById(R.id.toWriteRl).performClick();
        View read = rowAt(rowAt(list(orders, OrderFragment.class), 0).findViewById(R.id.recyclerView), 0).findViewById(R.id.read);
        // The first click on read downloads the book; the second click, after the download has
        // finished, opens the reader.
        read.performClick();
        AppTest.waitFor(() -> {
            // Each poll advances the main looper by 50 ms so the download's posted work runs, then
            // checks this user's download record for the book reaching FINISH.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            BookDownModel m = BookDownManager.getBookDownDB(me.getUserId() + "", "家庭农场经营", "正式资源");
            return m != null && m.getState() == DownState.FINISH;
        });
        // The download also put book 203 on the user's shelf on the server.
        assertTrue(st.shelf.stream().anyMatch(r -> r.userId == me.getUserId() && r.bookId.equals("203")));
        read.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(FBReader.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        // Posting 40 to ReadPercentObservable reports reading progress the way the reader does.
        ReadPercentObservable.getInstance().post(40f);
        AppTest.waitFor(() -> st.reads.stream().anyMatch(r -> r.userId == me.getUserId()));
        // settle() after the first log appears gives any second post time to arrive, so the count
        // of exactly one means something.
        settle();
        List<State.ReadLog> logs = st.reads.stream().filter(r -> r.userId == me.getUserId()).collect(Collectors.toList());
        assertEquals(1, logs.size());
        assertEquals("203", logs.get(0).bookId);
        assertEquals(40.0, logs.get(0).progress, 0);
    }
}
