// Stand-in for the AdMarvel SDK's banner view (com.admarvel.android.ads.AdMarvelView), which can't be
// had here. requestNewAd asks the AdMarvel ad server (the setting "admarvel.server", by default
// http://127.0.0.1:8470; see servers.AdMarvelAdServer) for an ad of a site. Its answer is one XML
// element: type="error" with a code, or type="sdkcall" with network="google" and that network's
// parameters, which the network's adapter (loaded by name) turns into the banner shown inside this
// view. The listener hears on the main thread of the request, the received ad or the failure with
// its code and reason, and a click. Called members only.
package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class AdMarvelView extends FrameLayout {
	public interface AdMarvelViewListener {
		void onReceiveAd(AdMarvelView view);

		void onFailedToReceiveAd(AdMarvelView view, int errorCode, Utils.ErrorReason errorReason);

		void onClickAd(AdMarvelView view, String url);

		void onRequestAd(AdMarvelView view);

		void onExpand();

		void onClose();
	}

	private static final String TAG = "AdMarvelView";
	private static final String GOOGLE_ADAPTER = "com.admarvel.android.admarvelgoogleadapter.AdMarvelGoogleAdapter";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdMarvelViewListener listener;
	private int textFontColor;
	private int backgroundColor;

	public AdMarvelView(Activity activity) {
		super(activity);
	}

	public void setAdMarvelBackgroundColor(int color) {
		backgroundColor = color;
		setBackgroundColor(color);
	}

	/** Text ads are not served by this stand-in: their colours go unused. */
	public void setTextBackgroundColor(int color) {
	}

	public void setTextBorderColor(int color) {
	}

	public void setTextFontColor(int color) {
		textFontColor = color;
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
		if (listener != null) {
			listener.onRequestAd(this);
		}
		StringBuilder url = new StringBuilder(System.getProperty("admarvel.server", "http://127.0.0.1:8470"))
				.append("/admarvel?partner_id=").append(encode(partnerId)).append("&site_id=").append(encode(siteId));
		for (Map.Entry<String, String> param : targetParams.entrySet()) {
			url.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		final String request = url.toString();
		final Map<String, String> params = targetParams;
		new Thread(new Runnable() {
			public void run() {
				final String answer = fetch(request);
				mainHandler.post(new Runnable() {
					public void run() {
						onAnswer(answer, params);
					}
				});
			}
		}).start();
	}

	private void onAnswer(String answer, Map<String, String> targetParams) {
		AdMarvelXMLReader reader;
		try {
			reader = new AdMarvelXMLReader(answer);
		} catch (Exception e) {
			Log.d(TAG, "no readable answer: " + e);
			fail(204);
			return;
		}
		Map<String, String> attributes = reader.getParsedXMLData().getAttributes();
		if ("error".equals(attributes.get("type"))) {
			fail(Integer.parseInt(attributes.get("code")));
			return;
		}
		if (!"sdkcall".equals(attributes.get("type")) || !"google".equals(attributes.get("network"))) {
			fail(205);
			return;
		}
		AdMarvelAdapter adapter;
		try {
			adapter = (AdMarvelAdapter) Class.forName(GOOGLE_ADAPTER).newInstance();
		} catch (Exception e) {
			Log.d(TAG, "no adapter: " + e);
			fail(205);
			return;
		}
		AdMarvelAd ad = adapter.loadAd(new AdMarvelAd(), reader);
		if (ad.getAdType() == AdMarvelAd.AdType.ERROR) {
			Log.d(TAG, ad.getErrorReason());
			fail(ad.getErrorCode());
			return;
		}
		View banner = adapter.requestNewAd(new AdMarvelAdapterListener() {
			public void onReceiveAd(AdMarvelAd adMarvelAd) {
				if (listener != null) {
					listener.onReceiveAd(AdMarvelView.this);
				}
			}

			public void onFailedToReceiveAd(int errorCode, Utils.ErrorReason errorReason, AdMarvelAd adMarvelAd) {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdMarvelView.this, errorCode, errorReason);
				}
			}

			public void onClickAd(String url) {
				if (listener != null) {
					listener.onClickAd(AdMarvelView.this, url);
				}
			}
		}, getContext(), ad, targetParams, backgroundColor, textFontColor);
		removeAllViews();
		addView(banner);
	}

	private void fail(int errorCode) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, errorCode, Utils.getErrorReason(errorCode));
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer's body, or null when the server can't be reached or answers other than 200. */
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
			Log.d(TAG, "ad server not reached: " + e);
			return null;
		}
	}
}
