package com.zentezo.vending.util;

/**
 * The host application's identity, set by Purchase.
 */
public class AppInfo {

	/**
	 * This is static, so one value is shared by every Purchase in the process.
	 */
	public static String packageName = null;

	/**
	 * Forgets the identity of an earlier Purchase.
	 */
	public static void init() {
		packageName = null;
	}
}
