/*
 * Opens PaySuccessActivity directly with the type and amount extras the pay screen passes. For
 * each type from 0 to 5 it checks the label and the amount line, and checks that only book
 * purchases (types 0 and 5) show the orders link. It then follows each exit: the orders link
 * starts MyOrderActivity with entry 支付, while the home link and the back key both start
 * HomeActivity and finish the screen.
 */
package com.pelnevo.farmer.order;

import android.content.Intent;
import android.view.View;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.order.PaySuccessActivity;
import com.pelnevo.farmer.activity.user.MyOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pelnevo.farmer.order.OrderDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay-success screen says what was paid for each order type and leads home or to the orders.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySuccessTest {

    static PaySuccessActivity shown(String type) {
        // rechargeMoney is fixed, so every type must show "¥ 20.50".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("type", type).putExtra("rechargeMoney", "20.50");
        return Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
    }

    @Test
    public void eachTypeSaysWhatWasPaidAndLeadsHomeOrToTheOrders() {
        // The array index is the type: types 1 and 2 share a label, and types 0 and 5 both read as
        // a book purchase.
        String[] labels = {"购买图书", "系列包月", "系列包月", "虚拟币充值", "全平台包月", "购买图书"};
        for (int type = 0; type < labels.length; type++) {
            PaySuccessActivity done = shown(String.valueOf(type));
            assertEquals(labels[type], text(done, R.id.content_1));
            assertEquals("¥ 20.50", text(done, R.id.content_2));
            boolean book = type == 0 || type == 5;
            assertEquals(book ? View.VISIBLE : View.GONE, done.findViewById(R.id.toOrderTv).getVisibility());
        }

        // Both links are tried on one type 0 screen: the orders link first, then home, which
        // finishes it.
        PaySuccessActivity done = shown("0");
        done.findViewById(R.id.toOrderTv).performClick();
        Intent orders = shadowOf(done).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("支付", orders.getStringExtra("entry"));
        done.findViewById(R.id.toHomeTv).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());

        // A non-book type checks that the back key also leads home and finishes the screen.
        done = shown("3");
        done.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }
}
