package cn.telvebex.sdk.util;

import android.content.Context;

import cn.telvebex.gamebilling.api.GameInterface;

/**
 * Looks up the app's string resources by name, through the Context GameInterface holds.
 */
public class ResourcesUtil {

    public static String getString(String name) {
        return getRString(name);
    }

    public static String getRString(String name) {
        Context context = GameInterface.getInstance().getContext();
        // Needs GameInterface.initializeApp first. An unknown name gives id 0, and getString then
        // throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
