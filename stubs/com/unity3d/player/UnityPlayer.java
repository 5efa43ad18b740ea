// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which can't be had
// here. It holds the running activity and logs each message the Java side sends to the engine's
// scripts, under the tag "Unity" as "gameObject.method(message)".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
