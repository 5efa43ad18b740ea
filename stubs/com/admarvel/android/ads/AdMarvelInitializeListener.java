// Stand-in for the AdMarvel SDK's AdMarvelInitializeListener: only named by adapters' signatures.
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {
}
