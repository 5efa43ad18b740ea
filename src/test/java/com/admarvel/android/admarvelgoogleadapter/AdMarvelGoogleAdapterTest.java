/*
 * Robolectric tests of the Google adapter for AdMarvel. loadAd copies the attributes of an sdkcall
 * ad element into an AdMarvelAd. requestNewAd fetches the ad text from a local AdMarvelAdServer
 * and hands the same ad object to the listener.
 */
package com.admarvel.android.admarvelgoogleadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import servers.AdMarvelAdServer;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdMarvelGoogleAdapterTest {
	/**
	 * A complete element; each attribute is read back through one getter below. The second load
	 * removes companyname to produce the error case.
	 */
	private static final String AD = "<ad type=\"sdkcall\" network=\"google\" pubid=\"pub-1\" channelid=\"banner\""
			+ " companyname=\"Nordanix\" appname=\"Game\" test=\"TRUE\" expand=\"b\" adsize=\"320x250\" keywordscontenturl=\"http://game/\"/>";

	@Test
	public void loadAdFillsTheAdFromACompleteElementAndMarksAMissingOneAsError306() throws Exception {
		AdMarvelAd ad = new AdMarvelGoogleAdapter().loadAd(new AdMarvelAd(), new AdMarvelXMLReader(AD));
		// A successful load leaves the ad type null, while the failing load below sets it to ERROR
		// with code 306.
		assertNull(ad.getAdType());
		assertEquals("pub-1", ad.getPubId());
		assertEquals("banner", ad.getChannelId());
		assertEquals("Nordanix", ad.getCompanyName());
		assertEquals("Game", ad.getAppName());
		// The upper-case TRUE in the test attribute still reads as true.
		assertTrue(ad.isTest());
		assertEquals("b", ad.getExpandDirection());
		assertEquals("320x250", ad.getAdFormat());
		assertEquals("http://game/", ad.getKeywordsContentUrl());

		ad = new AdMarvelGoogleAdapter().loadAd(new AdMarvelAd(), new AdMarvelXMLReader(AD.replace(" companyname=\"Nordanix\"", "")));
		assertEquals(AdMarvelAd.AdType.ERROR, ad.getAdType());
		assertEquals(306, ad.getErrorCode());
	}

	@Test
	public void requestNewAdHandsAFinishedFetchToTheListenerAsAReceivedAd() throws Exception {
		AdMarvelAdServer server = new AdMarvelAdServer();
		// The test points the adapter at the local server through this system property before any
		// request is made.
		System.setProperty("google.ads.server", server.getUrl());
		server.putGoogleAd("pub-1", "Play more games");
		final AdMarvelAd[] received = new AdMarvelAd[1];
		AdMarvelAdapterListener listener = new AdMarvelAdapterListener() {
			public void onReceiveAd(AdMarvelAd adMarvelAd) {
				received[0] = adMarvelAd;
			}

			public void onFailedToReceiveAd(int errorCode, Utils.ErrorReason errorReason, AdMarvelAd adMarvelAd) {
			}

			public void onClickAd(String url) {
			}
		};
		AdMarvelGoogleAdapter adapter = new AdMarvelGoogleAdapter();
		AdMarvelAd ad = adapter.loadAd(new AdMarvelAd(), new AdMarvelXMLReader(AD));
		// requestNewAd returns a TextView straight away. The listener only fires later, which is
		// why the loop below waits for it.
		TextView view = (TextView) adapter.requestNewAd(listener, RuntimeEnvironment.getApplication(), ad, null, 0, 0);
		// Waits at most 200 rounds of 25 ms, about 5 seconds, and idles the main looper each round
		// so the listener can run.
		for (int i = 0; i < 200 && received[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server is stopped before the assertions, so a failing assertion does not leave it
		// running.
		server.stop();
		// The listener must receive the very object that loadAd returned.
		assertSame(ad, received[0]);
		assertEquals("Play more games", view.getText().toString());
	}
}
