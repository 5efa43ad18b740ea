package com.google.android.vending.expansion.downloader_impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import example.upgradeservice.UpgradeServer;

import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {
	private UpgradeServer server;

	@Before
	public void pointTheUpgradeCheckAtThisMachine() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		server = new UpgradeServer("<upgrade/>");
		FileWriter debug = new FileWriter(Environment.getExternalStorageDirectory() + "/.gludebug");
		debug.write("UPGRADE_URL=" + server.getUrl() + "\n");
		debug.close();
	}

	@After
	public void stopServer() {
		server.stop();
	}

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

	@Test
	public void forceEntryForThisVersionOffersUpgradeOrExitAndExitFinishes() {
		server.setXml("<upgrade><obsolete versionCode=\"1\" nag=\"force\" upgradeURL=\"market://details?id=x\"/></upgrade>");
		final DownloaderActivity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		AlertDialog dialog = waitForDialog(null);
		assertEquals("Upgrade", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	private static AlertDialog waitForDialog(AlertDialog previous) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
