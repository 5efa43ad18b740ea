/*
 * Tests HoverView's showing and closing by calling its WebViewClient callbacks by hand. showHover
 * builds an activity, shows a South-positioned 200 by 80 hover for a data URL, idles the main
 * looper and checks that the web view loaded that URL. A finished page makes the hover visible
 * while its close button stays hidden. A load error reported first keeps both hidden and logs
 * under HoverView.TAG.
 */
package com.oblario.brandboost.hover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.oblario.brandboost.BrandBoostAPI;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HoverViewTest {
    private static final String PAGE = "data:text/html,<p>Hover ad</p>";

    private HoverView showHover() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HoverView hover = new HoverView(activity, PAGE, BrandBoostAPI.Position.South,
                new HoverProperties(200, 80));
        hover.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(hover.webView).getLastLoadedUrl());
        return hover;
    }

    @Test
    public void loadedPageSlidesInAndItsCloseButtonCloses() {
        HoverView hover = showHover();
        // Showing alone leaves the hover invisible; only onPageFinished reveals it.
        assertEquals(View.INVISIBLE, hover.getVisibility());
        shadowOf(hover.webView).getWebViewClient().onPageFinished(hover.webView, PAGE);
        assertEquals(View.VISIBLE, hover.getVisibility());
        assertEquals(View.INVISIBLE, hover.closeButton.getVisibility());

        // idleFor moves the paused looper's clock forward and runs delayed posts. The close button
        // turns visible within these two seconds, and a click removes the hover from its parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, hover.closeButton.getVisibility());
        hover.closeButton.performClick();
        assertNull(hover.getParent());
    }

    @Test
    public void failedLoadIsReportedAndNeverShown() {
        HoverView hover = showHover();
        WebViewClient client = shadowOf(hover.webView).getWebViewClient();
        client.onReceivedError(hover.webView, -2, "host lookup", PAGE);
        // Finishing after the error must not reveal the hover, even once the same two seconds have
        // passed.
        client.onPageFinished(hover.webView, PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, hover.getVisibility());
        assertEquals(View.INVISIBLE, hover.closeButton.getVisibility());
        assertTrue(ShadowLog.getLogsForTag(HoverView.TAG).get(0).msg.contains("Hover load failed"));
    }
}
