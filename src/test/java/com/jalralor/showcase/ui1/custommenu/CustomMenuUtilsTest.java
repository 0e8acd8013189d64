/*
 * Reads a custom menu's URL from the seeded USER-DEFAULT database by net code 25. It passes that
 * URL to InAppWebBrowserActivity.openWithBrowser and builds the browser activity from the intent
 * that call started. The browser's WebView must have loaded that URL, its title must be the label
 * passed in, and isActive must report true while the browser exists.
 */
package com.jalralor.showcase.ui1.custommenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomMenuUtilsTest {

    /** A custom menu's page (net code 25 in the seed) opens in the in-app browser. */
    @Test
    public void customMenuOpensItsPage() throws Exception {
        // A bare FragmentActivity serves as the context for opening the database and records the
        // activity it is asked to start.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestDatabases.open(activity, "USER-DEFAULT");
        String url = CustomMenuUtils.getCustomMenuUrlFromDb(activity, 25);
        assertEquals("http://127.0.0.1/show/SHOW-EXPO/venue", url);

        InAppWebBrowserActivity.openWithBrowser(activity, "Venue Info", url);
        // openWithBrowser only starts an intent, so the browser is built here from the captured
        // intent, and its setup loads the page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        InAppWebBrowserActivity browser = Robolectric.buildActivity(InAppWebBrowserActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Venue Info", browser.getTitle().toString());
        assertEquals(true, InAppWebBrowserActivity.isActive());
    }
}
