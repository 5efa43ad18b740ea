/*
 * Returns an unbuilt Uri.Builder for the path on a fixed ad host, so callers can add query
 * parameters before build().
 */
package com.oblario.brandboost.util;

import android.net.Uri;

public class VexUriBuilder {

    public static Uri.Builder buildVexUri(final String path, final boolean useHttps) {
        Uri.Builder vexUri = new Uri.Builder();
        vexUri.scheme(useHttps ? "https" : "http");
        vexUri.authority("ads.example");
        vexUri.path(path);
        return vexUri;
    }
}
