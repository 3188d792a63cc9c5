package com.pelnevo.farmer.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the user centre: the My tab, the screens its clicks start, texts on screen.
 */
class Screens {
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** The launcher activity (with the server replacement) showing its My tab. */
    static FragmentActivity myTab() throws Exception {
        AppTest.server();
        SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "sp_privacy", false); // a start after the first
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        FragmentActivity home = controller.get();
        CONTROLLERS.put(home, controller);
        home.findViewById(R.id.rlThree).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** Posts as the signed-in app would, its token added. */
    static String post(String path, String json) throws Exception {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        body.addProperty("token", SPUtils.getString(RuntimeEnvironment.getApplication(), "sp_token"));
        return AppTest.post(path, body.toString());
    }

    /** Records reading of a book: progress in percent, hours read. */
    static void read(String bookId, double progress, double hours) throws Exception {
        post("read/recordReadHistory", "{\"bookId\":\"" + bookId + "\",\"progress\":\"" + progress + "\",\"readTime\":\"" + hours + "\"}");
    }

    /** Clicks the view and creates the activity that the click started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
        return (T) start(from);
    }

    /** Creates the activity that from started last; from goes to the background. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            T activity = controller.get();
            CONTROLLERS.put(activity, controller);
            if (CONTROLLERS.containsKey(from)) {
                CONTROLLERS.get(from).pause().stop();
            }
            shadowOf(getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves top (back) and brings under to the front again. */
    static void back(Activity top, Activity under) {
        CONTROLLERS.remove(top).pause().stop().destroy();
        CONTROLLERS.get(under).restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** The class name of the activity that from started last. */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of the shown fragment of the type, among the activity's fragments and theirs. */
    static RecyclerView list(FragmentActivity a, Class<? extends Fragment> type) {
        shadowOf(getMainLooper()).idle();
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i)) && all.get(i).isVisible()) {
                return all.get(i).getView().findViewById(R.id.recyclerView);
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError(type);
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            all.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** Taps the row at the position of a laid-out list, as a finger does. */
    static void tap(RecyclerView list, int position) {
        View row = rowAt(list, position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Pulls the list down with a finger and lets go: a pull-to-refresh. */
    static void pullDown(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 810; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 810, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The row view at the adapter position, once the list shows it. */
    static View rowAt(RecyclerView list, int position) {
        AppTest.waitFor(() -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > position) {
                list.scrollToPosition(position);
            }
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper for a while, for requests whose answer changes nothing on screen. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        AppTest.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the text is shown anywhere in the activity. */
    static void waitShown(Activity a, String text) {
        AppTest.waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
    }
}
