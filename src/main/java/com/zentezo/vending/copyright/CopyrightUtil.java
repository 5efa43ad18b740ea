package com.zentezo.vending.copyright;

import com.zentezo.vending.fingerprint.SignatureVerifier;
import com.zentezo.vending.fingerprint.VerifyException;
import com.zentezo.vending.util.PurchaseLogger;

public class CopyrightUtil {
	public static boolean verifySignatures(String localCopyright, CopyrightDeclaration copyright, String tAAC) {
		int indexStart = localCopyright.indexOf("<APPID>");
		int indexEnd = localCopyright.indexOf("</APPID>")+8;
		PurchaseLogger.log(0, "CopyrightUtil", "localCopyright-->"+localCopyright);
		// For example, <APPID> at 30 and </APPID> at 41 give indexEnd 49 and a signed app id from
		// substring(37, 41); a missing closing tag gives indexEnd 7 and fails here.
		if(indexStart < 0 || indexEnd < 21 || indexEnd - 8 < indexStart + 7)
			return false;
		String signedAppId = localCopyright.substring(indexStart + 7, indexEnd - 8).trim();
		if (copyright.getAppId() == null || !signedAppId.equals(copyright.getAppId().trim())) {
			PurchaseLogger.log(2, "CopyrightUtil", "APPID does not match signed content");
			return false;
		}
		String cidcContentStr = localCopyright.substring(indexStart, indexEnd);
		PurchaseLogger.log(0, "CopyrightUtil", "CIDC content is: " + cidcContentStr);
		// Starts at 1 so that any exception leaves it nonzero; only a return of 0 from
		// verifySignature counts as success.
		int result = 1;
		try {
			result = SignatureVerifier.verifySignature(259, copyright.getContentSignature().getCertificate().trim().getBytes(), cidcContentStr.trim().getBytes(), copyright.getContentSignature().getSignature().trim().getBytes());
		} catch (VerifyException e) {
			PurchaseLogger.log(0, "CopyrightUtil", e.getMessage());
		} catch (Exception e) {
			PurchaseLogger.log(1, "CopyrightUtil", "base 64 decrypt license file failure");
		}
		PurchaseLogger.log(0, "CopyrightUtil", "CIDC verifyWithCert result is: " + result);
		if (result != 0) {
			return false;
		}
		
		indexStart = localCopyright.indexOf("<APPID>");
		indexEnd = localCopyright.indexOf("</contentSignature>") + 19;
		String taacContentStr = localCopyright.substring(indexStart, indexEnd);
		PurchaseLogger.log(0, "CopyrightUtil", "TAAC content is: " + taacContentStr);
		result = 1;
		try {
			result = SignatureVerifier.verifySignature(259, tAAC.getBytes(), taacContentStr.trim().getBytes(), copyright.getCopyrightSignature().getSignature().trim().getBytes());
		} catch (VerifyException e) {
			PurchaseLogger.log(2, "CopyrightUtil", e.getMessage());
		} catch (Exception e) {
			PurchaseLogger.log(1, "CopyrightUtil", "base 64 decrypt license file failure");
		}
		PurchaseLogger.log(0, "CopyrightUtil", "TAAC verifyWithCert result is: " + result);
		return result == 0;
	}
}
