/*
 * Tests the banner wrapper against a local ad server. Before each test, system properties point
 * both ad server addresses at that server, the game activity is set up, and a banner is built on
 * UnityPlayer.currentActivity with ids 11 and 22. Callbacks and requests are observed by counting
 * the wrapper's messages logged under tag GluAdMarvel. The main looper is polled where a result
 * arrives later.
 */
package com.nordanix.android.admarvel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import servers.AdMarvelAdServer;

import com.admarvel.android.ads.AdMarvelView;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GluAdMarvelTest {
	private AdMarvelAdServer server;
	private GluAdMarvel banner;

	@Before
	public void setUp() throws Exception {
		server = new AdMarvelAdServer();
		System.setProperty("admarvel.server", server.getUrl());
		System.setProperty("google.ads.server", server.getUrl());
		Robolectric.buildActivity(UnityLauncherActivity.class).setup();
		// as the engine's scripts create it; the host's screen is small, so the first id is asked for
		banner = new GluAdMarvel(UnityPlayer.currentActivity, 11, 22);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void receivedAdShowsBannerAtAskedPositionAndHiddenOneIsInvisible() throws Exception {
		Map<String, String> google = new HashMap<String, String>();
		google.put("pubid", "pub-1");
		google.put("channelid", "banner");
		google.put("companyname", "Nordanix");
		google.put("appname", "Game");
		// Site id 11 maps to parameters whose pubid "pub-1" the server answers with the text ad
		// "Play more games".
		server.putSiteAd("11", google);
		server.putGoogleAd("pub-1", "Play more games");

		banner.showAd(7, -1, -1);
		waitForLog("onReceiveAd");

		ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
		// The banner's layout is taken as the last child added to the activity's content view.
		LinearLayout layout = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		TextView ad = (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
		assertEquals("Play more games", ad.getText().toString());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
		assertTrue(banner.isVisible());

		banner.hideAd();
		assertFalse(banner.isVisible());
	}

	@Test
	public void failedRequestIsRetriedAfterTheRetryPeriod() throws Exception {
		// No site ad is registered here, so the request made by the first tick fails.
		banner.tick(16);
		waitForLog("onFailedToReceiveAd");
		assertEquals(1, count("onRequestAd"));

		// After 16 + 3 × 5000 = 15016 ticked units there is still only one request, and one more
		// tick (20016 in total) makes the retry. The retry period therefore falls in that range.
		for (int i = 0; i < 3; i++) {
			banner.tick(5000);
		}
		assertEquals(1, count("onRequestAd"));
		banner.tick(5000);
		assertEquals(2, count("onRequestAd"));
	}

	@Test
	public void failureReportedWithinTheRequestIsStillRetried() throws Exception {
		// an SDK may report the result before requestNewAd returns
		banner = new GluAdMarvel(UnityPlayer.currentActivity, 11, 22) {
			@Override
			public void onRequestAd(AdMarvelView view) {
				super.onRequestAd(view);
				onFailedToReceiveAd(view, 204, null);
			}
		};
		// Five ticks of 5000 give exactly two requests. A failure reported inside onRequestAd
		// still schedules a retry and does not cause repeated requests on each tick.
		for (int i = 0; i < 5; i++) {
			banner.tick(5000);
		}
		assertEquals(2, count("onRequestAd"));
	}

	/**
	 * Counts exact matches over every GluAdMarvel log entry made in the test so far.
	 */
	private static int count(String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GluAdMarvel")) {
			count += item.msg.equals(message) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Idles, then checks, for up to 200 rounds with 25 ms sleeps. It throws an AssertionError
	 * naming the message if the message never appears.
	 */
	private static void waitForLog(String message) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (count(message) > 0) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + message);
	}
}
