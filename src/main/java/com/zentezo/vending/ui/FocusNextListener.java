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
        if (keypad.answerEdit.isShown() && keypad.answerEdit.isFocused()) {
            keypad.clearText(keypad.answerEdit);
        } else if (keypad.passwordEdit.isShown() && keypad.passwordEdit.isFocused()) {
            keypad.clearText(keypad.passwordEdit);
        } else if (keypad.smsCodeEdit.isShown() &&keypad.smsCodeEdit.isFocused()) {
            // the sms code is only cleared while smsRequired is not set
            if (!keypad.smsRequired) {
                keypad.clearText(keypad.smsCodeEdit);
            }
        }else {
            // ensure next EditText component gets focus
			if( keypad.showCaptcha ) {
				keypad.answerEdit.requestFocus();
				keypad.clearText(keypad.answerEdit);
				
			}else if( keypad.showCaptcha ) {
				keypad.answerEdit.requestFocus();
				keypad.clearText(keypad.answerEdit);
			}else if( keypad.safeMode ) {
				// pass focus to the next EditText if one exists
				if( keypad.smsRequired ) {
					keypad.passwordEdit.requestFocus();
					keypad.clearText(keypad.passwordEdit);
				}else if( keypad.refreshEnabled ) {
					keypad.smsCodeEdit.requestFocus(); 
					keypad.clearText(keypad.smsCodeEdit);
				}
			}
 
		}
	}
}
