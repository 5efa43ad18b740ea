/*
 * Posts countdown messages from a background thread to the keypad's countdown handler: a tick
 * (30001) about every second, then one reset (30002).
 */
package com.zentezo.vending.ui;

import android.os.Message;

import com.zentezo.vending.billing.CountdownHandler;

class CountdownRunnable implements Runnable {

	final SecureKeypadDialog keypad;

	CountdownRunnable(SecureKeypadDialog keypad) {
		this.keypad = keypad;
	}

	@Override
	public void run() {
		// The loop never decrements the shared count itself. It ends when the handler's ticks, or
		// another writer, bring the count to zero.
		while (CountdownHandler.remainingSeconds > 0) {
			Message msg = new Message();
			msg.what = 30001;
			keypad.countdown.sendMessage(msg);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Message msg = new Message();
		msg.what = 30002;
		keypad.countdown.sendMessage(msg);
	}

}
