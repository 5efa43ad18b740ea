/*
 * Robolectric tests of AmazonAdLayout against a local AaxAdServer. setUp points the registration
 * endpoint property at the server and builds a plain activity to host each layout. Every layout
 * reports through observers into shared fields. The load helper starts a request and polls the
 * main looper until an observer fires, so assertions see the last event and whether it arrived on
 * the main thread. The server's request log shows which parameters were sent and whether a request
 * went out at all. tearDown clears both system properties so the endpoint and MSDK settings do not
 * carry into the next test.
 */
package com.amazon.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.amazon.mobileads.AmazonAdOptions.AmazonAdSize;
import com.amazon.mobileads.AmazonAdOptions.AmazonAdType;
import com.amazon.mobileads.AmazonInternalAdRegistration.AmazonErrorCode;
import com.amazon.mobileads.mraid.MraidView;
import com.nordanix.game.R;

import servers.AaxAdServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonAdLayoutTest {
    private AaxAdServer server_;
    private Activity activity_;
    /**
     * The last value any observer reported: an ad type, an error code, or the text expanded or
     * collapsed.
     */
    private Object event_;
    /**
     * Whether that last report ran on the main looper's thread.
     */
    private boolean onMainThread_;

    @Before
    public void setUp() throws Exception {
        server_ = new AaxAdServer();
        System.setProperty(AmazonInternalAdRegistration.ENDPOINT_PROPERTY, server_.getEndpoint());
        activity_ = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server_.stop();
        System.clearProperty(AmazonInternalAdRegistration.ENDPOINT_PROPERTY);
        System.clearProperty(AmazonInternalAdRegistration.MSDK_PROPERTY);
    }

    /**
     * Builds a layout of the given size, attaches it to the activity and registers the four
     * observers, each of which writes into event_.
     */
    private AmazonAdLayout newLayout(AmazonAdSize size) {
        AmazonAdLayout layout = new AmazonAdLayout(activity_, size);
        activity_.setContentView(layout);
        layout.registerObserver(new AmazonAdLayout.AdLoadedObserver() {
            public void onAdLoaded(AmazonAdLayout adLayout, AmazonAdType adType) {
                event(adType);
            }
        });
        layout.registerObserver(new AmazonAdLayout.AdFailedToLoadObserver() {
            public void onAdfailedToLoad(AmazonAdLayout adLayout, AmazonAdError err) {
                event(err.getCode());
            }
        });
        layout.registerObserver(new AmazonAdLayout.AdWillExpandObserver() {
            public void onAdWillExpand(AmazonAdLayout adLayout) {
                event("expanded");
            }
        });
        layout.registerObserver(new AmazonAdLayout.AdCollapsedObserver() {
            public void onAdCollapsed(AmazonAdLayout adLayout) {
                event("collapsed");
            }
        });
        return layout;
    }

    /**
     * Every observer goes through here, so event_ and onMainThread_ always describe the same, most
     * recent callback.
     */
    private void event(Object e) {
        event_ = e;
        onMainThread_ = Looper.myLooper() == Looper.getMainLooper();
    }

    /** Loads an ad and returns what reached the observers once the request is done */
    private Object load(AmazonAdLayout layout, AmazonAdOptions options) throws InterruptedException {
        // Cleared first, so an event left over from an earlier load cannot end the wait.
        event_ = null;
        layout.loadAd(options);
        // Waits at most 500 rounds of about 10 ms; a null result means no observer fired within
        // roughly 5 seconds.
        for (int i = 0; i < 500 && event_ == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return event_;
    }

    /**
     * The parameters of the most recent request, as the server recorded them in a map.
     */
    private Map<String, String> lastRequest() {
        return server_.getRequests().get(server_.getRequests().size() - 1);
    }

    @Test
    public void registrationNeedsAnApplicationId() throws Exception {
        // Registering without an application id leaves the app unregistered, and an empty id is
        // refused with AmazonAdUserException.
        AmazonAdRegistration.registerApplication(activity_);
        assertFalse(AmazonAdRegistration.isRegistered(activity_));
        try {
            AmazonAdRegistration.setApplicationId(activity_, "");
            fail();
        } catch (AmazonAdUserException expected) {
        }

        AmazonAdRegistration.setApplicationId(activity_, "app-1");
        AmazonAdRegistration.registerApplication(activity_);
        assertTrue(AmazonAdRegistration.isRegistered(activity_));
        assertTrue(AmazonAdRegistration.getSDKVersionId(activity_).length() > 0);
    }

    @Test
    public void loadAdShowsAnHtmlAdThenAnMraidAd() throws Exception {
        AmazonAdRegistration.setApplicationId(activity_, "app-1");
        AmazonAdLayout layout = newLayout(AmazonAdSize.AD_SIZE_320x50);

        // The age goes into the uinfo JSON, and the pk advanced option is sent as its own
        // parameter, alongside size, app id, SDK version and device id.
        assertEquals(AmazonAdType.IMAGE_BANNER, load(layout, new AmazonAdOptions().setAge(30).setAdvancedOption("pk", "games")));
        assertTrue(onMainThread_);
        Map<String, String> request = lastRequest();
        assertEquals("320x50", request.get("sz"));
        assertEquals("app-1", request.get("appId"));
        assertEquals("games", request.get("pk"));
        assertEquals("{\"age\":\"30\"}", request.get("uinfo"));
        assertEquals(AmazonAdRegistration.getSDKVersionId(activity_), request.get("adsdk"));
        assertEquals(AmazonInternalAdRegistration.getInstance(activity_).getAmazonDeviceId(), request.get("ad-id"));
        WebView adView = (WebView) layout.getChildAt(0);
        assertTrue(shadowOf(adView).getLastLoadDataWithBaseURL().data.contains("Ad 320x50 for app-1"));

        // the web format, with the MRAID marker
        System.setProperty(AmazonInternalAdRegistration.MSDK_PROPERTY, "false");
        // With the MSDK property set to false, the request carries the app id as site. The MRAID
        // creative replaces the earlier web view, so the layout still holds exactly one child.
        server_.setCreative(AaxAdServer.Creative.MRAID);
        assertEquals(AmazonAdType.MRAID_1, load(layout, new AmazonAdOptions()));
        assertEquals("app-1", lastRequest().get("site"));
        assertEquals(1, layout.getChildCount());
        MraidView mraidView = (MraidView) layout.getChildAt(0);
        assertTrue(shadowOf(mraidView).getLastLoadDataWithBaseURL().data.contains("Ad 320x50 for app-1"));
    }

    @Test
    public void advancedOptionForAKnownParameterIsSentEncoded() throws Exception {
        AmazonAdRegistration.setApplicationId(activity_, "app-1");
        AmazonAdLayout layout = newLayout(AmazonAdSize.AD_SIZE_320x50);
        // The value holds a space and an ampersand. The server's decoded parameter equals it
        // exactly, which shows it was encoded on the way out.
        assertEquals(AmazonAdType.IMAGE_BANNER, load(layout, new AmazonAdOptions().setAdvancedOption("pk", "cars & bikes")));
        assertEquals("cars & bikes", lastRequest().get("pk"));
    }

    @Test
    public void failuresReachTheObserverWithTheirCode() throws Exception {
        AmazonAdLayout layout = newLayout(AmazonAdSize.AD_SIZE_300x250);
        // Without an application id, the load fails as an invalid request before any request
        // reaches the server, and the failure still arrives on the main thread.
        assertEquals(AmazonErrorCode.INVALID_REQUEST_ERROR.code, load(layout, new AmazonAdOptions()));
        assertTrue(onMainThread_);
        assertTrue(server_.getRequests().isEmpty());

        AmazonAdRegistration.setApplicationId(activity_, "app-1");
        // A custom size also fails locally and sends no request, even once an id is set.
        AmazonAdLayout custom = newLayout(AmazonAdSize.AD_SIZE_CUSTOM);
        assertEquals(AmazonErrorCode.INVALID_REQUEST_ERROR.code, load(custom, new AmazonAdOptions()));
        assertTrue(server_.getRequests().isEmpty());

        // The ERROR creative is reported as an internal server error. With MSDK off, the same
        // creative is reported as a network connection error instead.
        server_.setCreative(AaxAdServer.Creative.ERROR);
        assertEquals(AmazonErrorCode.INTERNAL_SERVER_ERROR.code, load(layout, new AmazonAdOptions()));
        System.setProperty(AmazonInternalAdRegistration.MSDK_PROPERTY, "false");
        assertEquals(AmazonErrorCode.NETWORK_CONNECTION_ERROR.code, load(layout, new AmazonAdOptions()));

        // The NONE creative reports code 99. The three loads since the ERROR creative was set are
        // the only requests the server received.
        server_.setCreative(AaxAdServer.Creative.NONE);
        assertEquals(99, load(layout, new AmazonAdOptions()));
        assertEquals(3, server_.getRequests().size());
    }

    @Test
    public void xmlAdSizeIsUsed() {
        // The adSize attribute in the attribute set chooses the size when no size argument is
        // given.
        AmazonAdLayout layout = new AmazonAdLayout(activity_,
                Robolectric.buildAttributeSet().addAttribute(R.attr.adSize, "320x50").build());
        assertSame(AmazonAdSize.AD_SIZE_320x50, layout.adView_.getAdSize());
    }

    @Test
    public void closeCollapsesAnExpandedAdAndDestroyStopsTheLayout() throws Exception {
        AmazonAdRegistration.setApplicationId(activity_, "app-1");
        server_.setCreative(AaxAdServer.Creative.MRAID);
        AmazonAdLayout layout = newLayout(AmazonAdSize.AD_SIZE_320x50);
        assertEquals(AmazonAdType.MRAID_1, load(layout, new AmazonAdOptions()));
        MraidView mraidView = (MraidView) layout.getChildAt(0);

        shadowOf(mraidView).getWebViewClient().shouldOverrideUrlLoading(mraidView, "mraid://expand");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("expanded", event_);
        assertEquals(0, layout.getChildCount());

        // Closing reports collapsed and puts the same MraidView back into the layout.
        assertTrue(layout.attemptToCloseExpandedAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("collapsed", event_);
        assertSame(layout, mraidView.getParent());

        // After destroy, the layout has no children and cannot close an ad. A new loadAd neither
        // notifies observers nor sends a request, so the count stays at the one request from the
        // MRAID load.
        layout.destroy();
        assertEquals(0, layout.getChildCount());
        assertFalse(layout.attemptToCloseExpandedAd());
        event_ = null;
        layout.loadAd(new AmazonAdOptions());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(event_);
        assertEquals(1, server_.getRequests().size());
    }
}
