package com.zentezo.vending.copyright;

public class CopyrightDeclaration {
	private String appId;
	private ContentSignature contentSignature;
	private CopyrightSignature copyrightSignature;
	public String getAppId() {
		return appId;
	}
	public void setAppId(String text) {
		this.appId = text;
	}
	public void setContentSignature(ContentSignature signatureElement) {
		contentSignature = signatureElement;
	}
	public void setCopyrightSignature(CopyrightSignature signature) {
		copyrightSignature = signature;
	}
	public ContentSignature getContentSignature() {
		return this.contentSignature;
	}
	public CopyrightSignature getCopyrightSignature() {
		return this.copyrightSignature;
	}
}
