package com.zentezo.vending.ui;

import android.view.View;

class FocusNextListener implements android.view.View.OnClickListener {

    final SecureKeypadDialog keypad;

    FocusNextListener(SecureKeypadDialog keypad) {
        this.keypad = keypad;
    }

    /**
     * Clears the focused visible input. If none of the three is focused, focus moves by the
     * dialog's flags and the new target is cleared. In compact mode with neither smsRequired nor
     * allowRefresh set, nothing moves.
     */
    public void onClick(View view) {

		/* Set focus to correct element by clearing entered text */
        if (keypad.answerInput.isShown() && keypad.answerInput.isFocused()) {
            keypad.clearText(keypad.answerInput);
        } else if (keypad.passwordInput.isShown() && keypad.passwordInput.isFocused()) {
            keypad.clearText(keypad.passwordInput);
        } else if (keypad.smsCodeInput.isShown() &&keypad.smsCodeInput.isFocused()) {
            // the sms code is only cleared while smsRequired is not set
            if (!keypad.smsRequired) {
                keypad.clearText(keypad.smsCodeInput);
            }
        }else {
            // ensure next EditText component gets focus
			if( keypad.showCaptcha ) {
				keypad.answerInput.requestFocus();
				keypad.clearText(keypad.answerInput);
				
			}else if( keypad.showCaptcha ) {
				keypad.answerInput.requestFocus();
				keypad.clearText(keypad.answerInput);
			}else if( keypad.compact ) {
				// pass focus to the next EditText if one exists
				if( keypad.smsRequired ) {
					keypad.passwordInput.requestFocus();
					keypad.clearText(keypad.passwordInput);
				}else if( keypad.allowRefresh ) {
					keypad.smsCodeInput.requestFocus(); 
					keypad.clearText(keypad.smsCodeInput);
				}
			}
 
		}
	}
}
