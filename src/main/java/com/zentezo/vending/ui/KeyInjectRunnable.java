/*
 * Sends one key press and release for the stored key code through Instrumentation.
 * sendKeyDownUpSync blocks until the key is delivered and cannot run on the main thread.
 */
package com.zentezo.vending.ui;

import android.app.Instrumentation;

class KeyInjectRunnable implements Runnable {

	final KeyClickListener owner;

	private final int keyCode;

	KeyInjectRunnable(KeyClickListener owner, int keyCode) {
		this.owner = owner;
		this.keyCode = keyCode;
	}

	public void run() {
		new Instrumentation().sendKeyDownUpSync(keyCode);
	}
}
