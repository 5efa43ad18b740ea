/*
 * Drives the launcher activity's start-up paths under Robolectric. With expansion files off it
 * goes straight to the game activity. An upgrade check against a local server can show force,
 * enforce or once prompts. With expansion files on, a present file starts the game and a missing
 * one starts the download service. Before each test a debug file points the upgrade URL at the
 * local server and a static flag is reset, and after each test the server stops. Background work
 * is awaited by polling the main looper until a condition holds.
 */
package com.google.android.vending.expansion.downloader_impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.nordanix.game.R;
import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import servers.UpgradeServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {
	/**
	 * Serves the upgrade XML reply; a test changes it with setXml before building the launcher.
	 */
	private UpgradeServer server;

	@Before
	public void pointTheUpgradeCheckAtThisMachine() throws Exception {
		server = new UpgradeServer("<upgrade/>");
		// The debug file in external storage holds an UPGRADE_URL=<server url> line, so each
		// launcher built in these tests checks for upgrades against this server.
		FileWriter debug = new FileWriter(Environment.getExternalStorageDirectory() + "/.gludebug");
		debug.write("UPGRADE_URL=" + server.getUrl() + "\n");
		debug.close();
		// each start below is a fresh process
		ReflectionHelpers.setStaticField(DownloaderActivity.class, "resourcesDownloaded", false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherWithObbDisabledStartsTheGame() {
		DownloaderActivity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		// Start-up work does not finish within setup, so the test polls until the launcher
		// finishes instead of asserting at once.
		waitFor(launcher::isFinishing);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(UnityLauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		// Building the game activity from the started intent checks that it sets itself as
		// UnityPlayer.currentActivity.
		UnityLauncherActivity game = Robolectric.buildActivity(UnityLauncherActivity.class, next).setup().get();
		assertSame(game, UnityPlayer.currentActivity);
	}

	@Test
	public void forceEntryForThisVersionOffersUpgradeOrExitAndExitFinishes() {
		// The force entry is keyed by versionCode 1. It offers Upgrade and Exit, and Exit must
		// finish the launcher without starting any activity.
		server.setXml("<upgrade><obsolete versionCode=\"1\" nag=\"force\" upgradeURL=\"market://details?id=x\"/></upgrade>");
		DownloaderActivity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		AlertDialog dialog = waitForDialog();
		assertEquals("Upgrade", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's handling is posted to the main looper, so the looper is idled before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void enforceEntryIsRememberedAndShownAtTheNextStartWithoutFetching() {
		// The enforce entry is keyed by versionName 1.0.0 and carries its own message, which the
		// dialog must show as its text.
		server.setXml("<upgrade><obsolete versionName=\"1.0.0\" nag=\"enforce\" upgradeURL=\"http://127.0.0.1/new\" message=\"Get 2.0\"/></upgrade>");
		Robolectric.buildActivity(DownloaderActivity.class).setup();
		AlertDialog first = waitForDialog();
		assertEquals("Get 2.0", shadowOf(first).getMessage().toString());

		// The reply is emptied, so a second dialog showing "Get 2.0" can only come from what the
		// first start remembered.
		server.setXml("<upgrade/>");
		DownloaderActivity again = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		// There is no wait here because the remembered prompt is shown during setup without a
		// fetch, so the latest dialog is already the new one.
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		assertEquals("Get 2.0", shadowOf(second).getMessage().toString());
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Upgrade starts an intent whose data is the entry's upgradeURL and then finishes the
		// launcher.
		assertEquals("http://127.0.0.1/new", shadowOf(again).getNextStartedActivity().getDataString());
		assertTrue(again.isFinishing());
	}

	@Test
	public void onceEntryIsShownOnlyOnceAndLaunchGoesOnToTheGame() {
		server.setXml("<upgrade><obsolete versionCode=\"1\" nag=\"once\" upgradeURL=\"http://127.0.0.1/new\"/></upgrade>");
		DownloaderActivity first = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		AlertDialog dialog = waitForDialog();
		// For a once entry the negative button reads Launch and goes on to the game instead of
		// exiting.
		assertEquals("Launch", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UnityLauncherActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		DownloaderActivity second = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		waitFor(second::isFinishing);
		// The latest dialog is still the one from the first start, which shows that no second
		// prompt appeared.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(UnityLauncherActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The ObbEnabled shadow turns expansion files on. The downloader package is instrumented so
	 * that the shadow replaces Helpers there.
	 */
	@Test
	@Config(shadows = ObbEnabled.class, instrumentedPackages = "com.google.android.vending.expansion.downloader")
	public void presentExpansionFileStartsTheGameOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Writes a one-byte main file for version 1 in the directory where Helpers looks for saved
		// files. Finding it sends the launcher straight to the game.
		writeObb(app, "main.1.com.nordanix.game.obb", 1);
		DownloaderActivity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		waitFor(launcher::isFinishing);
		assertEquals(UnityLauncherActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The second poll returns null, so the game was started exactly once.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	@Config(shadows = ObbEnabled.class, instrumentedPackages = "com.google.android.vending.expansion.downloader")
	public void missingExpansionFileStartsTheDownloadServiceWhoseLicenceCheckRefuses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created by hand and its binder is registered for bindService, so the
		// activity's bind reaches this same instance.
		ServiceController<GDownloaderService> service = Robolectric.buildService(GDownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GDownloaderService.class), service.get().onBind(null));
		// A three-byte main file for version 0 is written. The test waits until the file no longer
		// exists before checking the download state.
		File obsolete = writeObb(app, "main.0.com.nordanix.game.obb", 3);
		DownloaderActivity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		waitFor(() -> !obsolete.exists());
		// the start's intent, not the bind's, carries the notification's pending intent
		Intent start = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> i.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT)).findFirst().get();
		assertEquals(GDownloaderService.class.getName(), start.getComponent().getClassName());
		TextView status = launcher.findViewById(R.id.statusText);
		// The status starts as state_1, and pressing Pause changes it to state_7 once the looper
		// runs.
		assertEquals(app.getString(R.string.state_1), status.getText().toString());
		launcher.findViewById(R.id.pauseButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.state_7), status.getText().toString());

		// Delivering the recorded start intent runs the service's command, after which the status
		// reads state_15.
		service.withIntent(start).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.state_15), status.getText().toString());
		launcher.findViewById(R.id.resumeOverCellular).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The resume-over-cellular button reaches the service and sets its download flags to 1.
		assertEquals(1, service.get().getDownloadFlags());
		launcher.findViewById(R.id.wifiSettingsButton).performClick();
		// The Wi-Fi button opens the system Wi-Fi settings screen and leaves the launcher running.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
		assertFalse(launcher.isFinishing());
	}

	/** raw/properties with OBB_ENABLED=true (the shipped file has it off). */
	@Implements(Helpers.class)
	public static class ObbEnabled {
		/**
		 * Returns "true" only for KEY_OBB_ENABLED. Any other key goes through the reflector to the
		 * real Helpers.GetProperty, so every other property keeps its value from the file.
		 */
		@Implementation
		protected static String GetProperty(Context c, String key) {
			return key.equals(DownloaderActivity.KEY_OBB_ENABLED) ? "true" : reflector(HelpersReflector.class).GetProperty(c, key);
		}
	}

	@ForType(Helpers.class)
	interface HelpersReflector {
		@Static
		@Direct
		String GetProperty(Context c, String key);
	}

	/**
	 * Creates the parent directories first, then writes size zero bytes. It returns the file so
	 * that a caller can wait on its existence.
	 */
	private static File writeObb(Context c, String name, int size) throws Exception {
		File file = new File(Helpers.getSaveFilePath(c), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/**
	 * Polls until a dialog has been shown in this test, then returns the latest one.
	 */
	private static AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Each round idles the main looper and sleeps 20 ms, for up to 200 rounds (about 4 seconds of
	 * sleep). The final assert fails the test if the condition still does not hold.
	 */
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
