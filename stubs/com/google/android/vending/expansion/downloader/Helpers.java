// Stand-in for the Play downloader library's Helpers (the library can't be had here): the called
// members only, plus GetProperty, which reads raw/properties as AJavaTools.GetProperty does.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class Helpers {
	public static boolean DEBUG = false;

	public static class Log {
		public static void d(String tag, String msg) {
			if (DEBUG) {
				android.util.Log.d(tag, msg);
			}
		}

		public static void i(String tag, String msg) {
			android.util.Log.i(tag, msg);
		}

		public static void e(String tag, String msg) {
			android.util.Log.e(tag, msg);
		}
	}

	public static String GetProperty(Context c, String key) {
		Properties properties = new Properties();
		try {
			InputStream in = c.getResources().openRawResource(
					c.getResources().getIdentifier("raw/properties", null, c.getPackageName()));
			properties.load(in);
			in.close();
		} catch (Exception e) {
			Log.e("Helpers", "Failed to load properties");
		}
		return properties.getProperty(key);
	}

	/** Bytes per millisecond as kilobytes per second. */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	public static String getTimeRemaining(long durationInMilliseconds) {
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d", seconds / 3600, seconds / 60 % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		if (overallTotal == 0) {
			return "";
		}
		return String.format(Locale.US, "%.2fMB/%.2fMB", overallProgress / (1024.0f * 1024.0f),
				overallTotal / (1024.0f * 1024.0f));
	}

	public static int getDownloaderStringResourceIDFromState(int state, Context c) {
		return c.getResources().getIdentifier("string/state_" + state, null, c.getPackageName());
	}

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + c.getPackageName();
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File fileForNewFile = new File(getSaveFilePath(c) + File.separator + fileName);
		if (fileForNewFile.exists()) {
			if (fileForNewFile.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				fileForNewFile.delete();
			}
		}
		return false;
	}
}
