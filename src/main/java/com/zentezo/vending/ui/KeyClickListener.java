package com.zentezo.vending.ui;

import android.view.View;
import android.widget.Button;

class KeyClickListener implements android.view.View.OnClickListener {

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
		final int value = keypad.keyCodeOf(String.valueOf(buttonToken));

		// launch a new thread to perform the actual key interaction with
		// the EditText component
		new Thread(new KeyInjectRunnable(this, value)).start();
	}
}
