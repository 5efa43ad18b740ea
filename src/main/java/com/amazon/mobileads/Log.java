package com.amazon.mobileads;

/**
 * Logging of the ad SDK: debug and info lines are written only while verbose logging is enabled
 * (AmazonAdRegistration.setLoggingEnabled); warnings and errors always are.
 */
public final class Log {

    /**
     * Every tag gets this prefix, e.g. "AmazonAds.MraidAdView".
     */
    private static final String TAG_PREFIX = "AmazonAds.";

    /**
     * volatile so a switch made on one thread is seen by logging on others.
     */
    private static volatile boolean loggingEnabled_ = false;

    private Log() {
    }

    static void enableLogging(boolean enable) {
        loggingEnabled_ = enable;
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled_)
            android.util.Log.d(TAG_PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (loggingEnabled_)
            android.util.Log.i(TAG_PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(TAG_PREFIX + tag, msg);
    }
}
