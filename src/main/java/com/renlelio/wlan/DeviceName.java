package com.renlelio.wlan;

/**
 * Result of a device name lookup; result is a code in text form, "0" when the name was found.
 */
public class DeviceName {
	/**
	 * A text code, not a number: "0" found, "5" none.
	 */
	private String result;
	private String deviceName;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
