/*
 * Robolectric test that the news screen, opened through its createIntent, loads the expected page
 * into its WebView.
 */
package com.example.hotaru.tashtrans;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// NewsItemActivity (the drawer's news item) loads the news page into its WebView.
@RunWith(RobolectricTestRunner.class)
public class NewsItemActivityTest {
    @Test
    public void loadsTheNewsPage() {
        NewsItemActivity activity = Robolectric.buildActivity(NewsItemActivity.class,
                NewsItemActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The WebView shadow records the last URL given to loadUrl, so the check needs no network.
        assertEquals("http://transit.example/news.html", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

}
