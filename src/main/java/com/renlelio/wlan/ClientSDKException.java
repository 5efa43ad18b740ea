/*
 * Checked exception declared by every native method of ClientSDK, with an optional message.
 */
package com.renlelio.wlan;

public final class ClientSDKException extends Exception {
	private static final long serialVersionUID = 6277968152045563133L;

	public ClientSDKException() {
		super();
	}

	public ClientSDKException(String paramString) {
		super(paramString);
	}
}
