/*
 * Checks the launcher entries the manifest declares and the home screen's tabs. entries() resolves
 * each MAIN/LAUNCHER activity of the app's package into an explicit intent keyed by its label,
 * start() builds and resumes the activity an intent names, and launch() picks the entry labelled
 * with the app name. The tab test asserts which single support fragment is visible after each tab
 * click. The other test starts every entry, compares the label-to-class map and drives two start
 * screens by child position.
 */
package com.pelnevo.farmer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.elmelix.hypermedia.dbstreaming.UpdateListActivity;
import com.elmelix.hypermedia.dreambookplayer.FileSearchActivity;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.fragment.bookCity.BookCityFragment;
import com.pelnevo.farmer.fragment.bookcase.BookShelfFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;

import org.geometerplus.android.ReadActivity;
import org.geometerplus.android.fbreader.library.LibraryActivity;
import org.geometerplus.android.fbreader.preferences.NetworkTestActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as the launcher starts it, and its three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The launcher's entries, by label: the manifest's MAIN/LAUNCHER intent resolved through the PackageManager. */
    static Map<String, Intent> entries() {
        // HashMap.put keeps only the last activity for a label, so two entries with the same label
        // would count as one.
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Map<String, Intent> entries = new HashMap<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            // setClassName turns the copied MAIN/LAUNCHER intent into an explicit one, keeping its
            // action and category.
            entries.put(info.loadLabel(app.getPackageManager()).toString(), new Intent(main).setClassName(app, info.activityInfo.name));
        }
        return entries;
    }

    /** The activity an entry names, created from it and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent entry) throws ClassNotFoundException {
        // The cast is unchecked; if the named class is not the caller's T, the error only shows
        // where the result is used.
        Class<T> type = (Class<T>) Class.forName(entry.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, entry).setup().get();
        // Idling runs work posted during creation, so the screen has settled before it is
        // returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The app as the launcher starts it: its entry, named as the app. */
    static FragmentActivity launch() throws ClassNotFoundException {
        // If no entry carries the app_name label, get returns null and start fails on
        // getComponent.
        return start(entries().get(RuntimeEnvironment.getApplication().getString(R.string.app_name)));
    }

    /**
     * Returns the single visible support fragment, fails if two are visible, and returns null if
     * none is.
     */
    private static Fragment shown(FragmentActivity activity) {
        Fragment visible = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void startsFromTheLauncherAndEachTabShowsItsFragment() throws Exception {
        // No Config override is set here, so Robolectric built the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplacation);
        FragmentActivity home = launch();
        assertTrue(shown(home) instanceof BookCityFragment);
        home.findViewById(R.id.rlTwo).performClick();
        // Idling lets the tab click's fragment transaction commit before visibility is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof BookShelfFragment);
        home.findViewById(R.id.rlThree).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof MyFragment);
        home.findViewById(R.id.rlOne).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof BookCityFragment);
    }

    /** A button of a screen whose layout gives its buttons no ids. */
    private static void click(Activity screen, int button) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
    }

    /** The launcher lists the app and the start screens of the reader and the player; each opens. */
    @Test
    public void theLauncherListsTheAppAndTheReaderAndPlayerStartScreens() throws Exception {
        // server() starts the local server and points Constant's URLs at it before any screen is
        // started; state records what the screens send.
        State state = AppTest.server().state;
        Map<String, Activity> screens = new HashMap<>();
        Map<String, Class<?>> types = new HashMap<>();
        for (Map.Entry<String, Intent> entry : entries().entrySet()) {
            screens.put(entry.getKey(), start(entry.getValue()));
            types.put(entry.getKey(), screens.get(entry.getKey()).getClass());
        }
        // Map.of equality requires exactly these five labels, each mapped to the class of the
        // activity its entry started.
        assertEquals(Map.of("智农书苑", HomeActivity.class, "EPUB 阅读", ReadActivity.class, "网络测试", NetworkTestActivity.class,
                "DBZ 文件", FileSearchActivity.class, "DBZ 更新", UpdateListActivity.class), types);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the queue makes the next started activity the one launched by the click below.
        shadowOf(app).clearNextStartedActivities();
        // click counts children of the content root's first child, so 0 is its first button.
        click(screens.get("EPUB 阅读"), 0);
        assertEquals(LibraryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(screens.get("网络测试"), 0);
        // Polls until exactly one mark has arrived, with userId 7 and summary "1.0.0", sent
        // through the replaced server URL.
        AppTest.waitFor(() -> state.marks.size() == 1 && state.marks.get(0).userId == 7 && "1.0.0".equals(state.marks.get(0).summary));
    }
}
