/*
 * Turns the encrypted license inside an authorization reply into a validation result.
 * extractAuthXml pulls the Base64 text out of the raw reply, and decryptAndValidate decodes and
 * decrypts it with a key built from the request, parses it, checks it against the request,
 * verifies its signature through verifySignature and checks its expiry. When a check after
 * decryption fails, the stored pay record for the request is cleared. logTimestamp only writes
 * times to the log.
 */
package com.zentezo.vending.auth2;

import android.content.Context;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.fingerprint.AppIdentifier;
import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.fingerprint.SignatureVerifier;
import com.zentezo.vending.fingerprint.VerifyException;
import com.zentezo.vending.util.PurchaseLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mm.vending.OnPurchaseListener.StatusCode;

public class AuthUtil {
	public static String extractAuthXml(String resp) {
		String startToken = "<MM_User_Authorization>";
		String endToken = "</MM_User_Authorization>";
		// Example: for "x<MM_User_Authorization>QUJD</MM_User_Authorization>" start lands just
		// after the opening tag and end on the closing tag, giving "QUJD".
		int start = resp.indexOf(startToken) + startToken.length();
		int end = resp.indexOf(endToken);
		String auth = resp.substring(start, end);
		PurchaseLogger.log(-1, "AuthUtil", "before ndk decode: " + auth);
		return auth;
	}

	public static StatusCode decryptAndValidate(String auth, NetworkRequest request, String certificate, Context context,
			String orderId) {

		PayRecordStore database = new PayRecordStore(context);
		byte[] decodeBytes;

		String imsi = request.getImsiHash();

		StringBuffer sb = new StringBuffer();
		// The decryption key is the request's channel id and IMSI hash joined by "&".
		sb.append(request.getChannelId()).append("&").append(imsi);
		String key = sb.toString();
		PurchaseLogger.log(-1, "AuthUtil", "KEY--〉***");
		try {
			decodeBytes = AppIdentifier.decodeBase64(auth);
		} catch (Exception e) {
			PurchaseLogger.log(2, "AuthUtil", "base64 decrypt license file failure");
			return StatusCode.AUTH_PARSE_FAIL;
		}

		byte[] decryptBytes = IdentifyApp.decrypt(decodeBytes, new String(key));
		// A null from decrypt is reported as AUTH_PARSE_FAIL without clearing the stored record.
		if (decryptBytes == null) {
			PurchaseLogger.log(2, "AuthUtil",
					"Base64 decrypt license file failure," + "auth file is null," + "code=" + StatusCode.AUTH_PARSE_FAIL);
			return StatusCode.AUTH_PARSE_FAIL;
		}
		
		// The decrypted text is wrapped in the MM_User_Authorization tags again so the parser and
		// verifySignature see one complete element.
		String authXml = new StringBuffer().append("<MM_User_Authorization>").append((new String(decryptBytes)))
				.append("</MM_User_Authorization>").toString();
		PurchaseLogger.log(0, "AuthUtil", "after ndk decode: " + authXml);

		AuthLicense license = null;

		try {
			PurchaseLogger.log(0, "AuthUtil", authXml);
			license = AuthParser.parseLicense(authXml.getBytes(), "utf-8");
		} catch (Exception e) {
			PurchaseLogger.logException(2, "AuthUtil", "parsed auth xml file failed!", e);
			database.clearRecord(request.getChannelId(), request.getAppId(), request.getImsiHash());
			return StatusCode.AUTH_PARSE_FAIL;
		}

		if (license == null) {
			return StatusCode.AUTH_VALIDATE_FAIL;
		}

		// App id, channel id and IMSI hash must all match the license; the request's getters are
		// dereferenced, so they must not return null.
		boolean isValidate = request.getAppId().equals(license.appId)
				&& request.getChannelId().equals(license.channelId) && request.getImsiHash().equals(license.imsi);
				
		if (!isValidate) {
			database.clearRecord(request.getChannelId(), request.getAppId(), request.getImsiHash());
			PurchaseLogger.log(2, "AuthUtil", "Auth validate failed!"
					+ " paycode or appid or imsi error," + "code=" + StatusCode.AUTH_VALIDATE_FAIL);
			return StatusCode.AUTH_VALIDATE_FAIL;
		}

		if (!verifySignature(authXml, certificate)) {
			database.clearRecord(request.getChannelId(), request.getAppId(), request.getImsiHash());
			PurchaseLogger.log(2, "AuthUtil", "Auth validate failed!" + " verify auth failed,"
					+ "code=" + StatusCode.AUTH_VALIDATE_FAIL);

			return StatusCode.AUTH_VALIDATE_FAIL;
		}

		Calendar cal = Calendar.getInstance();
		long endTime = license.endTime;
		long begTime = cal.getTimeInMillis();
		logTimestamp(endTime);
		logTimestamp(begTime);
		// The license end time is compared with the current time in milliseconds; a license ending
		// exactly now still passes.
		boolean isExpired = begTime > endTime;

		if (isExpired) {
			database.clearRecord(request.getChannelId(), request.getAppId(), request.getImsiHash());
			PurchaseLogger.log(2, "AuthUtil", "Auth validate failed!" + " license expired,"
					+ "code=" + StatusCode.AUTH_VALIDATE_FAIL);
			return StatusCode.AUTH_VALIDATE_FAIL;
		}

		// Example: startTime 1000 and endTime 12000 give 11000 > 10000, so the still-encrypted
		// auth text is saved with program id, pay code and order id, but only while debug logging
		// is enabled.
		boolean isPayable = (license.endTime - license.startTime) > 10000;
		logTimestamp(license.endTime);
		logTimestamp(license.startTime);
		if (PurchaseLogger.isDebugEnabled() && isPayable) {
			database.saveRecord(request.getChannelId(), request.getAppId(), auth, license.getProgramId(),
					license.getPayCode(), orderId, request.getImsiHash());
		}
		return StatusCode.AUTH_SUCCEED;
	}

