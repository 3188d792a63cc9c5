/*
 * Checks two My tab actions against the test server: sharing the reading record and working
 * through system messages. Sharing is refused with a toast until the account has a reading logged.
 * After that, the posted dynamic carries the user's id and read time. The message test expects
 * three notes: activity messages in rows 0 and 1 and a plain system message in row 2. It also
 * expects each read to be recorded as a "userId:noteId" string in readNotes.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing my reading record, and the system messages (reading one marks it, an activity
 * message opens its special).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void sharesMyReadingRecordOnceIHaveRead() throws Exception {
        UserBean me = AppTest.signIn(1);
        FragmentActivity home = myTab();
        home.findViewById(R.id.iv_share).performClick();
        assertEquals(home.getString(R.string.share_person), ShadowToast.getTextOfLatestToast());

        // A new My tab is opened after the read, and waitShown holds until it shows 2.0, before
        // share is tried again.
        read("102", 40, 2);
        FragmentActivity again = myTab();
        waitShown(again, "2.0");
        again.findViewById(R.id.iv_share).performClick();
        AppTest.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        State.Dynamic shared = AppTest.server().state.dynamics.get(AppTest.server().state.dynamics.size() - 1);
        assertEquals(me.getUserId(), shared.userId);
        assertEquals(2.0, shared.readTime, 0);
    }

    @Test
    public void readingAMessageMarksItAndAnActivityMessageOpensItsSpecial() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        FragmentActivity home = myTab();
        // The unread dot must be visible first, or the later check that it goes away would prove
        // nothing.
        AppTest.waitFor(() -> home.findViewById(R.id.red_point).getVisibility() == View.VISIBLE);
        Activity messages = open(home, home.findViewById(R.id.iv_notice));
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        View system = rowAt(list, 2);
        assertTrue(texts(system).contains("欢迎使用智农书院，书城每周上新。"));
        system.findViewById(R.id.rl_system).performClick();
        // Reads are keyed "userId:noteId", so user 7 reading note 1 adds "7:1".
        AppTest.waitFor(() -> st.readNotes.contains(me.getUserId() + ":1"));
        AppTest.waitFor(() -> rowAt(list, 2).findViewById(R.id.readPoint).getVisibility() != View.VISIBLE);
        // Clicking the system message only marks it read; unlike the activity rows, it starts no
        // activity.
        assertEquals(null, shadowOf(messages).getNextStartedActivity());

        rowAt(list, 0).findViewById(R.id.rl_activity).performClick();
        AppTest.waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        Intent special = shadowOf(messages).getNextStartedActivity();
        // replaceFirst strips everything up to the last dot, so a name such as
        // .activity.SpecialActivity becomes SpecialActivity.
        assertEquals("SpecialActivity", special.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        assertEquals("2", special.getStringExtra("special"));
        assertTrue(st.readNotes.contains(me.getUserId() + ":3"));
        // A second click on an activity message that is already read still opens the same special.
        rowAt(list, 0).findViewById(R.id.rl_activity).performClick();
        assertEquals("2", shadowOf(messages).getNextStartedActivity().getStringExtra("special"));
        rowAt(list, 1).findViewById(R.id.rl_activity).performClick();
        AppTest.waitFor(() -> st.readNotes.contains(me.getUserId() + ":2"));
        back(messages, home);
        // The dot clears only after all three notes are read and the test has gone back to the
        // tab.
        AppTest.waitFor(() -> home.findViewById(R.id.red_point).getVisibility() == View.GONE);
    }
}
