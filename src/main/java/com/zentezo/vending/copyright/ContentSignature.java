package com.zentezo.vending.copyright;

public class ContentSignature {
	protected String appUid;
	protected String programId;
	protected String certificate;
	protected String signature;
	/**
	 * Written only through setDigest; the class has no getter for it.
	 */
	private String digest;
	public String getProgramId() {
		return programId;
	}
	public void setDigest(String text) {
		this.digest = text;
	}
	public String getCertificate() {
		return certificate;
	}
	public String getSignature() {
		return signature;
	}
	public String getAppUid() {
		return appUid;
	}
}
