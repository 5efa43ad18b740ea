/*
 * Runs CertManager.applyCert on its own thread, turning any exception into CERT_EXCEPTION, then
 * sets CertManager.ready and passes the status, including CERT_SUCCEED, to ErrorReporter with the
 * purchase and listener.
 */
package com.zentezo.vending.cert;

import android.os.Looper;

import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.util.ErrorReporter;

import mm.vending.OnPurchaseListener;
import mm.vending.OnPurchaseListener.StatusCode;

public class CertApplyRunnable implements Runnable {

	private CertManager certManager;

	private OnPurchaseListener listener;

	private PurchaseInfo message;

	private StatusCode status = StatusCode.CERT_SUCCEED;

	public CertApplyRunnable(CertManager certManager, OnPurchaseListener listener, PurchaseInfo info) {
		this.certManager = certManager;
		this.listener = listener;
		this.message = info;
	}

	@Override
	public void run() {
		try{
			// Prepared first so that this thread has a message queue for the Looper.loop call at
			// the end.
			Looper.prepare();
			status = certManager.applyCert();
		}catch (Exception e){
			status = StatusCode.CERT_EXCEPTION;
		}

		CertManager.ready = true;
		ErrorReporter.report(status, null, message, listener);
		// Blocks here processing this thread's queue and does not return until the Looper quits.
		Looper.loop();
	}
}
