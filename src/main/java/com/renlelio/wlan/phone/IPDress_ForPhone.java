package com.renlelio.wlan.phone;

/**
 * Phone twin of IPDress_ForPad: the certificate server address and the SMS centre number.
 */
public class IPDress_ForPhone {
	/**
	 * A plain holder with no checks; both fields are null until set.
	 */
	private String strApplySecCertIP;
	private String strSMSNumber;
	public String getStrApplySecCertIP() {
		return strApplySecCertIP;
	}
	public void setStrApplySecCertIP(String strApplySecCertIP) {
		this.strApplySecCertIP = strApplySecCertIP;
	}
	public String getStrSMSNumber() {
		return strSMSNumber;
	}
	public void setStrSMSNumber(String strSMSNumber) {
		this.strSMSNumber = strSMSNumber;
	}
}
