/*
 * Exercises the static helpers that AJavaTools offers the engine's scripts. Results are observed
 * through engine messages logged under tag Unity, dialogs, toasts, started intents and
 * preferences. packageInfo is the package manager's mutable record, so tests change the version
 * code, version name or signatures in place and the helpers see the change. newProcess clears the
 * once-per-process flags by reflection, so run counts can be checked across simulated restarts.
 */
package com.nordanix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordanix.game.R;
import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls AJavaTools as the engine's scripts do, with UnityPlayer.currentActivity set to the
 * running UnityLauncherActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AJavaToolsTest {
	private UnityLauncherActivity game;
	private PackageInfo packageInfo;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(UnityLauncherActivity.class).setup().get();
		// The mutable record is edited in place, so later lookups by the helpers see the edited
		// version and signatures.
		packageInfo = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
	}

	@Test
	public void alertReportsTheClickedButtonAndTheCancel() {
		// The first argument names the object that receives the messages, and a click reports the
		// clicked button's text, as in "Menu.onAlertClick(No)".
		AJavaTools.ShowAlert("Menu", "Quit?", "Really?", "Yes", "No");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		AJavaTools.ShowAlert("Menu", "Note", "Saved", "OK", "");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AJavaTools.ShowAlert("Menu", "Quit?", "Really?", "Yes", "No");
		// Cancelling the dialog sends onAlertCancel instead of a click message.
		ShadowAlertDialog.getLatestDialog().cancel();
		idle();
		assertEquals(Arrays.asList("Menu.onAlertClick(No)", "Menu.onAlertClick(OK)", "Menu.onAlertCancel()"), messages());
	}

	@Test
	public void exitPromptExitFinishesTheGame() {
		AJavaTools.ShowExitPrompt();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(game.getString(R.string.exit_prompt_title), shadowOf(prompt).getTitle().toString());
		// The negative button leaves the game running, and only the positive exit button finishes
		// it.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());

		AJavaTools.ShowExitPrompt();
		prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(game.getString(R.string.exit_prompt_button_exit), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void verifySignatureRefusesAnUnknownCertificate() {
		// The package's only signature is a certificate the check does not accept, so it shows the
		// invalid_signature toast and finishes the game.
		packageInfo.signatures = new Signature[] { new Signature("0123456789abcdef") };
		AJavaTools.VerifySignature();
		assertEquals(game.getString(R.string.invalid_signature), ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void runCountsRiseOncePerProcessAndPerVersion() throws Exception {
		// In the first process both counts are 0, and repeated calls within a process do not
		// change them. The second process gives 1 and 1. Moving to version code 2 raises the total
		// to 2 and resets the per-version count to 0.
		newProcess();
		AJavaTools.GetRunCount();
		AJavaTools.GetRunCount();
		assertEquals(0, AJavaTools.GetRunCountThisVersion());
		assertEquals(0, AJavaTools.GetRunCountThisVersion());

		newProcess();
		assertEquals(1, AJavaTools.GetRunCount());
		assertEquals(1, AJavaTools.GetRunCountThisVersion());

		packageInfo.versionCode = 2;
		newProcess();
		assertEquals(2, AJavaTools.GetRunCount());
		assertEquals(0, AJavaTools.GetRunCountThisVersion());
	}

	@Test
	public void downloadPlanIsHandedOutOncePerVersion() {
		// The first call for a version returns "aaa" and later calls return "old". Changing the
		// version code to 2 gives "aaa" once more.
		assertEquals("aaa", AJavaTools.CheckDLFilePlan());
		assertEquals("old", AJavaTools.CheckDLFilePlan());
		packageInfo.versionCode = 2;
		assertEquals("aaa", AJavaTools.CheckDLFilePlan());
		assertEquals("old", AJavaTools.CheckDLFilePlan());
	}

	@Test
	public void propertiesComeFromRawProperties() {
		// These are the values shipped in raw/properties.
		assertEquals("false", AJavaTools.GetProperty("OBB_ENABLED"));
		assertEquals("google", AJavaTools.GetProperty("BUILD_TYPE"));
	}

	@Test
	public void versionPartsComeFromTheVersionName() {
		assertEquals("1.0.0", AJavaTools.GetVersionName());
		assertEquals(1, AJavaTools.GetVersionCode());
		// The major, minor and micro parts are read from the version name, so "2.5.1" gives 2, 5
		// and 1.
		packageInfo.versionName = "2.5.1";
		assertEquals(2, AJavaTools.GetVersionMajor());
		assertEquals(5, AJavaTools.GetVersionMinor());
		assertEquals(1, AJavaTools.GetVersionMicro());
	}

	@Test
	public void wasRestoredOnceAfterTheBackupAgentRestores() throws Exception {
		assertFalse(AJavaTools.WasRestored());
		AJavaTools.GetRunCount();
		// Overwrites the "ajt" preferences file with a run count of 9 and a dl-reported-1 flag,
		// the contents the restore leaves in place.
		Files.write(new File(game.getDataDir(), "shared_prefs/ajt.xml").toPath(), ("<map><int name=\"runcount\" value=\"9\" />"
				+ "<boolean name=\"dl-reported-1\" value=\"true\" /></map>").getBytes("UTF-8"));
		AJavaTools.PrefsBackupAgent agent = Robolectric.setupBackupAgent(AJavaTools.PrefsBackupAgent.class);
		File state = new File(game.getFilesDir(), "restore-state");
		// Restores from empty backup data with app version 1 and a new state file. Only the
		// agent's restore hook is exercised.
		agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1,
				ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));
		// WasRestored returns true once after the restore and false on the next call. The
		// preferences then read back the written values.
		assertTrue(AJavaTools.WasRestored());
		assertFalse(AJavaTools.WasRestored());
		assertEquals(9, game.getSharedPreferences("ajt", 0).getInt("runcount", 0));
		assertTrue(game.getSharedPreferences("ajt", 0).getBoolean("dl-reported-1", false));
	}

	@Test
	public void launchGameStartsAnInstalledGameElseOpensTheAlternateUrl() throws Exception {
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(other, launcher);

		// An installed package with a launcher activity returns true and starts that activity. A
		// missing package returns false and opens the alternate URL with ACTION_VIEW.
		assertTrue(AJavaTools.LaunchGame("com.example.other", "market://details?id=com.example.other"));
		assertEquals(other, shadowOf(game).getNextStartedActivity().getComponent());

		assertFalse(AJavaTools.LaunchGame("com.example.missing", "market://details?id=com.example.missing"));
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.missing", store.getDataString());
	}

	@Test
	public void webViewSendsUnityLinksAndTheBackKey() {
		AJavaTools.LoadWebView("http://127.0.0.1/news.html", "News");
		AJavaTools.WebActivity page = openWebActivity();
		WebView view = webViewOf(page);
		assertEquals("http://127.0.0.1/news.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=com.example.other"));
		assertEquals("market://details?id=com.example.other", shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "unity://buy/coins"));
		assertTrue(page.isFinishing());

		AJavaTools.LoadWebView("http://127.0.0.1/news.html", "News");
		page = openWebActivity();
		view = webViewOf(page);
		// When the page has history, back goes back one step and keeps the page open. Without
		// history, back closes the page and sends the "back" event.
		shadowOf(view).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(view).setCanGoBack(false);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertEquals(Arrays.asList("News.onWebViewEvent(buy/coins)", "News.onWebViewEvent(back)"), messages());
	}

	private AJavaTools.WebActivity openWebActivity() {
		return Robolectric.buildActivity(AJavaTools.WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static WebView webViewOf(AJavaTools.WebActivity page) {
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A new process starts with the once-per-process flags cleared. */
	private static void newProcess() throws Exception {
		// The names must match AJavaTools' static boolean fields, because setBoolean is given null
		// as the target.
		for (String flag : new String[] { "grc_incremented", "grctv_incremented" }) {
			java.lang.reflect.Field field = AJavaTools.class.getDeclaredField(flag);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
	}

	/**
	 * Returns every Unity-tagged message logged in the test so far, in the order it was sent.
	 */
	private static List<String> messages() {
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			sent.add(item.msg);
		}
		return sent;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