	/**
	 * Verifies the Signature_content block of the license against its SignatureValue with the given certificate.
	 */
	public static boolean verifySignature(String resp, String certificate) {
		boolean isPass = false;

		PurchaseLogger.log(0, "AuthUtil", "verificationAuthSign certificate is: " + certificate);
		String signContentStart = "<Signature_content>";
		String signContentEnd = "</Signature_content>";
		int start = resp.indexOf(signContentStart);
		// The signed content keeps its own Signature_content tags, since start is not advanced and
		// end includes the closing tag.
		int end = resp.indexOf(signContentEnd) + signContentEnd.length();
		if (start < 0)
			return isPass;
		String signContent = resp.substring(start, end);

		PurchaseLogger.log(0, "AuthUtil", "verificationAuthSign signContent is: " + signContent);
		String signValueStart = "<SignatureValue>";
		String signValueEnd = "</SignatureValue>";
		int start1 = resp.indexOf(signValueStart);
		if (start1 < 0)
			return isPass;
		int end1 = resp.indexOf(signValueEnd);
		// The signature value, unlike the content, excludes its tags; a missing opening tag of
		// either element makes the method return false.
		String signValue = resp.substring(start1 + signValueStart.length(), end1);
		PurchaseLogger.log(0, "AuthUtil", "verificationAuthSign signValue is: " + signValue);

		try {
			int result = SignatureVerifier.verifySignature(
										    259,
					                        certificate.getBytes(),
					                        signContent.getBytes(),
										    signValue.getBytes()
										    );
			PurchaseLogger.log(0, "AuthUtil", "verificationAuthSign verifyWithCert result is: "
					+ result);

			// Only a verifier result of 0 passes; any exception leaves the result false.
			if (result == 0) {
				isPass = true;
			}
		} catch (VerifyException e) {
			PurchaseLogger.logException(2, "AuthUtil", "verify failed", e);
		} catch (Exception e) {
			PurchaseLogger.log(2, "AuthUtil", "base64 decrypt license file failure");
		}

		return isPass;
	}

	public static void logTimestamp(long timestamp) {
		GregorianCalendar g = new GregorianCalendar();
		g.setTimeInMillis(timestamp);
		// The default-pattern SimpleDateFormat uses the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat();
		PurchaseLogger.log(0, "AuthUtil", "timer: " + sdf.format(g.getTime()));
	}
}
