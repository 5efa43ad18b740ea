package com.zentezo.vending.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.unsubscribe.UnsubscribeThreadInfo;

import java.util.HashMap;

import mm.vending.OnPurchaseListener;
import mm.vending.PurchaseRequest;

/**
 * Reports a status to the listener method that fits the request, and answers device questions.
 */
public class ErrorReporter {

	/**
	 * A license check goes to onQueryFinish, an order to onBillingFinish, an unsubscribe to
	 * onUnsubscribeFinish, and any other request (init) to onInitFinish.
	 */
	public static void report(OnPurchaseListener.StatusCode status, HashMap info, PurchaseInfo request,
			OnPurchaseListener listener) {
		PurchaseLogger.log(PurchaseLogger.INFO_LOG, "ErrorReporter", "status=" + status);
		// onUnsubscribeFinish and onInitFinish receive only the status, and info is dropped for
		// them.
		if (request instanceof PurchaseRequest) {
			if (((PurchaseRequest) request).isLicenseCheck()) {
				listener.onQueryFinish(status, info);
			} else {
				listener.onBillingFinish(status, info);
			}
		} else if (request instanceof UnsubscribeThreadInfo) {
			listener.onUnsubscribeFinish(status);
		} else {
			listener.onInitFinish(status);
		}
	}

	/**
	 * A device whose screen is large or bigger counts as a pad.
	 */
	public static boolean isPhoneDevice() {
		// Reads the system configuration rather than an activity's, so no context is needed.
		int size = Resources.getSystem().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Sizes rank small, normal, large, xlarge, so small, normal and undefined (0) count as a
		// phone.
		return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The screen width in pixels, the width the server fits the pay picture to.
	 */
	public static int getPictureSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width follows the current orientation, so a landscape screen reports its longer
		// side.
		return dm.widthPixels;
	}
}
