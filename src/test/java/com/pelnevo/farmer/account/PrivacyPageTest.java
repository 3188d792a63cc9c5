/*
 * Checks the privacy page that the first home screen opens over itself: its title, the bundled
 * asset its web view loads, and that the asset mentions privacy. Back is swallowed while the back
 * icon closes the page. A second home screen built in the same test opens nothing, so the first
 * showing is remembered.
 */
package com.pelnevo.farmer.account;

import android.content.Context;
import android.webkit.WebView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.SplashProvisionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy page, shown over the app's first start, shows its asset; Back does not leave
 * it, its back icon does; a second start does not show it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {

    @Test
    public void theFirstStartShowsThePrivacyPageAndASecondDoesNot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SplashProvisionActivity privacy = Ui.next(Robolectric.buildActivity(HomeActivity.class).setup().get(),
                SplashProvisionActivity.class);
        assertEquals("隐私权政策", Ui.text(privacy, R.id.nameTv));
        String url = shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/splshprivacy.html", url);
        // The asset is read as UTF-8 from the app's own assets to prove the loaded file exists and
        // holds the text, not just that its URL was requested.
        try (InputStream in = app.getAssets().open("splshprivacy.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("隐私"));
        }
        privacy.onBackPressed();
        assertFalse(privacy.isFinishing());
        Ui.click(privacy, R.id.backIv);
        assertTrue(privacy.isFinishing());
        assertNull(shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getNextStartedActivity());
    }
}
