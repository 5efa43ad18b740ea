/*
 * Static wrappers around android.util.Log that default to a fixed tag when none is given and
 * prefix most messages with the calling thread's name. Error logging always writes. Verbose,
 * debug, warning and info output only happens when Config.DEBUGGING is true; otherwise those
 * methods skip the call and return 0. Each method returns Log's own result, or that 0 when
 * suppressed.
 */
package com.oblario.brandboost.util;

import android.util.Log;

public class BrandBoostLog {
    /**
     * Tag used by every overload that takes no tag argument.
     */
    private static final String TAG = "com.oblario.brandboost_";

    public static int logVerbose(final String tag, final String message) {
        // Config.DEBUGGING is a compile-time constant, currently false, so this branch and its
        // message formatting never run.
        if (Config.DEBUGGING) {
            return Log.v(tag, withThreadName(message));
        }
        return 0;
    }

    public static int logVerbose(final String message) {
        return logVerbose(TAG, message);
    }

    /**
     * Not gated on DEBUGGING, so errors reach the log in every build.
     */
    public static int logError(final String tag, final String message) {
        return Log.e(tag, withThreadName(message));
    }

    public static int logError(final String tag, final String message, final Throwable t) {
        return Log.e(tag, withThreadName(message), t);
    }

    public static int logError(final String message) {
        return logError(TAG, message);
    }

    public static int logError(final String message, final Throwable t) {
        return logError(TAG, message, t);
    }

    public static int logDebug(final String tag, final String message) {
        if (Config.DEBUGGING) {
            return Log.d(tag, withThreadName(message));
        }
        return 0;
    }

    public static int logWarning(final String tag, final String message, final Throwable t) {
        if (Config.DEBUGGING) {
            return Log.w(tag, withThreadName(message), t);
        }
        return 0;
    }

    public static int logDebug(final String message) {
        return logDebug(TAG, message);
    }

    public static int logInfo(final String tag, final String message) {
        if (Config.DEBUGGING) {
            // Unlike the other levels, info messages get no thread-name prefix.
            return Log.i(tag, message);
        }
        return 0;
    }

    public static int logDebug(final String tag, final String message, final Throwable t) {
        if (Config.DEBUGGING) {
            return Log.d(tag, withThreadName(message), t);
        }
        return 0;
    }

    public static int logInfo(final String message) {
        return logInfo(TAG, message);
    }

    public static int logDebug(final String message, final Throwable t) {
        return logDebug(TAG, message, t);
    }

    private static String withThreadName(String message) {
        // For example, "loaded" logged from the main thread becomes "main - loaded".
        return Thread.currentThread().getName() + " - " + message;
    }
}
