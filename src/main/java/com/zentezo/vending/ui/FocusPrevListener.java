package com.zentezo.vending.ui;

import android.view.View;

class FocusPrevListener implements android.view.View.OnClickListener {
    final SecureKeypadDialog keypad;

    FocusPrevListener(SecureKeypadDialog keypad) {
        this.keypad = keypad;
    }

    /**
     * Deletes the last character of the focused visible input. Otherwise it picks a target by the
     * dialog's flags and deletes that target's last character. A non-compact dialog without
     * captcha changes nothing.
     */
    public void onClick(View view) {

		/* Set focus to correct element by deleting current character */
        if (keypad.answerInput.isShown() && keypad.answerInput.isFocused()) {
            keypad.deleteLastChar(keypad.answerInput);
        } else if (keypad.passwordInput.isShown() && keypad.passwordInput.isFocused()) {
            keypad.deleteLastChar(keypad.passwordInput);
        } else if (keypad.smsCodeInput.isShown() && keypad.smsCodeInput.isFocused()) {
            keypad.deleteLastChar(keypad.smsCodeInput);
        } else {

			// ensure previous EditText component gets focus
			if( keypad.showCaptcha ) {
				keypad.answerInput.requestFocus();
				keypad.deleteLastChar(keypad.answerInput);
			}else if( keypad.compact ) {
				// pass focus to the next EditText if one exists
				if( keypad.smsRequired ) {
					keypad.passwordInput.requestFocus();
					keypad.deleteLastChar(keypad.passwordInput);
				}else if( keypad.allowRefresh ) {
					keypad.smsCodeInput.requestFocus(); 
					keypad.deleteLastChar(keypad.smsCodeInput);
				}
			}
 
		}

	}
}
