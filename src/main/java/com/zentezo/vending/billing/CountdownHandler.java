package com.zentezo.vending.billing;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.zentezo.vending.auth.AuthCallback;
import com.zentezo.vending.auth.PhoneAuthView;
import com.zentezo.vending.ui.SecureKeypadDialog;

/**
 * Drives the countdown on a request button for either an AuthCallback's view or a
 * SecureKeypadDialog. With any other owner only the button text changes.
 */
public class CountdownHandler extends Handler {

	private final String idle = "\u83b7\u53d6\u6388\u6743\u7801";
	private final String countdown = "\u5269\u4f59\u65f6\u95f4";

	private Object object;
	private Button button;

	/**
	 * Static, so every instance and CountdownRunnable share one count. Each constructor overwrites
	 * it, and pad billing zeroes it to end a running countdown.
	 */
	public static int remainingSeconds = 0;

	public CountdownHandler(int requestTimeout, Object object) {
		remainingSeconds = requestTimeout;
		this.object = object;
	}

	/**
	 * On each tick of the countdown, disable the request button of the owner
	 * and show the remaining time on the button.
	 */
	protected void tick(int remainingSeconds, Button button) {
		if (object instanceof AuthCallback) {
			AuthCallback authCallback = (AuthCallback) object;
			PhoneAuthView view = authCallback.getView();
			view.disableRequestButton();
		} else if (object instanceof SecureKeypadDialog) {
			SecureKeypadDialog dialog = (SecureKeypadDialog) object;
			dialog.disableSmsButton();
		}
		// With 5 seconds left, the button shows the countdown prefix followed by "5s".
		button.setText(countdown + String.valueOf(remainingSeconds) + "s");
	}

	/**
	 * Set a reference to the button that is updated during the countdown.
	 */
	public void setButton(Button button) {
		this.button = button;
	}

	/**
	 * Enable the request button once the current countdown expires.
	 */
	protected void reset(Button button) {
		if (object instanceof AuthCallback) {
			AuthCallback authCallback = (AuthCallback) object;
			PhoneAuthView view = authCallback.getView();
			view.enableRequestButton();
			view.hideError();
		} else if (object instanceof SecureKeypadDialog) {
			SecureKeypadDialog dialog = (SecureKeypadDialog) object;
			dialog.enableSmsButton();
		}
		button.setText(idle);
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		int what = message.what;
		// Once the count is below zero, every message only resets the button.
		if (remainingSeconds < 0) {
			reset(button);
			return;
		}

		switch (what) {
		case 30001:
			tick(remainingSeconds, button);
			remainingSeconds--;
			break;
		case 30002:
			reset(button);
			break;
		}
	}
}
