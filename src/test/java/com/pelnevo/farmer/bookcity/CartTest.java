/*
 * Fills a signed-in user's cart by opening three book details and pressing the cart button on
 * each, then opens the cart from the home screen. It checks that the select-all box follows the
 * row checks, deletes two chosen books after the confirm dialog, and buys the one left, which has
 * to reach OrderDetailActivity as a one-book order. The last detail opened is kept so the test can
 * see its cart button come back after its book is deleted.
 */
package com.pelnevo.farmer.bookcity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.ShoppingCarActivity;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart from the book city: select, select all, delete, buy.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Test
    public void cartSelectsAllDeletesTheChosenAndBuysTheRest() throws Exception {
        State state = AppTest.server().state;
        UserBean user = AppTest.signIn(1);
        DetailBookActivity detail = null;
        // Each add waits for rbOne to turn off, which shows that the server took the book before
        // the next detail opens. detail ends up holding the screen for 303.
        for (String id : new String[]{"102", "202", "303"}) {
            detail = BookDetailTest.detail(id);
            detail.findViewById(R.id.rbOne).performClick();
            DetailBookActivity added = detail;
            AppTest.waitFor(() -> !added.findViewById(R.id.rbOne).isEnabled());
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cart).performClick();
        ShoppingCarActivity cart = Ui.next(home);
        RecyclerView rows = cart.findViewById(R.id.recyclerView_shoppingcar);
        CheckBox all = cart.findViewById(R.id.checkTv).findViewById(R.id.check);
        Ui.row(rows, 3, 0);
        // A click on checkTv ticks every row and the all box. Unticking row 1 through its rl
        // clears the all box, and ticking it again through its own check box sets the all box once
        // more.
        cart.findViewById(R.id.checkTv).performClick();
        assertTrue(all.isChecked());
        Ui.row(rows, 3, 1).findViewById(R.id.rl).performClick();
        assertFalse(all.isChecked());
        Ui.row(rows, 3, 1).findViewById(R.id.check).performClick();
        assertTrue(all.isChecked());
        // newest first: 303, 202, 102; 102 stays
        Ui.row(rows, 3, 2).findViewById(R.id.rl).performClick();

        // Row 2, book 102, was unticked just before, so confirming the delete removes 303 and 202
        // and leaves one row, which is 102 on the server as well.
        cart.findViewById(R.id.delete_shoppingcar).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTest.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("102", state.cart.stream().filter(r -> r.userId == user.getUserId()).findFirst().get().bookId);
        // the open detail of a deleted book may be put in the cart again
        assertTrue(detail.findViewById(R.id.rbOne).isEnabled());

        // 102 was left unticked, so a click on its rl ticks it, and buying then starts an order
        // holding just that book.
        Ui.row(rows, 1, 0).findViewById(R.id.rl).performClick();
        cart.findViewById(R.id.buy_shoppingcar).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        List<PayBookOrderBean> books = (List<PayBookOrderBean>) order.getSerializableExtra("books");
        assertEquals(1, books.size());
        assertEquals(102, books.get(0).getBookId());
    }
}
