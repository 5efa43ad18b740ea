/*
 * Billing response carrying the license sign and Base64 license data, which BillingTask decodes
 * into a dialog's icon and title, plus a random number that only has a setter.
 */
package com.zentezo.vending.ui;

import com.zentezo.vending.billing.NetworkResponse;

public class SdkResponse extends NetworkResponse{
	
	private String licenseSign;
	private String randNum;
	//展示数据
	private String licenseData;
	
	public String getLicenseSign() {
		return licenseSign;
	}
	
	public void setRandNum(String randNum) {
		this.randNum = randNum;
	}
	
	public String getLicenseData() {
		return licenseData;
	}

	public void setLicenseSign(String licenseSign) {
		this.licenseSign = licenseSign;
	}
	
	public void setLicenseData(String licenseData) {
		this.licenseData = licenseData;
	}

}
