/*
 * Checks the points record and the coin balance, history and recharge path on the My tab screens.
 * Shared steps come from the Screens helpers, and the server's State is used either to add a
 * balance directly or to read the orders a payment creates. The recharge path ends with the
 * creation of an order on the server.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.State;

import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The points record, and the virtual coins (balance, history, recharge leading to payment).
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @Test
    public void showsThePointsAndTheirRecord() throws Exception {
        AppTest.signIn(1);
        // Claiming task 1's reward is expected to give 10 points with a "每日登录" (daily login) entry
        // in the record.
        post("task/receiveRewards", "{\"taskId\":\"1\"}");
        FragmentActivity home = myTab();
        // Waits until the My tab shows the new total before the points screen is opened.
        waitShown(home, "10");
        Activity points = open(home, home.findViewById(R.id.coinRl));
        assertEquals("10", text(points, R.id.balanceTv));
        assertTrue(texts(rowAt(points.findViewById(R.id.recyclerView), 0)).containsAll(Arrays.asList("每日登录", "+10")));
    }

    @Test
    public void showsTheCoinsTheirHistoryAndRechargeCreatesAnOrderToPay() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        // A balance of 30 added in the server's state is expected to show with two decimals as
        // "30.00", both on the tab and in the history.
        st.addBalance(me.getUserId(), 30);
        FragmentActivity home = myTab();
        waitShown(home, "30.00");
        Activity coins = open(home, home.findViewById(R.id.moneyRl));
        assertEquals("30.00", text(coins, R.id.balanceTv));
        RecyclerView history = coins.findViewById(R.id.recyclerView);
        assertTrue(texts(rowAt(history, 0)).containsAll(Arrays.asList(coins.getString(R.string.recharge), "30.00")));

        Activity pay = open(coins, coins.findViewById(R.id.recharge));
        // The payment screen is started with type "3", and the order created below carries the
        // same type, 3.
        assertEquals("3", pay.getIntent().getStringExtra("type"));
        // A ResolveInfo is registered for the alipays: view intent, so the package manager reports
        // an app that can handle it.
        ResolveInfo alipay = new ResolveInfo(); // the Alipay app on the device
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        shadowOf(pay.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        // Selects the second payment option in the list.
        rowAt(pay.findViewById(R.id.rv_orderpay_payment), 1).performClick();
        // The order count is taken before the commit, so the wait ends when exactly this payment
        // has added an order, which is then the last one in the list.
        int before = st.orders.size();
        pay.findViewById(R.id.btn_orderpay_commit).performClick();
        AppTest.waitFor(() -> st.orders.size() > before);
        State.Order order = st.orders.get(st.orders.size() - 1);
        assertEquals(3, order.type);
        // The new order is expected unpaid with status "0", belonging to this user and with packId
        // 2.
        assertEquals("0", order.status);
        assertEquals(me.getUserId(), order.userId);
        assertEquals(2, order.packId);
    }
}
