package com.renlelio.wlan;

/**
 * Result of a sign call: result 0 is success, any other value an error described by errMsg.
 */
public class SignView {
	/**
	 * The result defaults to 0, so a view with no setResult call reads as success.
	 */
	private int result;
	private String userSignature;
	private String errMsg;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getUserSignature() {
		return userSignature;
	}
	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
