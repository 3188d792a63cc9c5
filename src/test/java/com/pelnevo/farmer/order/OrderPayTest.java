/*
 * Drives the pay screen end to end against the test server: a book order short of coins, a coin
 * recharge, a platform plan, and a series rent or buy. payPage and commit bring the screen up and
 * create an order on the server. alipayOnDevice and wechatOnDevice make the package manager report
 * a pay app, so the app gets past its install check. A WeChat result is fed in through
 * wechatAnswers, and the success screen only starts once the test itself has set the server
 * order's status to "1". Both Alipay paths end with the app's pay-failed toast and the order left
 * at status "0".
 */
package com.pelnevo.farmer.order;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.SeriesMonthActivity;
import com.pelnevo.farmer.activity.bookCity.SeriesRentPayActivity;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.activity.order.OrderPayActivity;
import com.pelnevo.farmer.activity.order.PaySuccessActivity;
import com.pelnevo.farmer.activity.user.MyRechargeActivity;
import com.pelnevo.farmer.activity.user.VirtualCoinActivity;
import com.pelnevo.farmer.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.State;

import static android.os.Looper.getMainLooper;
import static com.pelnevo.farmer.order.OrderDetailTest.account;
import static com.pelnevo.farmer.order.OrderDetailTest.follow;
import static com.pelnevo.farmer.order.OrderDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recharge and pay through Alipay or WeChat Pay. Neither pays here: only a test marks an order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    /** The pay screen that from started, once the rate and the price list are in. */
    static OrderPayActivity payPage(Activity from) {
        OrderPayActivity pay = follow(from, OrderPayActivity.class);
        // Callers read prices straight after this returns, so the wait must stay before the
        // return.
        AppTest.waitFor(() -> pay.findViewById(R.id.ll_mask).getVisibility() == View.GONE);
        return pay;
    }

    /** Commits and waits for the order it creates, and for the app to take the reply (its loading dialog gone). */
    static State.Order commit(OrderPayActivity pay) throws Exception {
        // The list object itself is held so that the wait below polls its size as the server
        // appends to it.
        List<State.Order> orders = AppTest.server().state.orders;
        // before is also the index of the new order: with 3 orders already there, the click's
        // order is appended at index 3 and get(3) returns it.
        int before = orders.size();
        pay.findViewById(R.id.btn_orderpay_commit).performClick();
        // Both conditions are needed: the order can exist before the app has handled the reply,
        // and the dialog check stops the test from acting while the app is still waiting.
        AppTest.waitFor(() -> orders.size() > before && !ShadowDialog.getLatestDialog().isShowing());
        return orders.get(before);
    }

    /** The device gets an app for the alipays: scheme (the Alipay SDK still answers unpaid). */
    static void alipayOnDevice() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // A ResolveInfo for an ACTION_VIEW intent on the alipays URI lets a package-manager query
        // for that intent find an app; without it the commit only shows the not-installed toast,
        // as the coin test checks first.
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "Alipay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info);
    }

    /**
     * Installs a package under WeChat's package name so the app's install check passes; before
     * this the commit only toasts that WeChat is missing, as the first test asserts.
     */
    static void wechatOnDevice() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")}; // not WeChat's own
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's answer to a payment, handed to the app's pay callback as the WeChat SDK hands it. */
    static void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        // These tests treat errCode 0 as a success answer; after -2 no toast appears, as the plan
        // test checks.
        resp.errCode = errCode;
        // A fresh WXPayEntryActivity is built on each call, and onResp is called on it directly.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        // Idling the main looper runs whatever the callback posted, so the toast or started
        // activity can be checked next.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bookOrderShortOfCoinsIsRechargedThroughWeChatAndPaidOnceTheOrderIs() throws Exception {
        account(10, 0, "101", "102");
        OrderDetailActivity order = OrderDetailTest.confirm();
        assertEquals("充值并支付", text(order, R.id.tv_pay));
        order.findViewById(R.id.tv_pay).performClick();
        OrderPayActivity pay = payPage(order);
        // The 30.50 total minus the 10.00 balance gives the 20.50 still needed, which is also the
        // amount to pay.
        assertEquals("30.50", text(pay, R.id.tv_totalPrice));
        assertEquals("10.00", text(pay, R.id.tv_balancePrice));
        assertEquals("20.50", text(pay, R.id.tv_needPrice));
        assertEquals("20.50", text(pay, R.id.tv_pay_count));
        assertEquals(4, ((RecyclerView) pay.findViewById(R.id.rv_orderpay_payment)).getAdapter().getItemCount());

        // WeChat is picked before committing; with no WeChat package installed yet, this first
        // commit stops at the toast.
        pay.findViewById(R.id.rl_orderpay_wechat).performClick();
        pay.findViewById(R.id.btn_orderpay_commit).performClick();
        assertEquals("您的应用未安装微信", ShadowToast.getTextOfLatestToast());
        wechatOnDevice();
        // commit clicks again now that the package is present; the order is type 0, which the
        // success screen labels as a book purchase, and rechargeMoney is only the 20.50 shortfall.
        State.Order o = commit(pay);
        assertEquals(0, o.type);
        assertEquals(3, o.payType);
        assertEquals(20.5, o.rechargeMoney, 1e-9);
        assertEquals(2, o.details.size());

        o.status = "1"; // paid, as WeChat Pay's notice would leave it: only a test pays
        wechatAnswers(0);
        // The success screen starts asynchronously after the app handles the answer, so the test
        // waits for it instead of reading at once.
        AppTest.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
        // PaySuccessActivity renders these type and amount extras; PaySuccessTest checks the label
        // for each type.
        assertEquals("0", done.getStringExtra("type"));
        assertEquals("20.50", done.getStringExtra("rechargeMoney"));
    }

    @Test
    public void coinRechargeThroughAlipayStaysUnpaid() throws Exception {
        // The user is kept so that the balance can be checked after the failed payment.
        State.User user = account(0, 0);
        VirtualCoinActivity coins = Robolectric.buildActivity(VirtualCoinActivity.class).setup().get();
        coins.findViewById(R.id.recharge).performClick();
        OrderPayActivity pay = payPage(coins);
        RecyclerView prices = pay.findViewById(R.id.rv_orderpay_payment);
        assertEquals(4, prices.getAdapter().getItemCount());
        // The row at position 1 sets the pay count to 30.00 and, as the order below shows, pack id
        // 2.
        prices.getChildAt(1).performClick();
        assertEquals("30.00", text(pay, R.id.tv_pay_count));

        // No pay choice was clicked, so Alipay is the one used, and the first commit hits its
        // install check.
        pay.findViewById(R.id.btn_orderpay_commit).performClick();
        assertEquals("您的应用未安装支付宝", ShadowToast.getTextOfLatestToast());
        alipayOnDevice();
        State.Order o = commit(pay);
        // The Alipay SDK answers unpaid, so the app shows its pay-failed toast; the order stays at
        // "0", no coins are added and no success screen starts.
        AppTest.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, o.type);
        assertEquals(2, o.packId);
        assertEquals("0", o.status);
        assertEquals(0, user.virtualCurrency, 1e-9);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void planThroughWeChatSucceedsOnlyWhenTheOrderIsPaid() throws Exception {
        account(0, 0);
        // WeChat is installed up front here, so the first commit already creates the order.
        wechatOnDevice();
        MyRechargeActivity plans = Robolectric.buildActivity(MyRechargeActivity.class).setup().get();
        plans.findViewById(R.id.renew).performClick();
        OrderPayActivity pay = payPage(plans);
        // A platform plan lists 3 payment rows, against 4 for the book order and the coin
        // recharge.
        assertEquals(3, ((RecyclerView) pay.findViewById(R.id.rv_orderpay_payment)).getAdapter().getItemCount());
        pay.findViewById(R.id.rl_orderpay_wechat).performClick();
        State.Order o = commit(pay);
        // Type 4 is the one the success screen labels as the all-platform plan.
        assertEquals(4, o.type);

        // Clearing toasts first means the assertNull below sees only what the -2 answer produced.
        ShadowToast.reset();
        wechatAnswers(-2);
        // A fixed half second lets any reaction to -2 arrive before asserting that none did.
        long settled = System.currentTimeMillis() + 500;
        AppTest.waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowToast.getTextOfLatestToast());
        // An answer of 0 while the order is still at "0" brings the failure toast and starts
        // nothing, so success depends on the server order, not on the answer alone.
        wechatAnswers(0);
        AppTest.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());

        o.status = "1"; // paid, as WeChat Pay's notice would leave it: only a test pays
        wechatAnswers(0);
        AppTest.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals("4", done.getStringExtra("type"));
        // 30.00 is the plan price carried into the success extras.
        assertEquals("30.00", done.getStringExtra("rechargeMoney"));
    }

    @Test
    public void seriesRentAndBuyShowTheSeriesOptionsAndOrderTheChosenOneUnpaid() throws Exception {
        account(0, 0);
        alipayOnDevice();
        // The series id is passed as an extra and comes back as the order's serialId.
        SeriesMonthActivity series = Robolectric.buildActivity(SeriesMonthActivity.class,
                new Intent().putExtra("seriesId", "31")).setup().get();
        series.findViewById(R.id.pay).performClick();
        // Buy and rent both open SeriesRentPayActivity; the buy variant lists 2 options.
        SeriesRentPayActivity buy = follow(series, SeriesRentPayActivity.class);
        // The adapter is only set once the options arrive, so rows are counted after it exists.
        AppTest.waitFor(() -> ((RecyclerView) buy.findViewById(R.id.rv_orderpay_payment)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) buy.findViewById(R.id.rv_orderpay_payment)).getAdapter().getItemCount());

        // Rent is started from the same series screen, so both pay screens come from one
        // SeriesMonthActivity.
        series.findViewById(R.id.rent).performClick();
        SeriesRentPayActivity rent = follow(series, SeriesRentPayActivity.class);
        assertEquals("租借", text(rent, R.id.nameTv));
        RecyclerView options = rent.findViewById(R.id.rv_orderpay_payment);
        // The row at position 1 must be laid out before it can be clicked.
        AppTest.waitFor(() -> options.findViewHolderForAdapterPosition(1) != null);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();   // the year's option
        rent.findViewById(R.id.btn_orderpay_commit).performClick();
        // The chosen option's 45.00 becomes both the total and the amount to pay on the shared pay
        // screen.
        OrderPayActivity pay = payPage(rent);
        assertEquals("45.00", text(pay, R.id.tv_totalPrice));
        assertEquals("45.00", text(pay, R.id.tv_pay_count));
        State.Order o = commit(pay);
        assertEquals(1, o.type);
        assertEquals("31", o.serialId);
        assertEquals(45, o.finalMoney, 0);
        // Alipay answers unpaid, so the type 1 order for series "31" stays at status "0".
        AppTest.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", o.status);
    }
}
