package com.zentezo.vending.auth2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.database.DatabaseManager;
import com.zentezo.vending.database.LicenseDatabaseHelper;

import mm.vending.OnPurchaseListener.StatusCode;

/**
 * Stored pay records (the auth table), the first node of the billing chain: a license saved for
 * the request's channel id, app id and IMSI hash answers the request once it validates again.
 */
public class PayRecordStore extends DatabaseManager implements NetworkTask {
	/**
	 * Starts as AUTH_NOT_FOUND, so getStatus reports that before any process call.
	 */
	private StatusCode status = StatusCode.AUTH_NOT_FOUND;
	private AuthResponse response;
	private String orderId;

	public PayRecordStore(Context context) {
		super(context);
	}

	@Override
	public Boolean process(NetworkRequest request, String certificate) {
		// Cleared first, so a failed lookup or validation leaves getResponse null instead of an
		// earlier call's reply.
		response = null;
		// sendRequest also sets orderId, which the validation and the reply below use.
		String license = sendRequest(request);
		if (license == null) {
			status = StatusCode.AUTH_NOT_FOUND;
			return false;
		}
		// Validation clears the record when the license no longer holds.
		status = AuthUtil.decryptAndValidate(license, request, certificate, context, orderId);
		if (!status.equals(StatusCode.AUTH_SUCCEED)) {
			return false;
		}
		response = new AuthResponse();
		response.setReturnCode("0");
		response.setOrderId(orderId);
		return true;
	}

	/**
	 * Returns the stored license text for the request, or null when there is none.
	 */
	@Override
	public String sendRequest(NetworkRequest request) {
		String license = null;
		open();
		// The appid column holds the channel id and the paycode column holds the app id, the same
		// mapping saveRecord writes.
		Cursor cursor = database.query(LicenseDatabaseHelper.AUTHTABLE_NAME, new String[] { "content", "orderId" },
				"appid=? and paycode=? and imsi=?", keys(request.getChannelId(), request.getAppId(), request.getImsiHash()),
				null, null, null);
		// Only the first matching row is read. saveRecord replaces rows rather than adding them,
		// so one row per key is expected.
		if (cursor.moveToFirst()) {
			license = cursor.getString(0);
			orderId = cursor.getString(1);
		}
		cursor.close();
		close();
		return license;
	}

	@Override
	public StatusCode getStatus() {
		return status;
	}

	@Override
	public NetworkResponse getResponse() {
		return response;
	}

	/**
	 * Replaces the record for channelId, appId and imsi. The license's own dates are checked again
	 * on every use, so the row keeps none of them.
	 */
	public void saveRecord(String channelId, String appId, String license, String programId, String payCode,
			String orderId, String imsi) {
		ContentValues values = new ContentValues();
		values.put("appid", channelId);
		values.put("paycode", appId);
		values.put("imsi", imsi);
		values.put("notAfter", 0);
		values.put("orderId", orderId);
		values.put("content", license);
		// Deleting first keeps one row per channel id, app id and imsi.
		clearRecord(channelId, appId, imsi);
		open();
		database.insert(LicenseDatabaseHelper.AUTHTABLE_NAME, null, values);
		close();
	}

	public void clearRecord(String channelId, String appId, String imsi) {
		open();
		database.delete(LicenseDatabaseHelper.AUTHTABLE_NAME, "appid=? and paycode=? and imsi=?",
				keys(channelId, appId, imsi));
		close();
	}

	/**
	 * Empties the table.
	 */
	public void clear() {
		open();
		database.delete(LicenseDatabaseHelper.AUTHTABLE_NAME, null, null);
		close();
	}

	/** A missing key matches no row. */
	private static String[] keys(String channelId, String appId, String imsi) {
		// String.valueOf turns null into the text "null" because Android rejects a null selection
		// argument.
		return new String[] { String.valueOf(channelId), String.valueOf(appId), String.valueOf(imsi) };
	}
}
