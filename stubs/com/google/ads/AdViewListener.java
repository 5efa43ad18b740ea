// Stand-in for Google's ad view listener (com.google.ads.AdViewListener), which can't be had here:
// GoogleAdView tells it of a fetch's start and end and of a click.
package com.google.ads;

public interface AdViewListener {
	void onClickAd();

	void onFinishFetchAd();

	void onStartFetchAd();

	void onAdFetchFailure();
}
