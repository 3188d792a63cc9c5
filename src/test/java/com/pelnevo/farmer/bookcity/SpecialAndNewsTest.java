/*
 * From the home page, opens special topic 2, the news list and the first news item on the home
 * page. It checks their titles and rows, the book id a special hands to the detail, and the news
 * body loaded into the web view. Ui.next builds each started screen from the intent of the screen
 * that started it.
 */
package com.pelnevo.farmer.bookcity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.EducationDetailActivity;
import com.pelnevo.farmer.activity.bookCity.EducationMoreListActivity;
import com.pelnevo.farmer.activity.bookCity.SpecialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A special topic, the news list and a news item, from the book city home.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialAndNewsTest {

    @Test
    public void specialListsItsBooksAndNewsOpensInTheWebView() throws Exception {
        AppTest.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An adapter on the rank list shows the home data has loaded, before anything on home is
        // tapped.
        AppTest.waitFor(() -> ((RecyclerView) home.findViewById(R.id.rv_rank)).getAdapter() != null);

        home.findViewById(R.id.special_2).performClick();
        SpecialActivity special = Ui.next(home);
        assertEquals("畜禽健康养殖", ((TextView) special.findViewById(R.id.nameTv)).getText().toString());
        RecyclerView books = special.findViewById(R.id.recyclerView);
        // This is the third row (index 2), taken once at least three rows exist. Its visible texts
        // are joined one per line.
        String row = Ui.texts(Ui.row(books, 3, 2));
        assertTrue(row, row.contains("蜜蜂养殖互动课") && row.contains("简介:从蜂箱到蜂蜜"));
        // The special lists exactly three books.
        assertEquals(3, books.getAdapter().getItemCount());
        Ui.row(books, 3, 0).findViewById(R.id.imageView).performClick();
        // Tapping the first row's cover starts the detail with extra "bookid" set to 202.
        assertEquals("202", shadowOf(special).getNextStartedActivity().getStringExtra("bookid"));

        home.findViewById(R.id.tv_education_trends_more).performClick();
        EducationMoreListActivity news = Ui.next(home);
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // This is the fourth news item (index 3), taken once at least four exist.
        Ui.row(list, 4, 3).performClick();
        EducationDetailActivity item = Ui.next(news);
        assertEquals("高素质农民培训启动", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        android.webkit.WebView web = item.findViewById(R.id.webview);
        // The body reaches the web view through loadDataWithBaseURL once it has loaded. The test
        // polls until that call's data holds the article text.
        AppTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("今年的高素质农民培训启动"));

        Ui.row(home.findViewById(R.id.rv_education), 3, 0).performClick();
        EducationDetailActivity first = Ui.next(home);
        assertEquals("春季农技下乡", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
    }
}
