/*
 * One parsed response: the trimmed result and errormsg texts, each null when that tag was absent.
 */
package com.renlelio.wlan;

public class ResponseItem {
	private String result;
	private String errorMsg;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
