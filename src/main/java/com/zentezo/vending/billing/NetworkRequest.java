/*
 * Holds the identifiers and signing state of one billing request. The IMSI and IMEI are kept only
 * as MD5 hashes made by IdentifyApp.md5. The sign view, signed flag, sign-valid flag and pad mode
 * are plain values that callers set and read back unchanged.
 */
package com.zentezo.vending.billing;

import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.util.PurchaseLogger;
import com.renlelio.wlan.SignView;

public class NetworkRequest {

	private String appId;
	private String productId;
	private String channelId;

	/**
	 * Set only through setImsi and setImei, which replace a non-null input with its hash; a null
	 * input is stored as null.
	 */
	private String imsiHash;
	private String imeiHash;

	public void setSignView(SignView signView) {
		this.signView = signView;
	}

	private SignView signView = null;

	/**
	 * Defaults to true, while signed and padMode default to false, until a caller sets them.
	 */
	private Boolean signValid = true;

	private boolean signed = false;

	public void setSignValid(Boolean signValid) {
		this.signValid = signValid;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	private boolean padMode = false;

	public void setPadMode(boolean padMode) {
		this.padMode = padMode;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isPadMode() {
		return padMode;
	}

	public Boolean getSignValid() {
		return signValid;
	}

	public NetworkRequest() {
		super();
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public SignView getSignView() {
		return signView;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getAppId() {
		return appId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getProductId() {
		return productId;
	}

	public void setImsi(String imsi) {
		imsiHash = imsi;
		if (imsiHash != null) {
			// Hashes the string's bytes in the platform default charset.
			imsiHash = IdentifyApp.md5(imsiHash.getBytes());
			PurchaseLogger.log(0, "Request", "imsi--\u3009" + imsi);
		}

	}

	public String getChannelId() {
		return channelId;
	}

	public void setImei(String imei) {
		imeiHash = imei;
		if (imeiHash != null) {
			imeiHash = IdentifyApp.md5(imeiHash.getBytes());
			PurchaseLogger.log(0, "Request", "imei--\u3009" + imei);
		}

	}

	public String getImsiHash() {
		return imsiHash;
	}

	public String getImeiHash() {
		return imeiHash;
	}

}
