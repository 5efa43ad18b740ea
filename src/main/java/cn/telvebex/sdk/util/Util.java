/*
 * Shows the given text as a short-duration Toast on the given context.
 */
package cn.telvebex.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
