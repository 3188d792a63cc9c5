/*
 * Checks what the My tab shows for a signed-in account, and where its tiles lead when nobody is
 * signed in. The figures are set directly in the server State before the tab opens, so the tab has
 * to load them from the server. With the user cleared, each of the twelve tiles must start the
 * login screen, while settings and help open without login.
 */
package com.pelnevo.farmer.user;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * The My tab shows the account's figures and the unread-message dot; logged out, its tiles
 * lead to login.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Test
    public void showsNameCoinsPointsReadingAndTheUnreadDot() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        st.users.get(me.getUserId()).name = "老王";
        st.users.get(me.getUserId()).score = 35;
        st.addBalance(me.getUserId(), 12.5);
        read("101", 100, 1.7);
        FragmentActivity home = myTab();
        waitShown(home, "老王");
        // The balance of 12.5 added above is shown with two decimals, as 12.50.
        assertEquals("12.50", text(home, R.id.tv_invent));
        assertEquals("35", text(home, R.id.tv_coin));
        assertEquals("1.5", text(home, R.id.tv_hour));
        assertEquals("1", text(home, R.id.tv_book));
        assertEquals(View.VISIBLE, home.findViewById(R.id.red_point).getVisibility());
    }

    @Test
    public void loggedOutEveryTileButSettingsAndHelpLeadsToLogin() throws Exception {
        UserUtils.getInstance().clearUser();
        FragmentActivity home = myTab();
        int[] tiles = {R.id.coinRl, R.id.iv_head, R.id.iv_notice, R.id.iv_share, R.id.moneyRl, R.id.name, R.id.rl_charge,
                R.id.rl_collection, R.id.rl_friend, R.id.rl_mission, R.id.rl_order, R.id.rl_safe};
        // Each tile's click is checked right after it, so started() reports the activity that this
        // tile launched.
        for (int id : tiles) {
            home.findViewById(id).performClick();
            assertEquals("UserLoadActivity", started(home));
        }
        home.findViewById(R.id.iv_setting).performClick();
        assertEquals("SettingActivity", started(home));
        home.findViewById(R.id.rl_help).performClick();
        assertEquals("HelpActivity", started(home));
    }
}
