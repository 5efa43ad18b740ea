package com.zentezo.vending.copyright;

public class CopyrightSignature {
	String digest;
	String signature;
	public String getSignature() {
		return signature;
	}
}
