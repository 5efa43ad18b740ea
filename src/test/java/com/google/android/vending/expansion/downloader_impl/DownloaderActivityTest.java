package com.google.android.vending.expansion.downloader_impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {
	@Test
	public void launcherWithObbDisabledStartsTheGame() {
		DownloaderActivity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(UnityLauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		UnityLauncherActivity game = Robolectric.buildActivity(UnityLauncherActivity.class, next).setup().get();
		assertSame(game, UnityPlayer.currentActivity);
	}
}
