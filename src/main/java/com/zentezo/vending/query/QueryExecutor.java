/*
 * Runs the query step of a billing chain: sendRequest signs the request through the phone or pad
 * SDK, serializes it to XML, POSTs it to the trust URL in up to three attempts, and parses the
 * reply into a QueryResponse held in a field. process then reads that parsed reply and maps its
 * return code to a status. On success it extracts and validates the authorization XML. The status
 * field is shared state that each failing step overwrites, so getStatus is only meaningful after a
 * call has run.
 */
package com.zentezo.vending.query;

import android.content.Context;

import com.zentezo.vending.auth2.AuthUtil;
import com.zentezo.vending.auth2.ErrorRequest;
import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;
import com.renlelio.wlan.MMClientSDK_ForPad;
import com.renlelio.wlan.SignView;
import com.renlelio.wlan.phone.MMClientSDK_ForPhone;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import mm.vending.OnPurchaseListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class QueryExecutor implements NetworkTask {
	/**
	 * Starts as QUERY_SUCCEED and is overwritten by whichever step fails last; on the success path
	 * process replaces it with the validation result.
	 */
	private OnPurchaseListener.StatusCode status = OnPurchaseListener.StatusCode.QUERY_SUCCEED;
	/**
	 * Parsed reply set by sendRequest and read by process and getResponse; it is null until a
	 * reply has been parsed, and it keeps its old value when a later call fails.
	 */
	private QueryResponse response;
	private Context context;

	public QueryExecutor(Context context) {
		this.context = context;
	}

	@Override
	public OnPurchaseListener.StatusCode getStatus() {
		return status;
	}

	@Override
	public String sendRequest(NetworkRequest request) {
		// A null client means nothing is sent, and the caller sees QUERY_NETWORK_FAIL.
		HttpClient client = NetworkUtil.createHttpClient(context);
		if (client == null) {
			status = OnPurchaseListener.StatusCode.QUERY_NETWORK_FAIL;
			return null;
		}
		HttpPost httpPost = new HttpPost(NetworkUtil.getTrustUrl(context));
		QueryRequest queryRequest = null;
		String queryRequestXML = null;
		Boolean requestSuccess = false;
		String xmlString = null;

		// Every attempt re-signs and re-serializes, so each POST carries a fresh signature and
		// timestamp. A non-200 reply or a thrown exception moves on to the next attempt, while a
		// signing or serialization failure returns at once.
		for (int i = 0; i < 3; ++i) {
			// true selects the phone SDK, false the pad SDK; a result of 0 stores the SignView on
			// the request for toString to read, and any other result destroys that SDK's
			// certificate and ends the query.
			if (request.getSignValid()) {
				//call MMClientSDK_ForPhone.SIDSign to produce signView
				try {
					SignView signView = MMClientSDK_ForPhone.SIDSign(request.getChannelId(), null);
					if (signView.getResult() == 0)
						request.setSignView(signView);
					else {
						MMClientSDK_ForPhone.DestorySecCert(null);
						status = OnPurchaseListener.StatusCode.QUERY_INVALID_SIDSIGN;
						PurchaseLogger.log(2, "QueryNetwork",
								"mobile failed to make sidSignature.code=" + status);
						return null;
					}
				} catch (Exception e) {
					status = OnPurchaseListener.StatusCode.QUERY_INVALID_SIDSIGN;
					PurchaseLogger.log(2, "QueryNetwork",
                            "mobile failed to make sidSignature.code=" + status);
					return null;
				}
			} else {
				//call MMClientSDK_ForPad.sidSign_PAD() to produce signView
				SignView signView = MMClientSDK_ForPad.sidSign_PAD(request.getChannelId(), null, null, null);
				if (signView.getResult() == 0)
					request.setSignView(signView);
				else {
					try {
						MMClientSDK_ForPad.DestorySecCert(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					status = OnPurchaseListener.StatusCode.QUERY_INVALID_SIDSIGN;
					PurchaseLogger.log(2, "QueryNetwork",
							"pad failed to make sidSignature.code=" + status);
					return null;
				}
			}

			//make query request
			try {
				// The request is expected to be a QueryRequest, whose toString builds the XML
				// body.
				queryRequest = (QueryRequest) request;
				queryRequestXML = queryRequest.toString();
				if (queryRequestXML == null) {
					status = ((ErrorRequest) request).getStatus();
					PurchaseLogger.log(2, "QueryNetwork",
                            "failed to make query request.code=" + status);
					return null;
				}
				PurchaseLogger.log(0, "QueryNetwork",
                        "Query request : code = " + queryRequestXML);
			} catch (Exception e) {
				status = ((QueryRequest) request).getStatus();
				PurchaseLogger.logException(2, "QueryNetwork",
                        "failed to make query request.exception.code=" + status, e);
				return null;
			}

			//new query request
			StringEntity entity;
			try {
				entity = new StringEntity(queryRequestXML);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				status = OnPurchaseListener.StatusCode.AUTH_SDK_ERROR;
				return null;
			}
			PurchaseLogger.log(0, "QueryNetwork", queryRequestXML);
			httpPost.setEntity(entity);
			try {
				Long begintime = System.currentTimeMillis();
				HttpResponse response = client.execute(httpPost);
				Long endtime = System.currentTimeMillis() - begintime;
				PurchaseLogger.log(0, "QueryNetwork", "Query Req/Resp Time: " + endtime);

				// Only HTTP 200 counts: the body is read as UTF-8 and the loop stops; other codes
				// fall through to the next attempt without changing status.
				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					xmlString = EntityUtils.toString(response.getEntity(), "utf-8");
					requestSuccess = true;
					PurchaseLogger.log(0, "QueryNetwork", "response:" + xmlString);
					break;
				}
			} catch (Exception e) {
				status = OnPurchaseListener.StatusCode.QUERY_NETWORK_FAIL;
				PurchaseLogger.logException(2, "QueryNetwork",
                        "query network failed.code" + status, e);
			}
		}
		// After three attempts with no 200 reply, status is set to QUERY_NETWORK_FAIL whatever the
		// individual attempts did.
		if (!requestSuccess) {
			status = OnPurchaseListener.StatusCode.QUERY_NETWORK_FAIL;
			PurchaseLogger.log(2, "QueryNetwork",
                    "http response status code is " + status);
			return null;
		}

		if (xmlString == null) {
			status = OnPurchaseListener.StatusCode.QUERY_NETWORK_FAIL;
			PurchaseLogger.log(2, "QueryNetwork",
                    "cannot read authorization response.code =" + status);
			return null;
		}

		try {
			// Parsing stores the QueryResponse in the field process reads, while the raw XML is
			// returned so process can extract the authorization part; a parse error yields
			// QUERY_PARSE_FAIL.
			response = ResponseDecoder.parseResponse(xmlString.getBytes(), "utf-8");
			PurchaseLogger.log(0, "QueryNetwork",
                    "Query response: code = " + queryRequestXML);
			return xmlString;
		} catch (Exception ex) {
			PurchaseLogger.logException(2, "QueryNetwork", "parse failed", ex);
			status = OnPurchaseListener.StatusCode.QUERY_PARSE_FAIL;
			return null;
		}
	}

	@Override
	public Boolean process(NetworkRequest request, String contentSignature) {
		// The local response is the raw reply text, while this.response is the QueryResponse that
		// sendRequest parsed from it.
		String response = sendRequest(request);
		if (response == null || response.length() == 0)
			return false;

		// Codes 0 and 100 continue to license validation; every other code maps to a status and
		// returns false. For example, "12" gives QUERY_CSSP_BUSY and "42" falls through to
		// AUTH_UNDEFINED_ERROR.
		int returnCode = Integer.parseInt(this.response.getReturnCode());
		if (returnCode != 0 && returnCode != 100) {
			if (returnCode == 1)
				status = OnPurchaseListener.StatusCode.QUERY_FROZEN;
			else if (returnCode == 2)
				status = OnPurchaseListener.StatusCode.QUERY_NOT_FOUND;
			else if (returnCode == 5)
				status = OnPurchaseListener.StatusCode.QUERY_PAYCODE_ERROR;
			else if (returnCode == 11)
				status = OnPurchaseListener.StatusCode.QUERY_NO_AUTHORIZATION;
			else if (returnCode == 12)
				status = OnPurchaseListener.StatusCode.QUERY_CSSP_BUSY;
			else if (returnCode == 13)
				status = OnPurchaseListener.StatusCode.QUERY_OTHER_ERROR;
			else if (returnCode == 14) {
				// Code 14 also destroys the certificate of the SDK that signed the request, chosen
				// by getSignValid as in sendRequest; a failure here is only printed.
				try {
					if (request.getSignValid())
						MMClientSDK_ForPhone.DestorySecCert(null);
					else
						MMClientSDK_ForPad.DestorySecCert(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				status = OnPurchaseListener.StatusCode.QUERY_INVALID_USER;
			} else if (returnCode == 15)
				status = OnPurchaseListener.StatusCode.QUERY_INVALID_APP;
			else if (returnCode == 16)
				status = OnPurchaseListener.StatusCode.QUERY_LICENSE_ERROR;
			else if (returnCode == 17)
				status = OnPurchaseListener.StatusCode.QUERY_INVALID_SIGN;
			else if (returnCode == 18)
				status = OnPurchaseListener.StatusCode.QUERY_NO_ABILITY;
			else if (returnCode == 19)
				status = OnPurchaseListener.StatusCode.QUERY_NO_APP;
			else {
				status = OnPurchaseListener.StatusCode.AUTH_UNDEFINED_ERROR;
				PurchaseLogger.log(2, "QueryNetwork", "unknown error code: " + status);
			}
			return false;
		}

		String authXML = AuthUtil.extractAuthXml(response);
		if (authXML == null || authXML.length() == 0) {
			status = OnPurchaseListener.StatusCode.QUERY_PARSE_FAIL;
			PurchaseLogger.log(2, "QueryNetwork", "no license file.code=" + status);
			return false;
		}

		String orderId = this.response.getOrderId();
		// The final status comes from decrypting and validating the authorization XML against the
		// content signature and order id, and only AUTH_SUCCEED makes process return true.
		status = AuthUtil.decryptAndValidate(authXML, request, contentSignature, context, orderId);
		return status.equals(OnPurchaseListener.StatusCode.AUTH_SUCCEED);
	}

	@Override
	public NetworkResponse getResponse() {
		return response;
	}
}
