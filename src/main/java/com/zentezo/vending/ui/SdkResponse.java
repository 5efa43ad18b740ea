package com.zentezo.vending.ui;

import com.zentezo.vending.billing.NetworkResponse;

/**
 * Billing response; licenseData holds Base64 image data that BillingTask decodes into the dialog
 * icon.
 */
public class SdkResponse extends NetworkResponse{
	
	private String licenseSign;
	private String orderId2;
	//展示数据
	private String licenseData;
	
	public String getLicenseSign() {
		return licenseSign;
	}
	
	public void setOrderId2(String orderId2) {
		this.orderId2 = orderId2;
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
