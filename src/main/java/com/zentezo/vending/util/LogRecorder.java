package com.zentezo.vending.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps the SDK's log lines in InAppBillingLibrary/log.txt on external storage, the folder that
 * also holds IAPConfig; nothing is written unless that folder exists.
 */
public class LogRecorder {

	/**
	 * synchronized keeps lines written through this method from interleaving in the file.
	 */
	public static synchronized void record(String tag, String msg) {
		File dir = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary");
		if (!dir.isDirectory()) {
			return;
		}
		try {
			// true appends, so the file grows across runs, and nothing here trims it.
			FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
			writer.write(tag + ": " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			// Logging must never break a purchase.
		}
	}
}
