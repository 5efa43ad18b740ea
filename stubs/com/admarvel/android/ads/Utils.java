// Stand-in for the AdMarvel SDK's Utils (com.admarvel.android.ads.Utils): the reason that goes with
// an error code. The codes are this stand-in's own: 204 the ad server could not be reached or
// answered nothing readable, 205 no ad found, 306 an ad network's parameters are missing.
package com.admarvel.android.ads;

public class Utils {
	public enum ErrorReason { NETWORK_CONNECTIVITY_FAILURE, NO_AD_FOUND, MISSING_SDK_PARAMETERS, UNKNOWN_ERROR }

	public static ErrorReason getErrorReason(int errorCode) {
		switch (errorCode) {
		case 204: return ErrorReason.NETWORK_CONNECTIVITY_FAILURE;
		case 205: return ErrorReason.NO_AD_FOUND;
		case 306: return ErrorReason.MISSING_SDK_PARAMETERS;
		default: return ErrorReason.UNKNOWN_ERROR;
		}
	}
}
