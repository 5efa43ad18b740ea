package com.renlelio.wlan;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Pad side of the device security module: static calls over the native methods of ClientSDK. A
 * pad gets its certificate through a phone number and an SMS authorization code.
 */
public class MMClientSDK_ForPad {
	/**
	 * One ClientSDK serves all static calls, so its state is process-wide.
	 */
	private static final ClientSDK sdk = new ClientSDK();
	private static String imsi;
	private static String deviceId;
	private static String deviceName;

	/**
	 * Returns the native result: 0 when set up, 1 without a device id, 3 without a file folder.
	 */
	public static int initialMMSDK(Context context, IPDress_ForPad dress) throws ClientSDKException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceInfo info = new DeviceInfo();
		try {
			info.setStrImei(tm.getDeviceId());
			info.setStrImsi(tm.getSubscriberId());
		} catch (SecurityException e) {
			// Without the phone state permission both stay null, which the native side reports.
		}
		// The files folder is where the native side keeps the certificate.
		info.setFilePath(context.getFilesDir().getAbsolutePath());
		// Read back from info, so both are null when the permission was missing.
		imsi = info.getStrImsi();
		deviceId = info.getStrImei();
		return sdk.transmitInfoNative(info);
	}

	public static String getDeviceID_PAD() {
		return deviceId;
	}

	public static String getIMSI_PAD() {
		return imsi;
	}

	public static int checkSecCert_PAD() {
		try {
			return sdk.checkSecCertNative();
		} catch (ClientSDKException e) {
			// -1 stands for a native exception and is kept apart from the native codes.
			return -1;
		}
	}

	public static int DestorySecCert(String sn) throws ClientSDKException {
		return sdk.DestorySecCert(sn);
	}

	/**
	 * Result "0" with the name given at the last code request, "5" when there is none.
	 */
	public static DeviceName getDeviceNameNew_PAD() {
		DeviceName name = new DeviceName();
		// The name stays null, giving "5", until sidSign_PAD is called without an authorization
		// code.
		name.setResult(deviceName == null ? "5" : "0");
		name.setDeviceName(deviceName);
		return name;
	}

	/**
	 * Signs appId with the saved certificate: result 0, or 4 when there is none.
	 */
	public static SignView sidSign_PAD(String appId, String name, String phone, String authCode) {
		SignView view = new SignView();
		try {
			// The certificate is checked first. The result stays 0 on success because SignView
			// starts at 0.
			if (sdk.checkSecCertNative() != 0) {
				view.setResult(4);
				view.setErrMsg("no certificate");
			} else {
				view.setUserSignature(sdk.SIDSignNative(appId, "SHA1", null));
			}
		} catch (ClientSDKException e) {
			view.setResult(4);
			view.setErrMsg(e.getMessage());
		}
		return view;
	}

	/**
	 * Without an authorization code, asks for one for the phone number (result 0, 6 without a
	 * number); with one, saves the certificate for that number (0, 2 no SID, 3 no key, 5 not
	 * saved).
	 */
	public static SignView sidSign_PAD(Context context, String name, String phone, String authCode) {
		SignView view = new SignView();
		// A null or empty phone gives 6, and nothing else happens.
		if (phone == null || phone.length() == 0) {
			view.setResult(6);
		} else if (authCode == null) {
			// Only the name is kept, for getDeviceNameNew_PAD; the result stays 0.
			deviceName = name;
		} else {
			try {
				// SID, then key, then save; the first failure sets the result and the rest are
				// skipped.
				String sid = sdk.genSIDNative();
				if (sid == null) {
					view.setResult(2);
				} else if (sdk.genPKIKeyNative() != 0 || sdk.getPubKey() == null) {
					view.setResult(3);
				} else if (sdk.saveSecCertNative(sid, sdk.getPubKey()) != 0) {
					view.setResult(5);
				}
			} catch (ClientSDKException e) {
				// An exception reports 5, the same as a failed save.
				view.setResult(5);
				view.setErrMsg(e.getMessage());
			}
		}
		return view;
	}
}
