package com.nordanix.plugins.AUnityInstaller;

import android.app.Activity;
import android.os.Bundle;

import cn.telvebex.gamebilling.api.GameInterface;

import com.unity3d.player.UnityPlayer;

/**
 * The game's start: hands the running activity to the engine and the app to the billing SDK.
 */
public class UnityLauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the billing SDK starts, so currentActivity already points here during
		// initializeApp.
		UnityPlayer.currentActivity = this;
		GameInterface.initializeApp(this);
	}
}
