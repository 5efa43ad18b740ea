/*
 * Mutable bean holding the strImei, strImsi, strMac and filePath strings, which is passed whole to
 * ClientSDK.transmitInfoNative. Fields start null, and nothing here validates them.
 */
package com.renlelio.wlan;

public class DeviceInfo {
	private String strImei;
	private String strImsi;
	private String strMac;
	private String filePath;
	public String getStrImei() {
		return strImei;
	}
	public void setStrImei(String strImei) {
		this.strImei = strImei;
	}
	public String getStrImsi() {
		return strImsi;
	}
	public void setStrImsi(String strImsi) {
		this.strImsi = strImsi;
	}
	public String getStrMac() {
		return strMac;
	}
	public void setStrMac(String strMac) {
		this.strMac = strMac;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
