/*
 * Exercises the task screens: daily and one-time reward tasks, and the reading lists and grants a
 * teacher sends. A reward is claimed by clicking a row's mission_background image. The tests judge
 * whether a row can be claimed by whether that view has a click listener and by which drawable
 * resource it was made from. They check the reward in the user's score on the server. One test
 * empties the user's phone on the server and expects the claim to be refused with no score change.
 * The last test writes two batches straight into the server State before opening the screens.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.user.EverydayFragment;
import com.pelnevo.farmer.fragment.user.MissionAccreitFragment;
import com.pelnevo.farmer.fragment.user.MissionReadFragment;
import com.pelnevo.farmer.fragment.user.OneTimeFragment;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.State;

import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily and one-time tasks (a reward claimed once, refused without a bound phone), and
 * the reading a teacher sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {

    /**
     * Returns the mission_name text of each row in adapter order, so whole task lists can be
     * compared at once.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        rowAt(list, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(rowAt(list, i), R.id.mission_name));
        }
        return names;
    }

    private static View button(RecyclerView list, int row) {
        return rowAt(list, row).findViewById(R.id.mission_background);
    }

    /**
     * Robolectric records which resource a drawable was made from, so the returned id can be
     * compared with R.mipmap constants.
     */
    private static int image(RecyclerView list, int row) {
        return shadowOf(((ImageView) button(list, row)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void claimsTheRewardsOfDoneDailyAndOneTimeTasksOnce() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        // Reading 1.2 before opening the tasks makes the one-time task 累计阅读1小时 claimable later in
        // this test.
        read("101", 30, 1.2);
        FragmentActivity home = myTab();
        FragmentActivity tasks = open(home, home.findViewById(R.id.rl_mission));
        RecyclerView daily = list(tasks, EverydayFragment.class);
        assertEquals(Arrays.asList("每日登录", "每日阅读半小时", "每日分享一次"), names(daily));
        // The share task is not done, so its button has no click listener.
        assertFalse(button(daily, 2).hasOnClickListeners());
        assertEquals(R.mipmap.blue_day_can, image(daily, 0));
        button(daily, 0).performClick();
        // Claiming the login task raises the score from 0 to 10. The button then loses its
        // listener and switches to the finish image, so it can be claimed only once.
        AppTest.waitFor(() -> st.users.get(me.getUserId()).score == 10);
        AppTest.waitFor(() -> !button(daily, 0).hasOnClickListeners());
        assertEquals(R.mipmap.blue_day_finish, image(daily, 0));

        tasks.findViewById(R.id.myRl).performClick();
        RecyclerView once = list(tasks, OneTimeFragment.class);
        assertEquals(7, names(once).size());
        assertEquals("累计阅读1小时", names(once).get(0));
        button(once, 0).performClick();
        // The one-time reward also adds 10, taking the score from 10 to 20.
        AppTest.waitFor(() -> st.users.get(me.getUserId()).score == 20);
        AppTest.waitFor(() -> !button(once, 0).hasOnClickListeners());
        // The next one-time task is not reached, so it stays unclickable.
        assertFalse(button(once, 1).hasOnClickListeners());
    }

    @Test
    public void aRewardIsRefusedWithoutABoundPhone() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        // The server user gets an email but an empty phone, making an account with no bound phone.
        st.users.get(me.getUserId()).email = "me" + me.getUserId() + "@farm.cn";
        st.users.get(me.getUserId()).phone = "";
        FragmentActivity home = myTab();
        // The wait makes sure the app's cached user has picked up the empty phone from the server
        // before the claim.
        AppTest.waitFor(() -> UserUtils.getInstance().getUser().getPhone().isEmpty());
        FragmentActivity tasks = open(home, home.findViewById(R.id.rl_mission));
        RecyclerView daily = list(tasks, EverydayFragment.class);
        button(daily, 0).performClick();
        assertEquals("您还未绑定手机号，请在安全中心绑定后再继续操作", ShadowToast.getTextOfLatestToast());
        // After settle() the server score is still 0, so the refusal granted nothing.
        settle();
        assertEquals(0, st.users.get(me.getUserId()).score);
    }

    @Test
    public void showsTheReadingAndTheGrantsATeacherSent() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        // A recommendation of books 101 and 102 and a grant of book 201, both addressed only to
        // this user.
        st.batches.add(batch(st, me, false, "春季必读", "101", "102"));
        st.batches.add(batch(st, me, true, "免费读一月", "201"));
        FragmentActivity home = myTab();
        FragmentActivity tasks = open(home, home.findViewById(R.id.rl_mission));
        tasks.findViewById(R.id.read).performClick();
        RecyclerView sent = list(tasks, MissionReadFragment.class);
        View row = rowAt(sent, 0);
        // The row shows the title and the book count, here " 2 " for the two ids.
        assertTrue(texts(row).containsAll(Arrays.asList("春季必读", " 2 ")));
        Activity books = open(tasks, row);
        // Row 1 of the opened book list is the second id, 102.
        assertTrue(texts(rowAt(books.findViewById(R.id.recyclerBook), 1)).contains("蔬菜病虫害防治"));

        tasks.findViewById(R.id.accritRl).performClick();
        RecyclerView grants = list(tasks, MissionAccreitFragment.class);
        View grant = rowAt(grants, 0);
        assertTrue(texts(grant).contains("免费读一月"));
        Activity granted = open(tasks, grant);
        assertTrue(texts(rowAt(granted.findViewById(R.id.recyclerBook), 0)).contains("水稻高产种植"));
    }

    /** A recommendation or a reading grant a teacher sent to the user (the teacher's part is tested in org). */
    private static State.Batch batch(State st, UserBean to, boolean grant, String content, String... bookIds) {
        State.Batch b = new State.Batch();
        b.id = st.id();
        b.grant = grant;
        b.content = content;
        b.createTime = State.now();
        b.startTime = State.now();
        // 30L keeps the product in long: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is past
        // Integer.MAX_VALUE (2,147,483,647), so int arithmetic would overflow.
        b.endTime = State.format(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        b.bookIds.addAll(Arrays.asList(bookIds));
        b.to.add(to.getUserId());
        return b;
    }
}
