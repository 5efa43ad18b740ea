/*
 * Bridges a Unity game to Android through static methods that game scripts call by name, each
 * reaching the running activity through UnityPlayer.currentActivity. Results go back either as
 * return values or, for dialogs and the web page, as UnitySendMessage calls to a named game
 * object. Run counters, a download-plan flag and a restore flag live in the private "ajt" shared
 * preferences. Each write there calls DataChanged so the backup service schedules a backup, and
 * PrefsBackupAgent sets the restore flag that WasRestored consumes. Static fields carry state
 * between calls for the whole process: the debug flag, the cached properties, the progress bar,
 * the web page target and two increment guards.
 */
package com.nordanix.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds only static members and nested classes, so every piece of state here is shared by all
 * callers in the process.
 */
@SuppressLint("NewApi")
public class AJavaTools {
	private static final String	VERSION = "1.2.1";

	private static final String SHAREDPREF_NAME						= "ajt";
	private static final String SHAREDPREF_KEY_RUNS_TOTAL			= "runcount";
	/**
	 * The version code is appended to this prefix, so each version code gets its own counter, for
	 * example "runcount-42".
	 */
	private static final String SHAREDPREF_KEY_RUNS_PER_VERSION		= "runcount-";
	/**
	 * Also suffixed with the version code; it marks that CheckDLFilePlan has already handed out
	 * this version's plan.
	 */
	private static final String SHAREDPREF_KEY_DL_REPORTED_PER_VERSION= "dl-reported-";
	private static final String SHAREDPREF_KEY_DL_TYPE_PER_VERSION	= "dl-type-";
	/**
	 * PrefsBackupAgent sets this after a restore, and WasRestored removes it on its first read.
	 */
	private static final String SHAREDPREF_KEY_RESTORED				= "restored";

	private static BackupManager		backupManager	= null;
	/**
	 * LoadWebView sets both fields before starting WebActivity; WEBVIEW_GO names the game object
	 * that receives onWebViewEvent messages.
	 */
	private static String				WEBVIEW_URL		= null;
	private static String				WEBVIEW_GO		= null;
	/**
	 * Gates Log output and the stack traces printed in catch blocks.
	 */
	private static boolean				DEBUG			= false;
	private static Properties			properties		= null;
	private static ProgressBar			progressBar		= null;
	/**
	 * Set on the first GetRunCount call, so the stored total is raised at most once per process;
	 * the next field does the same for the per-version count.
	 */
	private static boolean				grc_incremented	= false;
	private static boolean				grctv_incremented= false;

	public static void SetDebug(boolean debug) {
		// Debug turns on when the argument is true or when a ".gludebug" file exists at the
		// external storage root, so a device can enable logging without a rebuild; the version
		// line is printed only if DEBUG ended up true.
		DEBUG = debug || new File(Environment.getExternalStorageDirectory().toString() + "/.gludebug").exists();
		Log("AJavaTools Version: "+VERSION);
	}

	private static void Log(String message) {
		if(DEBUG) {
			Log.d("AJavaTools", message);
		}
	}

