// Stand-in for the AdMarvel SDK's network adapter base (com.admarvel.android.ads.AdMarvelAdapter),
// which can't be had here. AdMarvelView loads a network's adapter when an ad answer names that
// network. Called members only.
package com.admarvel.android.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class AdMarvelAdapter {
	protected abstract AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader adMarvelXMLReader);

	public abstract View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener, Context context, AdMarvelAd adMarvelAd,
			Map<String, String> targettingParams, int backgroundColor, int textFontColor);

	protected abstract String getAdnetworkSDKVersionInfo();

	public abstract String getAdapterVersion();
}
