package com.amazon.mobileads.mraid;

import android.app.Activity;
import android.content.res.Configuration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Helpers shared by the ad views */
public final class Utils {

    private Utils() {
    }

    /**
     * Returns s encoded for use in a URL query (UTF-8)
     */
    public static String getURLEncodedString(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this unencoded return is not reached.
            return s;
        }
    }

    /**
     * True unless the activity is in landscape orientation
     */
    public static boolean isPortrait(Activity activity) {
        // Square and undefined orientations count as portrait.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
