/*
 * Holds the adapter version string reported by getAdapterVersion.
 */
package com.admarvel.android.admarvelgoogleadapter;

class Version {
    static String ADAPTER_VERSION = "1.9.3";

}
