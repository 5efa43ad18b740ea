package com.zentezo.vending.ui;

import android.view.View;
import android.widget.Button;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class KeyClickListener implements android.view.View.OnClickListener {

	/** One thread injects every key, so keys arrive in the order they were tapped. */
	private static final Executor injector = Executors.newSingleThreadExecutor();

	final SecureKeypadDialog keypad;

	KeyClickListener(SecureKeypadDialog keypad) {
		this.keypad = keypad;
	}

	/**
	 * Focus moves only when neither input has it. With the captcha shown in non-compact mode, it
	 * goes to the SMS button unless smsRequired is set.
	 */
	public void onClick(View view) {

		/* Set focus to correct EditText element */
		if (keypad.passwordEdit.hasFocus()) {
		} else if (keypad.answerEdit.hasFocus()) {
		} else {
			// ensure the appropriate text view box has focus
			if (!keypad.showCaptcha) {
				keypad.passwordEdit.requestFocus();
			} else {
				if (keypad.safeMode) {
					keypad.answerEdit.requestFocus();
				} else {
					if (!keypad.smsRequired) {
						keypad.smsButton.requestFocus();
					}
				}
			}
		}

		// obtain the key code for the label of the pressed button
		String buttonToken = String.valueOf(((Button) view).getText());
		// The button label maps to a key code. Injection runs on its own thread because
		// Instrumentation's synchronous key sending cannot be called from the main thread.
		final int value = keypad.keyCodeOf(buttonToken);

		// hand the key to the injecting thread to perform the actual key interaction with
		// the EditText component
		injector.execute(new KeyInjectRunnable(this, value));
	}
}
