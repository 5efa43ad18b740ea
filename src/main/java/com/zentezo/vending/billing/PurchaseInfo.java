/*
 * Bundles the settings of one purchase so they can be passed around as one object: the Android
 * context, app name and key, transaction id, server and callback URLs, product name, debug flag
 * and the OnPurchaseListener to notify. Each accessor reads or writes one field directly with no
 * checks, so any value may still be null when read.
 */
package com.zentezo.vending.billing;

import android.content.Context;

import mm.vending.OnPurchaseListener;

public class PurchaseInfo {

    public String getTransactionId() {
        return transactionId;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    public void setDebugEnabled(final Boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public void setListener(final OnPurchaseListener listener) {
        this.listener = listener;
    }

    public String getProductName() {
        return productName;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(final String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * Kept as given, so the Context passed in stays referenced for as long as this object lives.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public OnPurchaseListener getListener() {
        return listener;
    }

    public Boolean getDebugEnabled() {
        return debugEnabled;
    }

    private String appName;
    private String appKey;
    private String transactionId;
    private String serverUrl;
    /**
     * A boxed Boolean with no default, so getDebugEnabled returns null until setDebugEnabled is
     * called. Unboxing it at that point would throw NullPointerException.
     */
    private Boolean debugEnabled;

    private String callbackUrl;

    private String productName;

    private OnPurchaseListener listener;

}