	/**
	 * A read-only or unmounted card gives false, because only the exact MEDIA_MOUNTED state
	 * counts.
	 */
	public static boolean SDCardExists() {
		Log("SDCardExists()");
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * The dialog reports the pressed button's label text, not its index, to onAlertClick, or sends
	 * onAlertCancel with an empty string when dismissed by back or an outside touch; a null or
	 * empty button2 shows a single button.
	 */
	public static void ShowAlert(final String gameObject, final String title, final String message, final String button1, final String button2) {
		Log("ShowAlert( "+gameObject+", "+title+", "+message+", "+button1+", "+button2+" )");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any value of which other than BUTTON1 maps to button2, so the label sent
						// always belongs to one of the two buttons.
						Log("UnitySendMessage onAlertClick: "+((which==DialogInterface.BUTTON1) ? button1 : button2));
						UnityPlayer.UnitySendMessage(gameObject, "onAlertClick", ((which==DialogInterface.BUTTON1) ? button1 : button2));
						dialog.dismiss();
					}
				};
				DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Log("UnitySendMessage onAlertCancel");
						UnityPlayer.UnitySendMessage(gameObject, "onAlertCancel", "");
					}
				};

				// Built and shown inside the posted runnable because the caller may be on the
				// Unity thread, and dialogs must be created on the UI thread.
				AlertDialog promptDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
				promptDialog.setTitle(title);
				promptDialog.setMessage(message);
				promptDialog.setOnCancelListener(ocl);
				if(button2==null || button2.equals("")) {
					promptDialog.setButton(DialogInterface.BUTTON1, button1, dcl);
				} else {
					promptDialog.setButton(DialogInterface.BUTTON1, button1, dcl);
					promptDialog.setButton(DialogInterface.BUTTON2, button2, dcl);
				}
				promptDialog.show();
			}
		});
	}

	/**
	 * The four texts are looked up by resource name at run time, so the app must define
	 * exit_prompt_title, exit_prompt_message, exit_prompt_button_exit and
	 * exit_prompt_button_cancel; a missing name gives identifier 0 and getString then throws.
	 */
	public static void ShowExitPrompt() {
		Log("ShowExitPrompt()");

		final String packageName = UnityPlayer.currentActivity.getPackageName();
		final Resources resources = UnityPlayer.currentActivity.getApplicationContext().getResources();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first button closes the whole activity; the second only closes the
						// dialog and the game continues.
						if (which == DialogInterface.BUTTON1) {
							UnityPlayer.currentActivity.finish();
						} else {
							dialog.dismiss();
						}
					}
				};

				AlertDialog promptDialog = new AlertDialog.Builder(
						UnityPlayer.currentActivity).create();
				promptDialog.setTitle(resources.getString(resources.getIdentifier("string/exit_prompt_title", null, packageName)));
				promptDialog.setMessage(resources.getString(resources.getIdentifier("string/exit_prompt_message", null, packageName)));
				promptDialog.setButton(DialogInterface.BUTTON1, resources.getString(resources.getIdentifier("string/exit_prompt_button_exit", null, packageName)), dcl);
				promptDialog.setButton(DialogInterface.BUTTON2, resources.getString(resources.getIdentifier("string/exit_prompt_button_cancel", null, packageName)), dcl);
				promptDialog.show();
			}
		});
	}

	/**
	 * Passes if the hashCode of any signing certificate equals one of two fixed values. Otherwise
	 * it shows the invalid_signature toast and finishes the activity. An exception while reading
	 * signatures leaves valid false, so a failed lookup also ends the activity.
	 */
	public static void VerifySignature() {
		Log("VerifySignature()");
		boolean valid = false;

		final String packageName = UnityPlayer.currentActivity.getPackageName();
		final Resources resources = UnityPlayer.currentActivity.getApplicationContext().getResources();

		try {
			Signature[] signatures = UnityPlayer.currentActivity
					.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			for (Signature signature : signatures) {
				if (signature.hashCode() == 694135933
						|| signature.hashCode() == -1781156031) {
					valid = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!valid) {
			Log("VerifySignature() Failed");
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							UnityPlayer.currentActivity,
							resources.getString(resources.getIdentifier("string/invalid_signature", null, packageName)),
							Toast.LENGTH_LONG).show();
				}
			});
			// Sleeps on the calling thread for 3000 ms so the toast posted to the UI thread can
			// appear before finish; an interrupt just shortens the wait.
			try { Thread.sleep(3000); } catch(Exception e) { }
			UnityPlayer.currentActivity.finish();
		}
	}

	/**
	 * Prints, only when DEBUG is on, the same hashCode values that VerifySignature compares, for
	 * each installed package; a package whose lookup throws is skipped.
	 */
	public static void ListAllSignatures() {
		Log("ListAllSignatures()");

		List<PackageInfo> packages = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);

		for (PackageInfo pack : packages) {
			try {
				Signature[] signatures = UnityPlayer.currentActivity
						.getPackageManager()
						.getPackageInfo(pack.packageName, PackageManager.GET_SIGNATURES).signatures;
				for (Signature signature : signatures) {
					Log("Signature: "+ pack.packageName + ": " + signature.hashCode());
				}
			} catch (Exception e) { }
		}
	}

	/**
	 * Checks only installed package names against a fixed list and returns true on the first
	 * match; any exception while listing packages gives false.
	 */
	public static boolean IsRooted() {
		Log("IsRooted()");

		try {
			List<PackageInfo> packages = UnityPlayer.currentActivity
					.getPackageManager().getInstalledPackages(
							PackageManager.GET_ACTIVITIES);

			for (PackageInfo pack : packages) {
				if (pack.packageName.equals("com.noshufou.android.su")
						|| pack.packageName.equals("com.noshufou.android.su.elite")
						|| pack.packageName.equals("com.cih.game_cih")
						|| pack.packageName.equals("com.cih.gamecih")
						|| pack.packageName.equals("com.keramidas.TitaniumBackup")
						|| pack.packageName.equals("com.keramidas.TitaniumBackupPro")
						|| pack.packageName.equals("com.speedsoftware.rootexplorer")
						|| pack.packageName.equals("com.koushikdutta.rommanager")
						|| pack.packageName.equals("com.koushikdutta.rommanager.license")
						|| pack.packageName.equals("eu.chainfire.supersu")
				) {
					return true;
				}
			}
		} catch (Exception e) { }
		return false;
	}

	public static String GetPackageName() {
		Log("GetPackageName()");
		return UnityPlayer.currentActivity.getPackageName();
	}

	public static String GetAndroidID() {
		Log("GetAndroidID()");
		return Secure.getString(
				UnityPlayer.currentActivity.getContentResolver(),
				Secure.ANDROID_ID);
	}

	public static String GetVersionName() {
		Log("GetVersionName()");
		try {
			return UnityPlayer.currentActivity.getPackageManager()
					.getPackageInfo(
							UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int GetVersionCode() {
		Log("GetVersionCode()");
		try {
			return UnityPlayer.currentActivity.getPackageManager()
					.getPackageInfo(
							UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Splits the version name on dots and parses the first piece, so "2.10.3" gives 2; an empty
	 * name, a non-numeric piece such as "3-beta" or a missing piece all reach the catch and give
	 * 0.
	 */
	public static int GetVersionMajor() {
		Log("GetVersionMajor()");
		try {
			return Integer.parseInt(GetVersionName().split("\\.")[0]);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Takes the second piece, so "2.10.3" gives 10, while a name of just "2" has no such piece and
	 * gives 0.
	 */
	public static int GetVersionMinor() {
		Log("GetVersionMinor()");
		try {
			return Integer.parseInt(GetVersionName().split("\\.")[1]);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Takes the third piece, so "2.10.3" gives 3 and "2.10" gives 0.
	 */
	public static int GetVersionMicro() {
		Log("GetVersionMicro()");
		try {
			return Integer.parseInt(GetVersionName().split("\\.")[2]);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String GetFilesPath() {
		Log("GetFilesPath()");
		return UnityPlayer.currentActivity.getFilesDir().getPath();
	}

	public static String GetExternalStorageDirectory() {
		Log("GetExternalStorageDirectory()");
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static void SendBroadcast(String action, String intent) {
		Log("SendBroadcast( "+action+", "+intent+" )");
		if (intent!=null && intent.contains("external")) {
			intent = intent.replaceFirst("external",
					"file://" + Environment.getExternalStorageDirectory());
			Log("Expanded uri to: "+intent);
		}
		// A null intent string sends the action without data.
		UnityPlayer.currentActivity.sendBroadcast(new Intent(action, (intent != null) ? Uri.parse(intent) : null));
	}

	/**
	 * This method only reads; it never creates the "firstrun" file, so it keeps returning true
	 * until that file exists, and any error while checking also counts as a first launch.
	 */
	public static boolean LegacyIsFirstLaunch() {
		Log("LegacyIsFirstLaunch()");
		try {
			if(new File(UnityPlayer.currentActivity.getFilesDir().toString() + "/firstrun").exists()) {
				return false;
			}
		} catch (Exception e) { }
		return true;
	}

	/**
	 * Returns the number of earlier runs and gives the same answer on every call in a process.
	 * Example: stored 4, so the first call stores 5 and returns 4; a later call reads 5, subtracts
	 * one and again returns 4. A first ever launch returns 0.
	 */
	public static int GetRunCount() {
		Log("GetRunCount()");
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
		int count = prefs.getInt(SHAREDPREF_KEY_RUNS_TOTAL, 0);
		if(!grc_incremented) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHAREDPREF_KEY_RUNS_TOTAL, count+1);
			// commit writes synchronously, so the new value is on disk before DataChanged asks for
			// a backup.
			editor.commit();
			grc_incremented = true;
			DataChanged();
		} else {
			count--;
		}
		return count;
	}

	/**
	 * Same scheme as GetRunCount, but keyed by version code, so the count starts again from 0
	 * after an update changes the version code.
	 */
	public static int GetRunCountThisVersion() {
		Log("GetRunCountThisVersion()");
		String version = Integer.toString(GetVersionCode());
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
		int count = prefs.getInt(SHAREDPREF_KEY_RUNS_PER_VERSION+version, 0);
		if (!grctv_incremented) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHAREDPREF_KEY_RUNS_PER_VERSION+version, count+1);
			editor.commit();
			grctv_incremented = true;
			DataChanged();
		} else {
			count--;
		}
		return count;
	}

	/**
	 * For each version code the stored plan, or "aaa" if none is stored, is returned once and the
	 * reported flag is set; every later call for that version returns "old". This class only reads
	 * the dl-type key and never writes it.
	 */
	public static String CheckDLFilePlan() {
		Log("CheckDLFilePlan()");
		String version = Integer.toString(GetVersionCode());

		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
		boolean reported = prefs.getBoolean(SHAREDPREF_KEY_DL_REPORTED_PER_VERSION+version, false);

		if(!reported) {
			String dlPlan = prefs.getString(SHAREDPREF_KEY_DL_TYPE_PER_VERSION+version, "aaa");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(SHAREDPREF_KEY_DL_REPORTED_PER_VERSION+version, true);
			editor.commit();
			DataChanged();
			return dlPlan;
		} else {
			return "old";
		}
	}

	/**
	 * The BackupManager is created on first use and reused; below Froyo (API 8) the call does
	 * nothing, since the backup API does not exist there.
	 */
	public static void DataChanged() {
		Log("DataChanged()");
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			if(backupManager == null) {
				backupManager = new BackupManager(UnityPlayer.currentActivity);
			}
			backupManager.dataChanged();
		}
	}

	/**
	 * Asks the backup service to restore this app. When the restore starts, the data_restored
	 * toast is shown; when it finishes, RelaunchGame restarts the app so the restored preferences
	 * are read fresh.
	 */
	public static void RequestRestore() {
		Log("RequestRestore()");
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			final String packageName = UnityPlayer.currentActivity.getPackageName();
			final Resources resources = UnityPlayer.currentActivity.getApplicationContext().getResources();

			if(backupManager == null) {
				backupManager = new BackupManager(UnityPlayer.currentActivity);
			}
			backupManager.requestRestore(
					new RestoreObserver() {
						@Override
						public void onUpdate(int nowBeingRestored, String currentPackage) {
							Log("RestoreObserver.onUpdate( "+nowBeingRestored+", "+currentPackage+" )");
						}
						@Override
						public void restoreFinished(int error) {
							Log("RestoreObserver.restoreFinished( "+error+" )");
							// Runs for any error code, so the app restarts even when the restore
							// fails.
							RelaunchGame();
						}
						@Override
						public void restoreStarting(int numPackages) {
							Log("RestoreObserver.restoreStarting( "+numPackages+" )");
							// The activity may be gone by the time the backup service calls back,
							// so the toast is only posted when one still exists.
							if(UnityPlayer.currentActivity != null) {
								UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Log("Displaying Toast and Killing Activity");
										Toast.makeText(
												UnityPlayer.currentActivity,
												resources.getString(resources.getIdentifier("string/data_restored", null, packageName)),
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					});
		}
	}

	/**
	 * Works as a one-shot: the first call after a restore returns true and removes the flag, then
	 * calls return false until the next restore.
	 */
	public static boolean WasRestored() {
		Log("WasRestored()");
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE);
		boolean restored = prefs.getBoolean(SHAREDPREF_KEY_RESTORED, false);
		if (restored) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(SHAREDPREF_KEY_RESTORED);
			editor.commit();
			DataChanged();
		}
		return restored;
	}

	/**
	 * Loads res/raw/properties on the first call and caches it. If loading fails, the empty
	 * Properties object stays cached, so later calls return null without retrying; a missing key
	 * also returns null.
	 */
	public static String GetProperty(String key) {
		Log("GetProperty( "+key+" )");
		if(properties == null) {
			Log("Initializing properties");
			properties = new Properties();
			try {
				properties.load(
						UnityPlayer.currentActivity.getResources().openRawResource(
								UnityPlayer.currentActivity.getResources().getIdentifier(
										"raw/properties", null, UnityPlayer.currentActivity.getPackageName())));
			} catch (Exception e) {
				Log("Failed to load properties");
				if(DEBUG)
					e.printStackTrace();
			}
		}
		return properties.getProperty(key);
	}

	/**
	 * Adds a window-sized LinearLayout holding a spinner, placed by the given gravity. The size is
	 * measured when the runnable runs, and a measurement that fails gives 0 for that side.
	 * progressBar keeps the bar for StopIndeterminateProgress.
	 */
	public static void StartIndeterminateProgress(final int gravity) {
		Log("StartIndeterminateProgress( "+gravity+" )");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar = new ProgressBar(UnityPlayer.currentActivity);
				progressBar.setIndeterminate(true);
				LinearLayout ll = new LinearLayout(UnityPlayer.currentActivity);
				ll.setGravity(gravity);
				ll.addView(progressBar);
				UnityPlayer.currentActivity.getWindow().addContentView(ll, new LayoutParams(getScreenWidth(), getScreenHeight()));
			}
		});
	}

	public static void StopIndeterminateProgress() {
		Log("StopIndeterminateProgress()");
		// The null check, the removal and the reset run on the UI thread, after a Start posted
		// before this call.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressBar != null) {
					try {
						// The bar's container is the view Start added to the window.
						ViewGroup parent = (ViewGroup) progressBar.getParent();
						// The bar's grandparent is the frame that addContentView attached the
						// layout to, so removing the layout from it also removes the bar.
						if (parent != null && parent.getParent() != null) {
							((ViewGroup) parent.getParent()).removeView(parent);
						}
						// Clearing the field lets a later Stop call do nothing; a second Start
						// before Stop replaces the field and the earlier bar stays attached.
						progressBar = null;
					} catch(Exception e) { }
				}
			}
		});
	}

	/**
	 * Tries four sources in order and keeps the first that does not throw: the focused view, the
	 * decor view, the window manager's display, then the WINDOW_SERVICE display. With no focused
	 * view a NullPointerException moves on to the next source. A value of 0 from a view not yet
	 * laid out is accepted as it is, and 0 is returned if all four throw.
	 */
	private static int getScreenHeight()
	{
		Log("getScreenHeight()");

		int result = 0;
		try {
			Log("Checking getCurrentFocus()");
			result = UnityPlayer.currentActivity.getWindow().getCurrentFocus().getHeight();
		} catch(Exception e) {
			if(DEBUG)
				e.printStackTrace();
			try {
				Log("Checking getDecorView()");
				result = UnityPlayer.currentActivity.getWindow().getDecorView().getHeight();
			} catch(Exception e2) {
				if(DEBUG)
					e2.printStackTrace();
				try {
					Log("Checking getWindowManager().getDefaultDisplay()");
					result = UnityPlayer.currentActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
				} catch(Exception e3) {
					if(DEBUG)
						e3.printStackTrace();
					try {
						Log("Checking getSystemService(WINDOW_SERVICE).getDefaultDisplay()");
						result = ((WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
					} catch(Exception e4) {
						if(DEBUG)
							e4.printStackTrace();
						Log("ERROR: Could not determine screen height");
					}
				}
			}
		}

		return result;
	}

	/**
	 * Same four-step fallback as getScreenHeight, reading widths instead.
	 */
	private static int getScreenWidth()
	{
		Log("getScreenWidth()");
		int result = 0;
		try {
			Log("Checking getCurrentFocus()");
			result = UnityPlayer.currentActivity.getWindow().getCurrentFocus().getWidth();
		} catch(Exception e) {
			if(DEBUG)
				e.printStackTrace();
			try {
				Log("Checking getDecorView()");
				result = UnityPlayer.currentActivity.getWindow().getDecorView().getWidth();
			} catch(Exception e2) {
				if(DEBUG)
					e2.printStackTrace();
				try {
					Log("Checking getWindowManager().getDefaultDisplay()");
					result = UnityPlayer.currentActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
				} catch(Exception e3) {
					if(DEBUG)
						e3.printStackTrace();
					try {
						Log("Checking getSystemService(WINDOW_SERVICE).getDefaultDisplay()");
						result = ((WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
					} catch(Exception e4) {
						if(DEBUG)
							e4.printStackTrace();
						Log("ERROR: Could not determine screen width");
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true only when package_name is installed and its launch intent starts. Otherwise a
	 * non-empty alt_url is opened with ACTION_VIEW and false is still returned. A package without
	 * a launch intent gives null, so addCategory throws and the catch also yields false.
	 */
	public static boolean LaunchGame(String package_name, String alt_url) {
		Log("LaunchGame( " + package_name +", "+alt_url+" )");
		try {
			List<PackageInfo> packages = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
			for (PackageInfo pack : packages) {
				if (pack.packageName.equals(package_name)) {
					Log("Game Found - Launching");
					Intent game = new Intent(android.content.Intent.ACTION_MAIN);
					// This overwrites the ACTION_MAIN intent made on the line above with the
					// package's own launch intent.
					game = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(package_name);
					game.addCategory(Intent.CATEGORY_LAUNCHER);
					UnityPlayer.currentActivity.startActivity(game);
					return true;
				}
			}

			Log("Game Not Found");
			if (alt_url!=null && !alt_url.equals("")) {
				Log("Launching Alt URL");
				Intent marketlink = new Intent(Intent.ACTION_VIEW, Uri.parse(alt_url));
				UnityPlayer.currentActivity.startActivity(marketlink);
			}
		} catch (Exception e) {
			if(DEBUG)
				e.printStackTrace();
		}
		return false;
	}

	/**
	 * Schedules this app's launch intent two seconds ahead with an RTC_WAKEUP alarm, which also
	 * fires while the device sleeps, then finishes the activity so the app comes back in a fresh
	 * start.
	 */
	public static void RelaunchGame() {
		Log("RelaunchGame()");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				PendingIntent intent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName()), 0);
				AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, intent);
				UnityPlayer.currentActivity.finish();
			}
		});
	}

	public static int GetScreenLayout() {
		Log("GetScreenLayout()");
		// The mask keeps only the size bits, so the result is one of the SCREENLAYOUT_SIZE values,
		// such as small, normal, large, xlarge or undefined.
		return (UnityPlayer.currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

	/**
	 * Converts each axis from pixels to inches using that axis's dpi. Example: 1280x720 at 320 dpi
	 * gives 4.0 by 2.25 inches, and sqrt(16 + 5.0625) is about 4.59.
	 */
	public static double GetDiagonalInches() {
		Log("GetDiagonalInches()");
		DisplayMetrics dm = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
		float widthInches = dm.widthPixels / dm.xdpi;
		float heightInches = dm.heightPixels / dm.ydpi;
		return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
	}

	public static String GetLanguage() {
		Log("GetLanguage()");
		return Locale.getDefault().getLanguage();
	}

	public static String GetCountry() {
		Log("GetCountry()");
		return Locale.getDefault().getCountry();
	}

	public static int GetSDKVersion() {
		Log("GetSDKVersion()");
		return android.os.Build.VERSION.SDK_INT;
	}

	// inner class (subclassed activity)

	public static class WebActivity extends Activity {

		/**
		 * WebActivity shows WEBVIEW_URL full screen; onCreate builds this view, and the pause,
		 * resume and back-key handlers act on it.
		 */
		private WebView webview = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			webview = new WebView(this);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginsEnabled(true);
			webSettings.setAllowFileAccess(true);
			// Color 0 is fully transparent, so the page shows through wherever it draws no
			// background.
			webview.setBackgroundColor(0);

			webview.setWebChromeClient(new WebChromeClient());
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					boolean result = true;

					if (url.startsWith("market://") || url.startsWith("amzn://")) {
						Intent marketlink = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						UnityPlayer.currentActivity.startActivity(marketlink);
					} else if (url.startsWith("unity://")) {
						if(WEBVIEW_GO != null && !WEBVIEW_GO.equals("")) {
							UnityPlayer.UnitySendMessage(WEBVIEW_GO, "onWebViewEvent", url.substring(url.indexOf("://")+3));
						}

						finish();
					} else {
						result = false;
					}

					return result;
				}
			});
			setContentView(webview);
			// The URL is read at creation, so the value LoadWebView set just before starting this
			// activity is the one loaded.
			webview.loadUrl(WEBVIEW_URL);
		}

		@Override
		public void onPause()
		{
			super.onPause();
			try {
				// WebView.onPause is looked up by reflection at run time, so where it is missing
				// the exception is caught and the page keeps running.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webview, (Object[]) null); 
			} catch(Exception e) {
				if(DEBUG)
					e.printStackTrace();
			} 
		}

		@Override
		public void onResume()
		{
			super.onResume();
			try {
				Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webview, (Object[]) null); 
			} catch(Exception e) {
				if(DEBUG)
					e.printStackTrace();
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back goes through the page history first; only with no history left does it send
			// "back" to WEBVIEW_GO and close. Other keys fall through to the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (webview.canGoBack()) {
						webview.goBack();
					} else {
						if(WEBVIEW_GO != null && !WEBVIEW_GO.equals("")) {
							UnityPlayer.UnitySendMessage(WEBVIEW_GO, "onWebViewEvent", "back");
						}
						finish();
					}
					return true;
				}
			}

			return super.onKeyDown(keyCode, event);
		}

	}
	/**
	 * Backs up the "ajt" preferences and, when the system restores them, sets the flag that
	 * WasRestored reads.
	 */
	public static class PrefsBackupAgent extends BackupAgentHelper {

		@Override
		public void onCreate() {
			// The helper key and the preferences file name are both "ajt", so the backup covers
			// exactly the file used by the counters and flags.
			addHelper(SHAREDPREF_NAME, new SharedPreferencesBackupHelper(this, SHAREDPREF_NAME));
		}

		@Override
		public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
			super.onRestore(data, appVersionCode, newState);
			// Written after super.onRestore, so the flag sits on top of the restored data and is
			// not replaced by it.
			getSharedPreferences(SHAREDPREF_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(SHAREDPREF_KEY_RESTORED, true).commit();
		}
	}

	/**
	 * Stores the URL and target in static fields and then starts WebActivity; a second call before
	 * that activity is created replaces both values, so the newer page loads.
	 */
	public static void LoadWebView(String url, String callerGameObject) {
		Log("LoadWebView( "+url+", "+callerGameObject+" )");
		WEBVIEW_URL = url;
		WEBVIEW_GO = callerGameObject;

		UnityPlayer.currentActivity
		.startActivity(new Intent(UnityPlayer.currentActivity,
				AJavaTools.WebActivity.class));
	}

}
