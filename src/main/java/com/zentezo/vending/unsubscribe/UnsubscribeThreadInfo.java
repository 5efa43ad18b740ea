package com.zentezo.vending.unsubscribe;

import android.content.Context;

import mm.vending.OnPurchaseListener;
import mm.vending.OnPurchaseListener.StatusCode;

import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.util.ErrorReporter;
import com.zentezo.vending.util.PurchaseLogger;

/**
 * 主线程中需要收集的信息
 */
public class UnsubscribeThreadInfo extends PurchaseInfo{
	private UnsubscribeRequest request;

	public UnsubscribeThreadInfo(Context context, String appId, OnPurchaseListener listener) {
		super();
		this.setContext(context);
		this.setListener(listener);
		// The app id is stored as the app name and sent as the request's app id.
		setAppName(appId);
	}

	/**
	 * Returns null when the channel id (product name) is null, after reporting CHANNEL_ERROR to the listener; the
	 * request field is filled either way.
	 */
	public UnsubscribeRequest buildRequest() {
		UnsubscribeRequest unsubscribe = null;
		request=new UnsubscribeRequest();
		// The sid signature and the timestamp are made for each attempt when the request is sent.
		request.setPayCode(getServerUrl());
		request.setImsi(getCallbackUrl());
		request.setAppId(getAppName());
		request.setAuthCode(getAppKey());
		if (getProductName() == null) {
			ErrorReporter.report(StatusCode.CHANNEL_ERROR, null, this, getListener());
			PurchaseLogger.log(PurchaseLogger.INFO_LOG, "UnsubscribeThreadInfo", "read channelID failed");
		} else {
			unsubscribe = request; 
		}
		return unsubscribe;
	}
}
