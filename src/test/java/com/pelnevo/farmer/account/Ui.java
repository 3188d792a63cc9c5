package com.pelnevo.farmer.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account tests' way through the screens: the home screen as launched, the screen another one
 * started, typing and clicking, and the server's answers awaited on the main looper.
 */
final class Ui {
    private Ui() {
    }

    /** The server replacement up and nobody signed in. */
    static void signedOut() throws Exception {
        AppTest.server();
        UserUtils.getInstance().clearUser();
        SPUtils.putString(RuntimeEnvironment.getApplication(), "sp_token", "");
    }

    static HomeActivity home() {
        SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "sp_privacy", false); // a start after the first
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The screen that from started last, created and resumed from its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Like next, waiting for a server answer to start it. */
    static <T extends Activity> T await(Activity from, Class<T> type) {
        AppTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks for a code on a safe-centre screen (tv_code) and waits until it was sent. */
    static String sendCode(Activity activity, String account) throws Exception {
        click(activity, R.id.tv_code);
        AppTest.waitFor(() -> "59秒".equals(text(activity, R.id.tv_code)));
        return AppTest.server().state.codeSentTo(account);
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Waits until a request failed with the server's message msg (HttpManager logs it). */
    static void awaitFailure(String msg) {
        AppTest.waitFor(() -> ShadowLog.getLogsForTag("farmer").stream().anyMatch(l -> l.msg.equals("请求失败：" + msg)));
        ShadowLog.clear();
    }

    /** Taps the list's row that shows text, on screen, as a finger would. */
    static void tapRow(RecyclerView list, int textId, String text) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString()) && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger down and up at (x, y). */
    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The texts shown under the view, one a line. */
    static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
