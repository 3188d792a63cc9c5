/*
 * Checks the book list screen (ChineseBookActivity) as it is reached from the home page, by
 * reading the ids of the books it holds. Each test starts the test server with AppTest.server(),
 * builds HomeActivity, taps an entry, and builds the started screen from its intent with Ui.next.
 * It then polls with waitNames until the list holds the expected ids in the expected order. The
 * library test adds twelve copies of book 203 to the shared server State and removes them in its
 * finally block, so later tests see the catalogue as it was.
 */
package com.pelnevo.farmer.bookcity;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCity.ChineseBookActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.adapter.bookCity.ListBookAdapter;
import com.pelnevo.farmer.bean.BookBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching the catalogue, the category library (tabs, filters, sorts, load-more by item
 * offset) and a series opened from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSearchTest {

    /** The names of the books the list shows, in order. */
    private static List<String> names(ChineseBookActivity screen) throws Exception {
        // The adapter's private "list" field is read by reflection, so books in rows that are not
        // laid out still count. The values collected are book ids, not names, and the expected
        // strings are written in terms of ids.
        Field field = ListBookAdapter.class.getDeclaredField("list");
        field.setAccessible(true);
        List<String> names = new ArrayList<>();
        // This is an unchecked cast: it assumes the field holds BookBean entries.
        for (BookBean b : (List<BookBean>) field.get(((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter())) {
            names.add(b.getBookId());
        }
        return names;
    }

    /**
     * Matching is done on List.toString(), so an expected value reads like "[101, 102]": the ids
     * joined by comma and space, in list order.
     */
    private static List<String> waitNames(ChineseBookActivity screen, String expected) throws Exception {
        try {
            AppTest.waitFor(() -> {
                try {
                    return names(screen).toString().equals(expected);
                } catch (Exception e) {
                    // names declares Exception, so a failure inside the poll is wrapped in an
                    // AssertionError to get it out of the lambda.
                    throw new AssertionError(e);
                }
            });
        } catch (AssertionError e) {
            // Any AssertionError out of the wait, including a wrapped reflection failure, is
            // turned into an assertEquals so the report shows the expected ids against the actual
            // ones.
            assertEquals(expected, names(screen).toString());
        }
        return names(screen);
    }

    @Test
    public void searchFromHomeListsMatchesAndOpensTheirDetail() throws Exception {
        AppTest.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_search).performClick();
        EditText search = home.findViewById(R.id.et_search);
        search.setText("栽培");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action started the list screen. Ui.next builds it from the home's last
        // started intent.
        ChineseBookActivity list = Ui.next(home);
        // Only book 101 in the server catalogue matches the query "栽培".
        waitNames(list, "[101]");
        // Ui.row waits for at least one row, lays the list out and answers row 0.
        Ui.row(list.findViewById(R.id.recyclerView), 1, 0).performClick();
        assertEquals(DetailBookActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void libraryFiltersSortsAndLoadsMoreByItemOffset() throws Exception {
        State state = AppTest.server().state;
        // The copies get ids 900 to 911, and copy i is priced 1 + i, so 900 costs 1 and 911 costs
        // 12.
        List<String> added = Ui.copies(state, "203", 900, 12);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.ll_tab_1).performClick();
            ChineseBookActivity lib = Ui.next(home);
            // The first page holds ten books: 101, 102, 103, 203, then copies 900 to 905.
            waitNames(lib, "[101, 102, 103, 203, 900, 901, 902, 903, 904, 905]");
            // With down set to false, Ui.pull scrolls to the last row and drags upward from y 400
            // to 0, which asks for more.
            Ui.pull(lib.findViewById(R.id.refreshListView), false);
            // Sixteen ids means the second page held the remaining six, 906 to 911. Counting the
            // offset in items gives no repeats and no gaps.
            waitNames(lib, "[101, 102, 103, 203, 900, 901, 902, 903, 904, 905, 906, 907, 908, 909, 910, 911]");

            // price, high to low, then low to high
            lib.findViewById(R.id.price).performClick();
            // The price sort descends and goes back to one page of ten. 203 falls between 909
            // (price 10) and 908 (price 9).
            waitNames(lib, "[103, 102, 101, 911, 910, 909, 203, 908, 907, 906]");
            lib.findViewById(R.id.price).performClick();
            // A second tap reverses the sort: 900 (price 1) up to 908 (price 9), then 203.
            waitNames(lib, "[900, 901, 902, 903, 904, 905, 906, 907, 908, 203]");
            // the second row (进阶), then all of it in the format PDF
            ViewGroup row2 = lib.findViewById(R.id.ll_2);
            // Child 1 of the second row is a filter that only book 102 passes.
            row2.getChildAt(1).performClick();
            waitNames(lib, "[102]");
            lib.findViewById(R.id.allTv2).performClick();
            // Clearing the second-row filter brings back the ascending price order, so the sort
            // survives a change of filter.
            waitNames(lib, "[900, 901, 902, 903, 904, 905, 906, 907, 908, 203]");
            lib.findViewById(R.id.tv_pdf).performClick();
            // Only 101, 102 and 103 pass the PDF filter. They are still in ascending price order.
            waitNames(lib, "[101, 102, 103]");
            // another tab: 种植农业, no second row
            lib.findViewById(R.id.cultureTv).performClick();
            // The other tab lists 201 and 301.
            waitNames(lib, "[201, 301]");
            assertEquals("种植农业", ((TextView) lib.findViewById(R.id.nameTv)).getText().toString());
        } finally {
            // The copies are removed even when an assertion fails, so the shared catalogue is the
            // same for other tests.
            added.forEach(state.books::remove);
        }
    }

    @Test
    public void aSeriesFromHomeQueriesThatSeries() throws Exception {
        AppTest.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The third series list gets an adapter once the home data has loaded. The series views
        // are tapped only after that.
        AppTest.waitFor(() -> ((RecyclerView) home.findViewById(R.id.seriesRecycler_3)).getAdapter() != null);
        home.findViewById(R.id.series2).performClick();
        ChineseBookActivity series = Ui.next(home);
        waitNames(series, "[103, 203]");
        // The same home screen takes a second tap. Ui.next picks up the intent it starts, because
        // the earlier one was already taken off the queue.
        home.findViewById(R.id.series3).performClick();
        waitNames(Ui.next(home), "[201]");
    }
}
