// Stand-in for the AdMarvel SDK's adapter listener (com.admarvel.android.ads.AdMarvelAdapterListener):
// an adapter reports its network's answer here, and AdMarvelView hands it on to its own listener.
package com.admarvel.android.ads;

public interface AdMarvelAdapterListener {
	void onReceiveAd(AdMarvelAd adMarvelAd);

	void onFailedToReceiveAd(int errorCode, Utils.ErrorReason errorReason, AdMarvelAd adMarvelAd);

	void onClickAd(String url);
}
