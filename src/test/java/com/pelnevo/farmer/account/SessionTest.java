/*
 * Runs the home screen through background and foreground by setting the process importance that
 * the shadowed ActivityManager reports and by driving the activity's lifecycle. It reads the
 * outcome from logs tagged "farmer" and from the user held by UserUtils. A valid token yields a
 * token login on return, while a token aged past State.TOKEN_LIFE yields the expired failure, no
 * user, and a restart of the home screen in a new task. The second test gives the app connected
 * Wi-Fi and an empty stored IP, then waits for the book city to show the city from the lookup.
 */
package com.pelnevo.farmer.account;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.fragment.bookCity.BookCityFragment;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session across the background: its time recorded, a new login by token on return,
 * an expired token logging out. The book city's city from the IP lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** The app's process as the system reports it: in the foreground or not. */
    private static void foreground(boolean front) {
        Context app = RuntimeEnvironment.getApplication();
        // The record names the app's own process, with pid 1 and no package list. Set as the
        // single running process, it is what any importance query finds.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getApplicationInfo().processName, 1, null);
        process.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static void awaitLog(String label) {
        // Matches the label followed by a full-width colon, then clears the log so the next wait
        // cannot be satisfied by an entry already seen.
        AppTest.waitFor(() -> ShadowLog.getLogsForTag("farmer").stream().anyMatch(l -> l.msg.startsWith(label + "：")));
        ShadowLog.clear();
    }

    /** To the background, where the session time is recorded, and back. */
    private static void leaveAndReturn(ActivityController<HomeActivity> home, Runnable recorded) {
        // Background is reported before pause and stop, and foreground before restart and resume,
        // so each lifecycle step runs under the matching importance. The recorded check runs while
        // the activity is stopped.
        foreground(false);
        home.pause().stop();
        recorded.run();
        foreground(true);
        home.restart().resume();
    }

    @Test
    public void returningLogsInByTokenUntilTheTokenExpires() throws Exception {
        UserBean user = AppTest.signIn(1);
        State state = AppTest.server().state;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Ui.idle();

        leaveAndReturn(home, () -> awaitLog("记录登陆时长接口"));
        awaitLog("Token登录");
        assertEquals(user.getUserId(), UserUtils.getInstance().getUser().getUserId());

        String token = SPUtils.getString(home.get(), "sp_token", "");
        // Backdating the token's creation to one millisecond past its lifetime makes it expired at
        // the next check without any waiting.
        state.tokens.get(token).created = System.currentTimeMillis() - State.TOKEN_LIFE - 1;
        // The expired failure is awaited twice: once inside the background step and again after
        // the return.
        leaveAndReturn(home, () -> Ui.awaitFailure("TOKEN已过期"));
        Ui.awaitFailure("TOKEN已过期");
        assertNull(UserUtils.getInstance().getUser());
        Intent restart = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared exactly here, unlike assertRestartsHome in the settings tests,
        // which requires only the clear-task bit.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }

    @Test
    public void theBookCityShowsTheCityOfTheIpLookupOnWifi() throws Exception {
        Ui.signedOut();
        // Emptying the stored IP lets the test see it filled in by the lookup rather than left
        // over from earlier.
        Constant.GRAND_IP = "";
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HomeActivity home = Ui.home();
        TextView city = Ui.fragment(home, BookCityFragment.class).getView().findViewById(R.id.addressTv);
        AppTest.waitFor(() -> "北京市".equals(city.getText().toString()));
        assertEquals("127.0.0.1", Constant.GRAND_IP);
        assertEquals("北京市", Constant.GPS_CITY);
        // With no settings the lookup asks this machine, as WeChat's sign-in does (tests point both at their server).
        Class<?> unset = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, null).loadClass(Constant.class.getName());
        assertEquals("127.0.0.1", new URL((String) unset.getField("IP_URL").get(null)).getHost());
    }
}
