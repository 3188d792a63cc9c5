/*
 * Covers the social screens: finding another account, following it, reading its trends feed and
 * reading detail, and unfollowing, with the server State checked after each write. The friend
 * helper builds the other account first, while signed in as that account. The test then signs in
 * as a second account, so the order of these sign-ins decides whose session the UI runs under.
 * Each friend's name carries its user id, which keeps it unique among accounts made by other
 * tests. The second test follows through the API rather than the UI and checks that a friend with
 * canview 0 shows masked figures.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.user.FriendTrendsFragment;
import com.pelnevo.farmer.fragment.user.MyFriendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.State;

import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Friends (suggestions, search by name, follow, the trends feed, the friend list, unfollow)
 * and a friend's reading, hidden when the friend does not allow it.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** A new account with a name of its own, that read a book and shared its record and a book. */
    private static UserBean friend(String name, boolean canView) throws Exception {
        // Signing in here makes the new account the current user, so the read and the two posts
        // below are recorded as its activity. The caller must sign in again as itself afterwards.
        UserBean f = AppTest.signIn(1);
        State.User u = AppTest.server().state.users.get(f.getUserId());
        // Appending the user id keeps search by name down to exactly one match; for example, 老张
        // with id 5 becomes 老张5.
        u.name = name + f.getUserId();
        // The server keeps canview as an int flag: 1 lets a follower see the reading and 0 hides
        // it, as the two tests show.
        u.canview = canView ? 1 : 0;
        read("101", 100, 2.2);
        post("read/shareReadHistory", "{}");
        // Sharing book 102 with a title gives the trends feed its share entry, and the shared
        // reading record gives the other entry.
        post("friends/sharingWithFriends", "{\"bookId\":\"102\",\"shareTitle\":\"值得一读\"}");
        return f;
    }

    @Test
    public void findsAndFollowsAFriendSeesTheirTrendsAndReadingThenUnfollows() throws Exception {
        UserBean zhang = friend("老张", true);
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        String name = "老张" + zhang.getUserId();
        FragmentActivity home = myTab();
        FragmentActivity friends = open(home, home.findViewById(R.id.rl_friend));
        friends.findViewById(R.id.myFriend).performClick();
        settle();
        Activity add = open(friends, friends.findViewById(R.id.addRl));
        RecyclerView found = add.findViewById(R.id.recyclerView);
        // Before any search, the list already suggests accounts, and the new friend is expected at
        // row 0.
        assertTrue(texts(rowAt(found, 0)).contains(name));
        EditText search = add.findViewById(R.id.searchEt);
        search.setText(name);
        // The search runs from the keyboard's search action rather than a button, and narrows the
        // list to the one uniquely named account.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.waitFor(() -> found.getAdapter().getItemCount() == 1);
        View row = rowAt(found, 0);
        row.findViewById(R.id.ll).performClick();
        // The ll control toggles following. Once the row text switches to 取消关注, the server holds a
        // follow with userId me and id the friend.
        AppTest.waitFor(() -> texts(row).contains("取消关注"));
        assertTrue(st.follows.stream().anyMatch(r -> r.userId == me.getUserId() && r.id == zhang.getUserId()));
        back(add, friends);
        RecyclerView mine = list(friends, MyFriendFragment.class);
        assertTrue(texts(rowAt(mine, 0)).contains(name));
        friends.findViewById(R.id.friendTrends).performClick();
        RecyclerView trends = list(friends, FriendTrendsFragment.class);
        // The refresh starts with a pull on the list's parent, and only after it does the feed
        // hold its two entries.
        pullDown((View) trends.getParent());
        AppTest.waitFor(() -> trends.getAdapter().getItemCount() == 2);
        assertTrue(texts(rowAt(trends, 0)).containsAll(Arrays.asList(name, "值得一读", "蔬菜病虫害防治")));
        // Row 1 is the shared reading record; its figure reads "2.0 " for the 2.2 read in
        // friend(), and the trailing space is part of the text.
        assertTrue(texts(rowAt(trends, 1)).containsAll(Arrays.asList(name, "2.0 ")));

        friends.findViewById(R.id.myFriend).performClick();
        Activity detail = open(friends, rowAt(mine, 0).findViewById(R.id.icon));
        // The detail screen loads asynchronously, so waiting on the day figure also gates the
        // checks on the total and the book list.
        AppTest.waitFor(() -> "2.0".equals(text(detail, R.id.day)));
        assertEquals("1", text(detail, R.id.all));
        assertTrue(texts(rowAt(detail.findViewById(R.id.recyclerView), 0)).contains("果树栽培技术"));

        // Pressing ll on a followed row unfollows. The wait accepts either an empty adapter or a
        // hidden list, since either one shows the list emptied.
        rowAt(mine, 0).findViewById(R.id.ll).performClick();
        AppTest.waitFor(() -> mine.getAdapter().getItemCount() == 0 || !mine.isShown());
        assertFalse(st.follows.stream().anyMatch(r -> r.userId == me.getUserId() && r.id == zhang.getUserId()));
    }

    @Test
    public void aFriendWhoHidesTheirReadingShowsStars() throws Exception {
        UserBean wang = friend("小王", false);
        AppTest.signIn(1);
        post("friends/addFriends", "{\"friendId\":\"" + wang.getUserId() + "\"}");
        FragmentActivity home = myTab();
        FragmentActivity friends = open(home, home.findViewById(R.id.rl_friend));
        friends.findViewById(R.id.myFriend).performClick();
        Activity detail = open(friends, rowAt(list(friends, MyFriendFragment.class), 0).findViewById(R.id.icon));
        // With canview 0, both figures are masked as ✱✱ and the list of read books is hidden
        // entirely.
        AppTest.waitFor(() -> "✱✱".equals(text(detail, R.id.day)));
        assertEquals("✱✱", text(detail, R.id.all));
        assertEquals(View.GONE, detail.findViewById(R.id.recyclerView).getVisibility());
    }
}
