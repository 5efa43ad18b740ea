/*
 * As a Runnable, copies a purchase request's fields into a QueryRequest, passes it through a chain
 * of PayRecordStore then QueryExecutor, and reports the outcome through the listener's
 * onQueryFinish.
 */
package com.zentezo.vending.query;

import android.content.Context;

import com.zentezo.vending.billing.BillingChain;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.auth2.PayRecordStore;
import com.zentezo.vending.copyright.CopyrightDeclaration;

import java.util.HashMap;

import mm.vending.OnPurchaseListener;
import mm.vending.PurchaseRequest;

public class QueryTask implements Runnable {
    private final String logTag = "QueryThread";
    private Boolean enabled = true;
    private OnPurchaseListener listener;
    private String payCode;
    private String appId;
    private String programId;
    private Context context;
    private String imei;
    private String imsi;
    private CopyrightDeclaration config;

    public QueryTask(PurchaseRequest request) {
        listener = request.getListener();
        // Renamed on the way in as in PurchaseTask: payCode takes the app id, appId the app key
        // and programId the payCode, so the query carries the same ids as the order.
        payCode = request.getAppName();
        appId = request.getAppKey();
        programId = request.getServerUrl();
        context = request.getContext();
        imei = request.getTransactionId();
        imsi = request.getCallbackUrl();
        config = request.getChannel();
        // enabled becomes the request's signValid flag, which picks the phone SDK over the pad SDK
        // when signing.
        enabled = request.getDebugEnabled();
    }

    @Override
    public void run() {
        QueryRequest queryRequest = new QueryRequest();
        queryRequest.setChannelId(payCode);
        queryRequest.setProductId(appId);
        queryRequest.setAppId(programId);
        queryRequest.setImsi(imsi);
        queryRequest.setImei(imei);
        queryRequest.setSignValid(enabled);
        // The ProgramId sent in the XML comes from the channel config's content signature, not
        // from the programId field, which is passed to setAppId instead.
        queryRequest.setProgramId(config.getContentSignature().getProgramId());

        BillingChain chain = new BillingChain();
        chain.addHandler(new PayRecordStore(context));
        chain.addHandler(new QueryExecutor(context));
        Boolean queryResultReturn = chain.process(queryRequest, config.getContentSignature().getSignature());
        NetworkResponse response = chain.getResponse();

        // A missing response or a false result reports the chain's status with no data; success
        // reports QUERY_SUCCEED with a map holding only OrderId.
        if (response == null)
            listener.onQueryFinish(chain.getStatus(), null);
        else if (queryResultReturn) {
            HashMap queryResult = new HashMap<>();
            queryResult.put("OrderId", response.getOrderId());
            listener.onQueryFinish(OnPurchaseListener.StatusCode.QUERY_SUCCEED, queryResult);
        } else
            listener.onQueryFinish(chain.getStatus(), null);
    }
}
