/*
 * Checks that a normally launched MainActivity registers the TokenShare plugin and configures its
 * WebView with fixed text zoom and no over-scroll effect.
 */
package com.raltefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowServiceWorkerController.class)
public class MainActivityTest {
    @Test
    public void startBringsUpBridgeWithTokenShareAndLockedWebView() {
        MainActivity activity = Host.start();
        assertNotNull(activity.getBridge().getPlugin("TokenShare"));
        WebView webView = activity.getBridge().getWebView();
        // A text zoom of 100 percent leaves page text at its unscaled size.
        assertEquals(100, webView.getSettings().getTextZoom());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
    }
}
