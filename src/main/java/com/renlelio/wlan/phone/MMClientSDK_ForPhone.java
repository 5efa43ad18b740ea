package com.renlelio.wlan.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renlelio.wlan.ClientSDK;
import com.renlelio.wlan.ClientSDKException;
import com.renlelio.wlan.DeviceInfo;
import com.renlelio.wlan.SignView;

import org.apache.http.HttpHost;

/**
 * Phone side of the device security module: static calls over the native methods of ClientSDK.
 * initialMMSDK hands the device identity and the folder that keeps the certificate to the native
 * side, so it must run before the other calls.
 */
public class MMClientSDK_ForPhone {
	/**
	 * A separate static ClientSDK from the pad class.
	 */
	private static final ClientSDK sdk = new ClientSDK();
	private static String imsi;
	private static String deviceId;

	/**
	 * Returns the native result: 0 when set up, 1 without an IMEI, 3 without a file folder, 4
	 * without an IMSI.
	 */
	public static int initialMMSDK(Context context, IPDress_ForPhone dress) throws ClientSDKException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceInfo info = new DeviceInfo();
		try {
			info.setStrImei(tm.getDeviceId());
			info.setStrImsi(tm.getSubscriberId());
		} catch (SecurityException e) {
			// Without the phone state permission both stay null, which the native side reports.
		}
		info.setFilePath(context.getFilesDir().getAbsolutePath());
		imsi = info.getStrImsi();
		deviceId = info.getStrImei();
		return sdk.transmitInfoNative(info);
	}

	public static String getIMSI() {
		return imsi;
	}

	public static String getDeviceID() {
		return deviceId;
	}

	/**
	 * 0 when a saved certificate is present; any other value means none.
	 */
	public static int checkSecCert() {
		try {
			return sdk.checkSecCertNative();
		} catch (ClientSDKException e) {
			// -1 stands for a native exception and is kept apart from the native codes.
			return -1;
		}
	}

	/**
	 * Signs appId as this user. Without a certificate one is applied for first. Results: 0 signed,
	 * 1 native error, 2 no SID, 3 no PKI key, 4 no public key, 5 no IMSI, 8 certificate not saved.
	 */
	public static SignView SIDSign(String appId, HttpHost proxy) {
		SignView view = new SignView();
		try {
			// A certificate is applied for only when the check is nonzero; signing then follows in
			// the same call.
			if (sdk.checkSecCertNative() != 0) {
				int result = applySecCert();
				// applySecCert's code is passed through unchanged.
				if (result != 0) {
					view.setResult(result);
					return view;
				}
			}
			// The result stays 0 on success.
			view.setUserSignature(sdk.SIDSignNative(appId, "SHA1", null));
		} catch (ClientSDKException e) {
			// A native exception, whether in applying or signing, reports 1.
			view.setResult(1);
			view.setErrMsg(e.getMessage());
		}
		return view;
	}

	private static int applySecCert() throws ClientSDKException {
		// imsi comes from the last initialMMSDK. It is null when that never ran or lacked the
		// permission, so no native work starts.
		if (imsi == null) {
			return 5;
		}
		String sid = sdk.genSIDNative();
		if (sid == null) {
			return 2;
		}
		if (sdk.genPKIKeyNative() != 0) {
			return 3;
		}
		String pubKey = sdk.getPubKey();
		if (pubKey == null) {
			return 4;
		}
		// Any nonzero save result collapses to 8.
		return sdk.saveSecCertNative(sid, pubKey) == 0 ? 0 : 8;
	}

	public static int DestorySecCert(String sn) throws ClientSDKException {
		return sdk.DestorySecCert(sn);
	}
}
