/*
 * Mutable bean of three strings, strDeviceOuthIp, strApplySecCertIP and strGetDeviceName, each
 * with a getter and setter. Unset fields stay null, and no value is checked.
 */
package com.renlelio.wlan;

public class IPDress_ForPad {
	private String strDeviceOuthIp;
	private String strApplySecCertIP;
	private String strGetDeviceName;
	public String getStrDeviceOuthIp() {
		return strDeviceOuthIp;
	}
	public void setStrDeviceOuthIp(String strDeviceOuthIp) {
		this.strDeviceOuthIp = strDeviceOuthIp;
	}
	public String getStrApplySecCertIP() {
		return strApplySecCertIP;
	}
	public void setStrApplySecCertIP(String strApplySecCertIP) {
		this.strApplySecCertIP = strApplySecCertIP;
	}
	public String getStrGetDeviceName() {
		return strGetDeviceName;
	}
	public void setStrGetDeviceName(String strGetDeviceName) {
		this.strGetDeviceName = strGetDeviceName;
	}
}
