/*
 * Drives the recharge screens under Robolectric against the server replacement, and checks both
 * what the screens show and what lands in the server's State. Each test calls AppTest.signIn(1)
 * and builds the My tab with Screens.myTab. It then moves from screen to screen with Screens.open,
 * which clicks a view and builds the activity that the click started. Results are read straight
 * from the shared State object as well as from the views. Requests answer asynchronously, so any
 * check that follows one goes through AppTest.waitFor.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recharge centre (buy the plan, claim a coupon), my coupons, a coupon's books added to
 * the cart, and redeeming a card code.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Covers three steps. The buy button must start OrderPayActivity with type "4". Claiming the
     * first coupon row must change its label and record a claim for this user and coupon "1". One
     * of the coupon's books must then reach the cart.
     */
    @Test
    public void claimsACouponAndAddsOneOfItsBooksToTheCart() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        FragmentActivity home = myTab();
        Activity centre = open(home, home.findViewById(R.id.rl_charge));
        assertEquals("购买", text(centre, R.id.renew));
        centre.findViewById(R.id.renew).performClick();
        // peek leaves the intent queued so that started(centre) on the next line can still take
        // it; taking it here with getNextStartedActivity would make started return null.
        assertEquals("4", shadowOf(centre).peekNextStartedActivity().getStringExtra("type"));
        assertEquals("OrderPayActivity", started(centre));

        RecyclerView coupons = centre.findViewById(R.id.recyclerView);
        assertTrue(texts(rowAt(coupons, 0)).contains("立即领取"));
        rowAt(coupons, 0).performClick();
        // The row's label changes only once the claim request has answered, so this waits instead
        // of asserting at once.
        AppTest.waitFor(() -> texts(rowAt(coupons, 0)).contains("立即使用"));
        assertTrue(st.claims.stream().anyMatch(c -> c.userId == me.getUserId() && c.couponId.equals("1")));

        Activity mine = open(centre, centre.findViewById(R.id.myCardRl));
        View card = rowAt(mine.findViewById(R.id.recyclerView), 0);
        assertTrue(texts(card).contains("春耕满减券"));
        Activity books = open(mine, card);
        View first = rowAt(books.findViewById(R.id.recyclerView), 0);
        String bookName = ((TextView) first.findViewById(R.id.bookName)).getText().toString();
        // Finds the server-side book by the name the row shows; get() throws if no book has that
        // name, and with duplicate names the first one found wins.
        State.Book book = st.books.values().stream().filter(b -> b.bookName.equals(bookName)).findFirst().get();
        assertEquals(1, book.fullminusType);
        first.findViewById(R.id.shopping).performClick();
        // The cart is checked in server state, by user id and book id, because the shopping
        // button's request is asynchronous.
        AppTest.waitFor(() -> st.cart.stream().anyMatch(r -> r.userId == me.getUserId() && r.bookId.equals(book.bookId)));
        first.performClick();
        // A click on the row itself, not its shopping button, starts a screen that carries the
        // book's id as the "bookid" extra.
        assertEquals(book.bookId, shadowOf(books).getNextStartedActivity().getStringExtra("bookid"));
    }

    /**
     * A refused code must leave the convert screen open. The sold code must finish it, show the
     * success toast and mark the card used by this user. Afterwards the centre's button and end
     * time must reflect the new plan.
     */
    @Test
    public void redeemsASoldCardAndRefusesAnUnknownCode() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        // The code embeds the user id, so it can only match the card added here.
        st.addCard("MONTH-" + me.getUserId(), 0, 30);
        FragmentActivity home = myTab();
        Activity centre = open(home, home.findViewById(R.id.rl_charge));
        Activity convert = open(centre, centre.findViewById(R.id.convertRl));
        convert.findViewById(R.id.monthly).performClick();
        EditText code = convert.findViewById(R.id.edittext);
        code.setText("NO-SUCH-CARD");
        convert.findViewById(R.id.redeem).performClick();
        // A refused code changes nothing on screen that could be waited for, so settle runs the
        // looper for 500 ms before the screen is checked.
        settle();
        assertFalse(convert.isFinishing());
        code.setText("MONTH-" + me.getUserId());
        convert.findViewById(R.id.redeem).performClick();
        AppTest.waitFor(convert::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(me.getUserId(), st.cards.get("MONTH-" + me.getUserId()).usedBy);

        // A fresh My tab is built, and the test waits until UserUtils' cached user has a non-empty
        // end time before opening the centre, so its labels are drawn from the updated user.
        FragmentActivity again = myTab();
        AppTest.waitFor(() -> !"".equals(UserUtils.getInstance().getUser().getEndtime()));
        Activity renew = open(again, again.findViewById(R.id.rl_charge));
        assertEquals("续租", text(renew, R.id.renew));
        assertTrue(text(renew, R.id.endTime).startsWith("到期 "));
    }
}
