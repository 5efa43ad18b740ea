/*
 * Checks exchange-code redemption against a local server. Setup registers code A1B2, which grants
 * "gold,gem", and points the exchange URL and proxy at the server through system properties.
 * Teardown stops the server and clears those properties. GoodsHelper.Init registers a callback
 * that collects the goods. enterCode starts the entry activity, types a code, presses submit and
 * waits for the activity to finish.
 */
package com.nordanix.android.glucn.WebRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;
import servers.ExchangeCodeServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private static final String[] SETTINGS = { "glucn.exchange.url", "glucn.exchange.proxyHost",
			"glucn.exchange.proxyPort" };
	private ExchangeCodeServer m_server;

	@Before
	public void startServer() throws Exception {
		m_server = new ExchangeCodeServer();
		m_server.addCode("A1B2", "gold,gem");
		// the server and the proxy checkCode uses: both on this machine
		System.setProperty("glucn.exchange.url", m_server.url());
		System.setProperty("glucn.exchange.proxyHost", "127.0.0.1");
		// The proxy port is set to the server's own port, so proxied requests reach this same
		// server.
		System.setProperty("glucn.exchange.proxyPort", String.valueOf(new URL(m_server.url()).getPort()));
	}

	@After
	public void stopServer() {
		m_server.stop();
		for (String setting : SETTINGS) {
			System.clearProperty(setting);
		}
	}

	@Test
	public void exchangeCodeHandsTheGoodsToTheSenderOnce() throws Exception {
		Activity game = Robolectric.buildActivity(UnityLauncherActivity.class).setup().get();
		final List<String> goods = new ArrayList<String>();
		GoodsHelper.Init(game, exchange -> goods.addAll(Arrays.asList(exchange)));

		enterCode(game, "A1B2");
		// The server's comma-separated goods arrive split into separate items.
		assertEquals(Arrays.asList("gold", "gem"), goods);
		enterCode(game, "A1B2");
		// A code already redeemed fails with a toast and hands out no more goods.
		assertEquals("兑换失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, goods.size());
		enterCode(game, "");
		assertEquals("请填入兑换码", ShadowToast.getTextOfLatestToast());
		// The empty code only shows a toast and is never sent, so the server has seen just the two
		// A1B2 requests.
		assertEquals(2, m_server.requests());
	}

	/**
	 * Polls for up to 200 rounds. Each round sleeps 20 ms before idling, so a result posted from
	 * the background thread is run on the main looper.
	 */
	private static void enterCode(Activity game, String code) throws InterruptedException {
		GoodsHelper.Start();
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText(code);
		((ViewGroup) layout.getChildAt(1)).getChildAt(0).performClick();
		// the code is sent off the main thread; its result comes back to it
		for (int i = 0; i < 200 && !web.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(web.isFinishing());
	}
}
