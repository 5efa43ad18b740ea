/*
 * Performs the network billing step as one task in a handler chain. process calls sendRequest,
 * which signs the subscribe request with the phone or pad SDK and posts it to the trust URL in up
 * to three attempts. sendRequest then parses the XML reply into the response field. process maps
 * the server's return code to a StatusCode, and on code "0" validates the returned signature
 * through AuthUtil. status starts as BILL_SUCCEED and is overwritten by whichever step fails or
 * decides the outcome.
 */
package com.zentezo.vending.ui;

import android.content.Context;
import android.os.Message;

import com.zentezo.vending.auth2.AuthUtil;
import com.zentezo.vending.billing.CountdownHandler;
import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;
import com.renlelio.wlan.MMClientSDK_ForPad;
import com.renlelio.wlan.SignView;
import com.renlelio.wlan.phone.MMClientSDK_ForPhone;

import java.io.UnsupportedEncodingException;

import mm.vending.OnPurchaseListener.StatusCode;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class NetworkBillingHandler implements NetworkTask {

    /**
     * Set only by a successful parse in sendRequest. If a later call fails, this keeps the earlier
     * reply.
     */
    private SdkResponse response;
    /**
     * Overwritten by each failing step or by the return-code mapping, so after process it
     * describes the outcome.
     */
    private StatusCode status = StatusCode.BILL_SUCCEED;
    private Context context;
    private Message message;

    /**
     * Chooses between the phone and pad signing paths in sendRequest.
     */
    private Boolean phoneMode = true;

    public NetworkBillingHandler(final Context context, final Message msg, final Boolean phoneMode) {
        this.context = context;
        this.message = msg;
        this.phoneMode = phoneMode;
    }

    @Override
    public Boolean process(final NetworkRequest request, final String responseData) {
        // The cast assumes the chain is given a SubscribeRequest; any other NetworkRequest throws
        // ClassCastException here.
        final SubscribeRequest billRequest = (SubscribeRequest) request;
        Boolean networkSuccess = false;
        // This local holds the raw reply string and shadows the parsed field, which is read below
        // as this.response. A null result means sendRequest has already set status.
        final String response = sendRequest(billRequest);
        if (response != null && response.length() != 0) {
            PurchaseLogger.log(0, "BillingNetwork", "billing code: " + this.response.getReturnCode());
            // Return code "0" is the only path that can succeed. AuthUtil extracts a signature
            // from the raw reply and validates it against the request, the response data and the
            // order id.
            if ("0".equals(this.response.getReturnCode())) {
                final String signatureFromServer = AuthUtil.extractAuthXml(response);
                if (signatureFromServer != null && signatureFromServer.length() != 0) {
                    // networkSuccess becomes true only when validation returns AUTH_SUCCEED. Any
                    // other status is passed up unchanged.
                    status = AuthUtil.decryptAndValidate(signatureFromServer, billRequest,
                            responseData, context, this.response.getOrderId());
                    if (status.equals(StatusCode.AUTH_SUCCEED)) {
                        networkSuccess = true;
                    } else {
                        networkSuccess = false;
                    }
                } else {
                    // A "0" reply with an absent or empty signature is reported as
                    // AUTH_PARSE_FAIL.
                    PurchaseLogger.log(2, "BillingNetwork", "no license file");
                    status = StatusCode.AUTH_PARSE_FAIL;
                    networkSuccess = false;
                }
            } else {
                // map the server's return code to a status code
                if ("1".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_CHECKCODE_ERROR;
                } else if ("36".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_PW_FAIL;
                } else if ("14".equals(this.response.getReturnCode())) {
                    // Code "14" also asks the phone SDK to destroy its security certificate. A
                    // failure there is only printed, so BILL_INVALID_USER is set either way.
                    try {
                        MMClientSDK_ForPhone.DestorySecCert(null);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    status = StatusCode.BILL_INVALID_USER;
                } else if ("13".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_INTERNAL_FAIL;
                } else if ("11".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_INVALID_SESSION;
                } else if ("12".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_CSSP_BUSY;
                } else if ("15".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_INVALID_APP;
                } else if ("16".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_LICENSE_ERROR;
                } else if ("17".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_INVALID_SIGN;
                } else if ("18".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_NO_ABILITY;
                } else if ("19".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_NO_APP;
                } else if ("101".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_NO_BUSINESS;
                } else if ("42".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_DYMARK_ERROR;
                } else if ("38".equals(this.response.getReturnCode())) {
                    status = StatusCode.BILL_SMSCODE_ERROR;
                } else {
                    // Any code not listed above, including a null return code, ends here as
                    // BILL_UNDEFINED_ERROR.
                    PurchaseLogger.log(2, "BillingNetwork", "unknown error code: " + this.response.getReturnCode());
                    status = StatusCode.BILL_UNDEFINED_ERROR;
                }
                // Every non-zero code returns false, so the chain moves on to its next handler.
                networkSuccess = false;
            }
        } else {
            networkSuccess = false;
        }
        return networkSuccess;
    }

    @Override
    public StatusCode getStatus() {
        return status;
    }

    @Override
    public String sendRequest(final NetworkRequest request) {
        final SubscribeRequest billRequest = (SubscribeRequest) request;
        // A null client skips every attempt and ends with BILL_NETWORK_FAIL.
        final HttpClient httpClient = NetworkUtil.createHttpClient(context);
        String responseString = null;
        if (httpClient != null) {
            final HttpPost httpPost = new HttpPost(NetworkUtil.getTrustUrl(context));
            Boolean successful = false;
            // three attempts in total
            int retry = 2;
            // retry starts at 2 and the loop repeats while it is at least 0, so it runs at most
            // three times (2, 1, 0, then -1 exits). A 200 reply breaks out early.
            do {
                final StringEntity stringEntity;
                // The request is signed again on each attempt. A signing failure or exception
                // returns null at once with BILL_INVALID_SIDSIGN instead of retrying.
                if (phoneMode) {
                    try {
                        final SignView signView = MMClientSDK_ForPhone.SIDSign(
                                billRequest.getChannelId(), null);
                        billRequest.setSignView(signView);
                        if (signView.getResult() != 0) {
                            status = StatusCode.BILL_INVALID_SIDSIGN;
                            PurchaseLogger.log(2, "BillingNetwork",
                                    "mobile create sidsignature failed.code=" + status);
                            return null;
                        }
                    } catch (final Exception e) {
                        status = StatusCode.BILL_INVALID_SIDSIGN;
                        PurchaseLogger.log(2, "BillingNetwork",
                                "mobile create sidsignature exception.code=" + status);
                        return null;
                    }
                } else {
                    // The pad path sets the shared countdown to zero before signing. This ends any
                    // running CountdownRunnable loop, which then posts its reset.
                    CountdownHandler.remainingSeconds = 0;
                    final SignView sidSign = MMClientSDK_ForPad.sidSign_PAD(
                            billRequest.getChannelId(), null, null, null);
                    if (sidSign.getResult() != 0) {
                        status = StatusCode.BILL_INVALID_SIDSIGN;
                        PurchaseLogger.log(2, "BillingNetwork",
                                "pad create sidsignature failed.code=" + status);
                        return null;
                    } else {
                        billRequest.setSignView(sidSign);
                    }
                }
                final String stringEntityAgain;
                try {
                    // The request body is the SubscribeRequest's toString. If that is null or
                    // throws, status is taken from the request itself.
                    stringEntityAgain = billRequest.toString();
                    if (stringEntityAgain == null) {
                        status = billRequest.getStatus();
                        PurchaseLogger.log(2, "BillingNetwork",
                                "create request failed.code=" + status);
                        return null;
                    } else {
                        PurchaseLogger.log(0, "BillingNetwork", stringEntityAgain);
                    }
                } catch (final Exception e1) {
                    status = billRequest.getStatus();
                    PurchaseLogger.logException(2, "BillingNetwork", "failed to make bill request"
                            + status, e1);
                    return null;
                }
                try {
                    // An UnsupportedEncodingException while wrapping the body ends the call with
                    // BILL_SDK_ERROR.
                    stringEntity = new StringEntity(stringEntityAgain);
                } catch (final UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                    status = StatusCode.BILL_SDK_ERROR;
                    return null;
                }
                // The same HttpPost is reused across attempts, and its entity is replaced with the
                // newly signed body each time.
                httpPost.setEntity(stringEntity);

                try {
                    final long requestTime = System.currentTimeMillis();
                    final HttpResponse httpResponse = httpClient.execute(httpPost);
                    final long responseTime = System.currentTimeMillis();
                    PurchaseLogger.log(0, "BillingNetwork", "Bill Req/Resp Time: "
                            + (responseTime - requestTime));
                    final int responseCode = httpResponse.getStatusLine().getStatusCode();
                    // Only HTTP status 200 counts. Any other status, like an exception, just uses
                    // up one attempt.
                    if (responseCode == 200) {
                        // The body is read as UTF-8 and becomes the string returned to process.
                        responseString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        PurchaseLogger.log(0, "BillingNetwork", responseString);
                        successful = true;
                        break;
                    }
                } catch (final Exception e) {
                    PurchaseLogger.logException(2, "BillingNetwork", "network failed.http excepiton",
                            e);
                }
                retry--;

            } while (retry >= 0);

            // Reached when all three attempts failed.
            if (!successful) {
                status = StatusCode.BILL_NETWORK_FAIL;
                PurchaseLogger.log(2, "BillingNetwork", "http response status code is " + status);
                return null;

            }
            // A 200 reply that yielded no body string is also reported as BILL_NETWORK_FAIL.
            if (responseString == null) {
                status = StatusCode.BILL_NETWORK_FAIL;
                PurchaseLogger.log(2, "BillingNetwork", "cannot read order response.code =" + status);
                return null;
            }
            try {
                // The raw string is returned only if it parses. The parsed object is what process
                // and getResponse read, and a parse error ends the call with BILL_PARSE_FAIL.
                response = XmlResponseParser.parse(responseString.getBytes());
            } catch (final Exception e1) {
                status = StatusCode.BILL_PARSE_FAIL;
                PurchaseLogger.logException(2, "BillingNetwork",
                        "billing response parse failed.code=" + status, e1);
                return null;
            }
        } else {
            status = StatusCode.BILL_NETWORK_FAIL;
            PurchaseLogger.log(2, "BillingNetwork", "network failed,HttpClient is null.code=" + status);
            return null;
        }
        return responseString;
    }

    @Override
    public NetworkResponse getResponse() {
        // Returns the reply from the last successful parse, which may come from an earlier call if
        // the latest one failed.
        return response;
    }

}
