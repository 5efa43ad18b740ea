/*
 * Records the id of the field a touch went down on as the keypad's mode. For the payword or answer
 * field it then calls hideKeyboard on that view.
 */
package com.zentezo.vending.ui;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener {
	
	final SecureKeypadDialog keypad;

	FocusTouchListener(SecureKeypadDialog keypad) {
		this.keypad = keypad;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			keypad.mode = view.getId();
			if (keypad.mode == SecureKeypadDialog.PAYWORD_ID || keypad.mode == SecureKeypadDialog.ANSWER_ID) {
				// transfer focus back to virtual keyboard
				keypad.hideKeyboard(view);
			}
		}
		// Returning false leaves the touch unconsumed, so the view still handles it as usual.
		return false;
	}
}
