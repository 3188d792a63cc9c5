/*
 * Drives the collection screen under Robolectric against the in-process test server, then reads
 * the server's State to check what the app posted. Three books are put in the signed-in user's
 * collection through the server API before the My tab is opened, so the list starts with three
 * rows. The single test runs in a fixed order: sort twice, delete the first row, then share the
 * second. Each step's row indexes depend on the list that the step before it left.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.State;

import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * My collection, sorted by price, a book deleted, a book shared with my friends.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /**
     * Reads the bookName text of each adapter position in order, giving the list that the sort
     * checks compare against.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rowAt(list, i).findViewById(R.id.bookName)).getText().toString());
        }
        return names;
    }

    @Test
    public void sortsDeletesAndSharesMyCollection() throws Exception {
        UserBean me = AppTest.signIn(1);
        State st = AppTest.server().state;
        post("collection/collectionManagement", "{\"bookId\":\"101,203,301\",\"type\":\"1\"}");
        FragmentActivity home = myTab();
        Activity collection = open(home, home.findViewById(R.id.rl_collection));
        RecyclerView list = collection.findViewById(R.id.recyclerView);
        // The returned row is thrown away; the call is made only for its effect before the sort
        // control is clicked.
        rowAt(list, 2);
        // The first click on rlPrice gives this order and the second click gives its reverse.
        // After the second click, row 0 holds book 203, which the delete below removes.
        collection.findViewById(R.id.rlPrice).performClick();
        AppTest.waitFor(() -> names(list).equals(Arrays.asList("茶园四季", "果树栽培技术", "家庭农场经营")));
        collection.findViewById(R.id.rlPrice).performClick();
        AppTest.waitFor(() -> names(list).equals(Arrays.asList("家庭农场经营", "果树栽培技术", "茶园四季")));

        // Long-pressing row 0 opens a popup window, and its delete item is reached through the
        // latest popup that Robolectric recorded.
        rowAt(list, 0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deleteTv).performClick();
        AppTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(st.collections.stream().anyMatch(r -> r.userId == me.getUserId() && r.bookId.equals("203")));

        // With 203 gone, the list is 果树栽培技术 then 茶园四季, so row 1 is book 301, as the dynamic
        // checked below confirms.
        rowAt(list, 1).findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_friend).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Sending with the content field still empty must raise the empty-content toast and leave
        // the dialog open for the retry.
        share.findViewById(R.id.send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) share.findViewById(R.id.et_content)).setText("春天读茶");
        share.findViewById(R.id.send).performClick();
        // The dialog closing marks the share as finished, so the newest dynamic in the server
        // State is the one just posted.
        AppTest.waitFor(() -> !share.isShowing());
        State.Dynamic shared = st.dynamics.get(st.dynamics.size() - 1);
        assertEquals("301", shared.bookId);
        assertEquals("春天读茶", shared.shareTitle);
        rowAt(list, 1).findViewById(R.id.share).performClick();
        // The ll_weixin option only produces a toast saying the client is not installed, because
        // the test environment has none.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
