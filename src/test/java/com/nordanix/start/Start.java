/*
 * Runs the app's launch inside Robolectric and records each screen it reaches. start writes a
 * local UpgradeServer's address to a debug file and builds the launcher activity. It then loops:
 * waitForNextActivity idles the main looper until something happens, show prints and renders the
 * screen, and any started intent becomes the next activity. When no intent comes, start prints the
 * engine's current activity and the messages logged under the Unity tag.
 */
package com.nordanix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader_impl.DownloaderActivity;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import servers.UpgradeServer;

/**
 * The program's start, run under Robolectric as Android would run it (README: the start command):
 * the launcher, then each activity it starts, printing what each screen shows and the messages
 * sent to the engine. Each screen is also written as target/screen-N.png. The upgrade check asks the
 * stand-in upgrade server on this machine, which lists no obsolete version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		UpgradeServer upgrades = new UpgradeServer("<upgrade/>");
		// Written and closed before the launcher is built, so the UPGRADE_URL line is on disk
		// before any activity runs.
		FileWriter debug = new FileWriter(Environment.getExternalStorageDirectory() + "/.gludebug");
		debug.write("UPGRADE_URL=" + upgrades.getUrl() + "\n");
		debug.close();
		Activity activity = Robolectric.buildActivity(DownloaderActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		for (int screen = 1; activity != null; screen++) {
			Intent next = waitForNextActivity(activity);
			show(screen, activity);
			if (next == null) {
				break;
			}
			// Requires the started intent to name its component. The class is loaded by that name
			// and the same intent is passed in, so the new activity gets its extras.
			activity = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("engine's current activity: " + UnityPlayer.currentActivity);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to the engine: " + item.msg);
		}
		upgrades.stop();
	}

	/**
	 * Runs up to 100 rounds of idling plus a 50 ms sleep, about five seconds. Returns at the first
	 * round where an activity was started, the current one is finishing or an AlertDialog exists.
	 * The result is the started intent or null, and null ends the loop in start.
	 */
	private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null || activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void show(int screen, Activity activity) throws Exception {
		System.out.println("== screen " + screen + ": " + activity.getClass().getName()
				+ (activity.isFinishing() ? " (finished)" : ""));
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		// A fixed 480 by 800 gives every PNG the same size. draw needs this layout first, and the
		// class's NATIVE graphics mode is what yields real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks depth first, and a view that is not VISIBLE is skipped with all its children. Buttons
	 * and edit fields print too, being TextViews, but empty texts do not.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
