// Stand-in for the AdMarvel SDK's AdMarvelInterstitialAdapterListener: only named by adapters'
// signatures.
package com.admarvel.android.ads;

public interface AdMarvelInterstitialAdapterListener {
}
