package com.zentezo.vending.ui;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {

    final SecureKeypadDialog keypad;

    FocusChangeListener(SecureKeypadDialog keypad) {
        this.keypad = keypad;
    }

    /**
     * Any focused view's id is recorded in mode. Only ids 0 and 1 also hide the soft keyboard.
     */
    public void onFocusChange(View view, boolean hasFocus) {

        if (hasFocus) {
            // capture id number associated with the view
            keypad.mode = view.getId();
            if (keypad.mode == SecureKeypadDialog.PAYWORD_ID || keypad.mode == SecureKeypadDialog.ANSWER_ID) {
                // transfer focus back to virtual keyboard
                keypad.hideKeyboard(view);
            }
        }

    }

}
