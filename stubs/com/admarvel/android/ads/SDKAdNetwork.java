// Stand-in for the AdMarvel SDK's SDKAdNetwork: only named by adapters' signatures.
package com.admarvel.android.ads;

public enum SDKAdNetwork {
}
