/*
 * Drives the book city home against the test server. It puts two cart rows for a signed-in user
 * straight into the server state, opens HomeActivity, and checks each section's row count, the
 * first tab's label and the cart badge. It then removes a book from the server's recommended seed
 * and pulls to refresh, and follows a book cover to its detail and the banner's first page to the
 * web screen. "202" is added back to the seed once the refresh shows, because the seed is shared
 * with later tests.
 */
package com.pelnevo.farmer.bookcity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.WebViewActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.youth.banner.Banner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book city home, from the launcher's first tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityHomeTest {

    @Test
    public void homeShowsEachSectionAndTheCartBadgeRefreshesAndOpensBannerAndBooks() throws Exception {
        State state = AppTest.server().state;
        UserBean user = AppTest.signIn(1);
        // The rows are written into the server's cart directly, not through the detail screens,
        // and these two are what the badge must count as "2".
        for (String id : new String[]{"102", "203"}) {
            State.Row row = new State.Row();
            row.id = state.id();
            row.userId = user.getUserId();
            row.bookId = id;
            row.time = State.now();
            state.cart.add(row);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView recommend = home.findViewById(R.id.rv_recommend);
        View first = Ui.row(recommend, 4, 0);
        assertTrue(Ui.texts(first).contains("果树栽培技术"));
        assertEquals(6, ((RecyclerView) home.findViewById(R.id.rv_upper_shelf)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.seriesRecycler_1)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_special_area_3).getVisibility());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rv_education)).getAdapter().getItemCount());
        assertEquals(9, ((RecyclerView) home.findViewById(R.id.rv_rank)).getAdapter().getItemCount());
        assertEquals("职业教育", ((TextView) home.findViewById(R.id.tv_tab_1)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.cart_num)).getText().toString());

        // pull to refresh asks again: the recommended list follows the server
        state.seed.recommend.remove("202");
        ((SmartRefreshLayout) home.findViewById(R.id.smartView)).autoRefresh();
        // With "202" removed from the seed, the wait ends only when the refreshed answer has
        // replaced the adapter's rows and the list is down to three.
        AppTest.waitFor(() -> recommend.getAdapter().getItemCount() == 3);
        state.seed.recommend.add("202");

        // a book cover opens its detail
        Ui.row(recommend, 3, 1).findViewById(R.id.homeBook).performClick();
        // A click on the cover in the second recommended row must start DetailBookActivity with
        // that book's id, "201", in the "bookid" extra.
        android.content.Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailBookActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("201", detail.getStringExtra("bookid"));

        // the banner opens the advertised page
        Banner banner = home.findViewById(R.id.banner);
        // The banner's first child is cast to its ViewPager, and a click on the pager's first page
        // stands for a tap on the first advertisement.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        pager.getChildAt(0).performClick();
        WebViewActivity web = Ui.next(home);
        assertEquals("春耕专题", ((TextView) web.findViewById(R.id.nameTv)).getText().toString());
        // The web screen's title and the URL it last loaded both come from the advertised special.
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("share/special/1"));
    }
}
