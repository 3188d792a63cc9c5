/*
 * Sets up an account on the test server with a balance, points and cart books, sent through the
 * same endpoints the app uses. It then goes from the cart through OrderDetailActivity with confirm
 * and checks the price and pay label as a coupon and points are toggled. From the asserted totals:
 * books 101 and 102 together cost 30.50 and 101 alone costs 12.00, coupon 1 takes 5 off, and 100
 * points take off 1 coin. After paying, the test checks the server's balance, points, coupon
 * claims and ownership records. The last test clears the phone and checks that paying starts no
 * order.
 */
package com.pelnevo.farmer.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.ShoppingCarActivity;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.activity.user.MyOrderActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Confirming an order, with coupons and points taking off the price, paid from the coin balance.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /** A signed-in account with the given coins and points, and the given books in its cart. */
    static State.User account(double coins, int points, String... cart) throws Exception {
        UserBean bean = AppTest.signIn(1);
        State.User user = AppTest.server().state.users.get(bean.getUserId());
        // addBalance adds the coins. The points are written straight onto the server's user
        // record.
        AppTest.server().state.addBalance(user.userId, coins);
        user.score = points;
        for (String bookId : cart) {
            // Each book goes into the cart through the cart endpoint with type "1".
            post("shoppingcart/shoppingCartManagement", "\"type\":\"1\",\"bookId\":\"" + bookId + "\"");
        }
        return user;
    }

    static String post(String path, String fields) throws Exception {
        // The token is the one sign-in stored in preferences, or "" when there is none.
        String token = SPUtils.getString(RuntimeEnvironment.getApplication(), "sp_token", "");
        // fields must already be comma-separated JSON pairs. They are placed after the token
        // inside one object.
        return AppTest.post(path, "{\"token\":\"" + token + "\"," + fields + "}");
    }

    /** The screen the activity started last, created and resumed from the intent it was given. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is checked before the screen is built, so a wrong screen fails with both
        // names.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        // Idling runs work the new screen posted during setup.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The cart's books, all selected, bought: the order screen once its three requests are done. */
    static OrderDetailActivity confirm() {
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.recyclerView_shoppingcar);
        AppTest.waitFor(() -> list.getAdapter() != null);
        // checkTv selects every cart book before buying.
        cart.findViewById(R.id.checkTv).performClick();
        cart.findViewById(R.id.buy_shoppingcar).performClick();
        OrderDetailActivity order = follow(cart, OrderDetailActivity.class);
        // The mask is hidden once the screen's requests are done. Prices are read only after that.
        AppTest.waitFor(() -> order.findViewById(R.id.ll_mask).getVisibility() == View.GONE);
        return order;
    }

    static void click(View view) {
        view.performClick();
        // Idling applies the updates a click posts before any text is read.
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void couponAndPointsLowerThePriceUntilTheBalancePaysIt() throws Exception {
        State.User user = account(20.5, 2000, "101", "102");
        // Coupon 1 is claimed before the order screen loads its coupons.
        post("cardCouponsInfo/receiveFullCouponActivities", "\"seqId\":\"1\"");
        OrderDetailActivity order = confirm();
        assertEquals("30.50", text(order, R.id.tv_price));
        assertEquals("20.50", text(order, R.id.tv_xnb));
        // 30.50 is more than the 20.50 balance, so the button asks to top up and pay.
        assertEquals("充值并支付", text(order, R.id.tv_pay));

        // Selecting the first coupon takes 5 off: 30.50 becomes 25.50, still above the balance.
        click(((RecyclerView) order.findViewById(R.id.recyclerView)).getChildAt(0));
        assertEquals("25.50", text(order, R.id.tv_price));
        assertEquals("充值并支付", text(order, R.id.tv_pay));
        // Only 500 of the 2000 points can be used, worth 5 coins.
        assertEquals("可使用500积分,    抵扣5虚拟币", text(order, R.id.tv_desc));
        click(order.findViewById(R.id.cb_jifen));
        assertEquals("20.50", text(order, R.id.tv_price));
        // 25.50 minus 5 is 20.50, exactly the balance, so the label becomes plain pay.
        assertEquals("支付", text(order, R.id.tv_pay));

        order.findViewById(R.id.tv_pay).performClick();
        AppTest.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Paying starts MyOrderActivity with extra "entry" set to "支付".
        assertEquals("支付", follow(order, MyOrderActivity.class).getIntent().getStringExtra("entry"));
        assertEquals(0, user.virtualCurrency, 1e-9);
        // 2000 points minus the 500 used leaves 1500.
        assertEquals(1500, user.score);
        // Every coupon this user claimed is marked used.
        assertTrue(AppTest.server().state.claims.stream().allMatch(c -> c.userId != user.userId || c.used));
        // Both cart books are now owned by the user.
        assertEquals(2, AppTest.server().state.owned.stream().filter(o -> o.userId == user.userId).count());
    }

    @Test
    public void onlyAUsableCouponAndWholeUnitsOfPointsCount() throws Exception {
        account(100, 250, "101", "102");
        post("cardCouponsInfo/receiveFullCouponActivities", "\"seqId\":\"1\"");
        post("cardCouponsInfo/receiveFullCouponActivities", "\"seqId\":\"2\"");
        OrderDetailActivity order = confirm();
        RecyclerView coupons = order.findViewById(R.id.recyclerView);
        // The second coupon does not change the price, so it cannot be used on this order.
        click(coupons.getChildAt(1));
        assertEquals("30.50", text(order, R.id.tv_price));
        click(coupons.getChildAt(0));
        click(coupons.getChildAt(0));
        // Two taps on the same coupon leave the price where it started.
        assertEquals("30.50", text(order, R.id.tv_price));

        // 250 points are rounded down to 200, worth 2 coins, so only whole hundreds count.
        assertEquals("可使用200积分,    抵扣2虚拟币", text(order, R.id.tv_desc));
        click(order.findViewById(R.id.cb_jifen));
        // 30.50 minus 2 is 28.50. Unticking the box restores 30.50.
        assertEquals("28.50", text(order, R.id.tv_price));
        click(order.findViewById(R.id.cb_jifen));
        assertEquals("30.50", text(order, R.id.tv_price));

        // The same user again, now with 50 points and book 101 in the cart.
        account(100, 50, "101");
        order = confirm();
        assertEquals("条件不足，无法使用积分", text(order, R.id.tv_desc));
        click(order.findViewById(R.id.cb_jifen));
        // With too few points, ticking the box leaves 101's price of 12.00 unchanged.
        assertEquals("12.00", text(order, R.id.tv_price));
    }

    @Test
    public void withNoPhoneBoundItSaysSoAndOrdersNothing() throws Exception {
        account(100, 0, "101");
        // The phone is cleared on the locally stored user only.
        UserUtils.getInstance().getUser().setPhone("");
        // The order count before paying, to compare with afterwards.
        int orders = AppTest.server().state.orders.size();
        OrderDetailActivity order = confirm();
        order.findViewById(R.id.tv_pay).performClick();
        assertEquals("您还未绑定手机号，请在安全中心绑定后再继续操作", ShadowToast.getTextOfLatestToast());
        AppTest.waitFor(() -> true);
        // No order reached the server.
        assertEquals(orders, AppTest.server().state.orders.size());
    }
}
