package com.pelnevo.farmer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelnevo.farmer.fragment.bookCity.BookCityFragment;
import com.pelnevo.farmer.fragment.bookcase.BookShelfFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as the launcher starts it, and its three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The activity that the manifest's MAIN/LAUNCHER intent resolves to, created and resumed. */
    @SuppressWarnings("unchecked")
    static FragmentActivity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(type, main).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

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
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplacation);
        FragmentActivity home = launch();
        assertTrue(shown(home) instanceof BookCityFragment);
        home.findViewById(R.id.rlTwo).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof BookShelfFragment);
        home.findViewById(R.id.rlThree).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof MyFragment);
        home.findViewById(R.id.rlOne).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof BookCityFragment);
    }
}
