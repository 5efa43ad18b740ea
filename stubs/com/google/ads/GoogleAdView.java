// Stand-in for Google's banner view (com.google.ads.GoogleAdView), which can't be had here.
// showAds asks the ad server (the setting "google.ads.server", by default http://127.0.0.1:8470;
// see servers.AdMarvelAdServer) for an ad of the spec's client: a 200 answer's text is the banner
// shown, any other answer or none is a fetch failure. The listener hears on the main thread; a
// tap on the banner is a click. Called members only.
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

public class GoogleAdView extends TextView {
	private AdViewListener listener;

	public GoogleAdView(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (listener != null) {
					listener.onClickAd();
				}
			}
		});
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void showAds(AdSenseSpec spec) {
		if (listener != null) {
			listener.onStartFetchAd();
		}
		final String url = System.getProperty("google.ads.server", "http://127.0.0.1:8470") + "/google?" + spec.toQuery();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String ad = fetch(url);
				mainHandler.post(new Runnable() {
					public void run() {
						if (ad != null) {
							setText(ad);
						}
						if (listener != null) {
							if (ad != null) {
								listener.onFinishFetchAd();
							} else {
								listener.onAdFetchFailure();
							}
						}
					}
				});
			}
		}).start();
	}

	private static String fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK
						? new String(connection.getInputStream().readAllBytes(), "UTF-8") : null;
			} finally {
				connection.disconnect();
			}
		} catch (java.io.IOException e) {
			Log.d("GoogleAdView", "ad server not reached: " + e);
			return null;
		}
	}
}
