package com.pelnevo.farmer.bookcity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelnevo.farmer.AppTest;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the book city tests: starting screens as the app starts them, and what they show.
 */
final class Ui {

    /** Creates, starts and resumes the screen the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started last, created from the intent it was started with. */
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return start(intent);
    }

    /** A finger's drag down (refresh) or up (load more) across the refresh layout. */
    static void pull(ViewGroup layout, boolean down) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!down && layout.getChildAt(i) instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) layout.getChildAt(i);
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        long t = SystemClock.uptimeMillis();
        float from = 400, to = down ? 800 : 0;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** FileDownloader's download service, one per run like FileDownloader's own state. */

    /** Makes the user own the book, as a paid order would (test-only setup). */
    static void own(server.State state, int userId, String bookId) {
        server.State.Own own = new server.State.Own();
        own.ownId = state.id();
        own.userId = userId;
        own.bookId = bookId;
        own.source = "order";
        state.owned.add(own);
    }

    /** Adds n copies of the book to the catalogue, ids from + 0..n-1; answers their ids. */
    static java.util.List<String> copies(server.State state, String bookId, int from, int n) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) {
            server.State.Book b = gson.fromJson(gson.toJson(state.books.get(bookId)), server.State.Book.class);
            b.bookId = String.valueOf(from + i);
            b.price = 1 + i;
            ids.add(b.bookId);
            state.books.put(b.bookId, b);
        }
        return ids;
    }

    /** The texts shown in the view and its children, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits until the list holds at least n rows, then lays it out and answers the row at index i. */
    static View row(RecyclerView list, int n, int i) {
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        assertNotNull("row " + i + " not laid out", holder);
        return holder.itemView;
    }
}
