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
        if (keypad.answerEdit.isShown() && keypad.answerEdit.isFocused()) {
            keypad.deleteLastChar(keypad.answerEdit);
        } else if (keypad.passwordEdit.isShown() && keypad.passwordEdit.isFocused()) {
            keypad.deleteLastChar(keypad.passwordEdit);
        } else if (keypad.smsCodeEdit.isShown() && keypad.smsCodeEdit.isFocused()) {
            keypad.deleteLastChar(keypad.smsCodeEdit);
        } else {

			// ensure previous EditText component gets focus
			if( keypad.showCaptcha ) {
				keypad.answerEdit.requestFocus();
				keypad.deleteLastChar(keypad.answerEdit);
			}else if( keypad.safeMode ) {
				// pass focus to the next EditText if one exists
				if( keypad.smsRequired ) {
					keypad.passwordEdit.requestFocus();
					keypad.deleteLastChar(keypad.passwordEdit);
				}else if( keypad.refreshEnabled ) {
					keypad.smsCodeEdit.requestFocus(); 
					keypad.deleteLastChar(keypad.smsCodeEdit);
				}
			}
 
		}

	}
}
