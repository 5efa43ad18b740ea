/*
 * Mutable pair of an int code, which defaults to 0, and a message, which defaults to null.
 */
package com.renlelio.wlan;

public class StatusInfo {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
