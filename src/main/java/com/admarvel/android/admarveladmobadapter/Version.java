/*
 * Holds the adapter version string for this package's adapter.
 */
package com.admarvel.android.admarveladmobadapter;

class Version {
    static String ADAPTER_VERSION = "2.1.4.2";

}
