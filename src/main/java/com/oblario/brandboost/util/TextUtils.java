/*
 * Null-safe empty-string test; the private constructor prevents instances.
 */
package com.oblario.brandboost.util;

public final class TextUtils {

    public static boolean isNullOrEmpty(final String string) {
        return string == null || string.length() == 0;
    }


    private TextUtils() {
    }
}
