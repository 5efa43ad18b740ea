/*
 * Carries out one unsubscribe exchange and records its outcome as a StatusCode. sendRequest signs
 * the user identity through the phone or pad SDK, chosen by getSignValid. It then serializes the
 * UnsubscribeRequest to XML and posts it to the trust URL up to three times. process parses the
 * reply, maps its ReturnCode to status and, on success, clears the stored pay record. Both methods
 * cast the request to UnsubscribeRequest, and getStatus is read after process returns.
 */
package com.zentezo.vending.unsubscribe;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import mm.vending.OnPurchaseListener.StatusCode;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import com.zentezo.vending.auth2.PayRecordStore;
import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.ui.SdkResponse;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;
import com.renlelio.wlan.MMClientSDK_ForPad;
import com.renlelio.wlan.SignView;
import com.renlelio.wlan.phone.MMClientSDK_ForPhone;

/**
 * 退订网络请求类
 */
public class UnsubscribeNetwork implements NetworkTask {
	private Context context;
	// 服务端响应实体
	private SdkResponse response;
	private final String tag = "UnsubscribeNetwork";// log
	private StatusCode status;

	public UnsubscribeNetwork(Context context) {
		super();
		this.context = context;
		// Starts as success; failure paths overwrite it, so read getStatus only after
		// process.
		status = StatusCode.UNSUB_SUCCEED;
	}

	@Override
	public Boolean process(NetworkRequest request, String serviceUrl) {
		Boolean result = false;
		String statusCode;

		// 1.httpPost发送XML请求
		String responseText = sendRequest(request);
		// A null body means sendRequest has already set status to the failure cause, so only the
		// return value is decided here.
		if (responseText == null) {
			PurchaseLogger.log(PurchaseLogger.ERROR_LOG, tag, "cannot read disOrder response.");
			result = false;
		} else {
			// 2.处理服务器响应
			AuthResponse authResponse = null;
			try {
				authResponse = ResponseParser.parse(responseText.getBytes(), "utf-8");
			} catch (Exception e) {
				PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, tag, "parse failed", e);
				status = StatusCode.UNSUB_PARSE_FAIL;
				return false;
			}

			// A reply without a ReturnCode element gives null here, which falls through to
			// AUTH_UNDEFINED_ERROR.
			statusCode = authResponse.getReturnCode();
			PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, tag, "unsubscribe code: " + responseText);

			// 3.判断statusCode的不同情况，进行不同的处理
			if ("0".equals(statusCode)) {
				status = StatusCode.UNSUB_SUCCEED;
				// On code 0, the pay record stored under this app id, pay code and IMSI hash is
				// cleared.
				new PayRecordStore(context).clearRecord(request.getAppId(),((UnsubscribeRequest) request).getPayCode(),request.getImsiHash());
				result = true;
			} else if ("5".equals(statusCode)) {
				status = StatusCode.UNSUB_PAYCODE_ERROR;
				result = false;
			} else if ("2".equals(statusCode)) {
				status = StatusCode.UNSUB_NOT_FOUND;
				result = false;
			} else if ("11".equals(statusCode)) {
				status = StatusCode.UNSUB_NO_AUTHORIZATION;
				result = false;
			} else if ("12".equals(statusCode)) {
				status = StatusCode.UNSUB_CSSP_BUSY;
				result = false;
			} else if ("13".equals(statusCode)) {
				status = StatusCode.UNSUB_INTERNAL_ERROR;
				result = false;
			} else if ("14".equals(statusCode)) {
				// Code 14 destroys the security certificate of the SDK that signed the request:
				// the phone SDK when getSignValid is true, the pad SDK otherwise. An exception
				// there is only printed, and the status is still set.
				try {
					if(request.getSignValid()){
						MMClientSDK_ForPhone.DestorySecCert(null);
					}else{
						MMClientSDK_ForPad.DestorySecCert(null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				status = StatusCode.UNSUB_INVALID_USER;
				result = false;
			} else if ("17".equals(statusCode)) {
				status = StatusCode.UNSUB_LICENSE_ERROR;
				result = false;
			} else if ("18".equals(statusCode)) {
				status = StatusCode.UNSUB_NO_ABILITY;
				result = false;
			} else if ("19".equals(statusCode)) {//不存在该APP
				status = StatusCode.UNSUB_NO_APP;
				result = false;
			} else {
				// Unknown or missing codes keep result false and report AUTH_UNDEFINED_ERROR.
				status = StatusCode.AUTH_UNDEFINED_ERROR;
			}
		}
		return result;
	}

	@Override
	public StatusCode getStatus() {
		return status;
	}

	@Override
	public String sendRequest(NetworkRequest request) {
		String responseText = null;

		// 1.创建HttpClient
		HttpClient httpClient = NetworkUtil.createHttpClient(context);
		if (httpClient != null) {
			// 2.创建HttpPost
			HttpPost httpPost = new HttpPost(NetworkUtil.getTrustUrl(context));
			PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, tag, "url" + NetworkUtil.getTrustUrl(context));

			boolean success = false;
			// Each attempt re-signs the user identity and re-serializes the request, so each POST
			// carries a fresh sid signature and Timestamp. Only a non-200 reply leads to another
			// attempt, because an exception returns at once.
			for (int i = 0; i < 3; i++) {
				
				//用户标识签名
				SignView signView = null;
				if(request.getSignValid()){
					try {
						signView = MMClientSDK_ForPhone.SIDSign(request.getAppId(), null);
						request.setSignView(signView);
						// A non-zero result destroys the certificate and sets status, but the
						// attempt still sends the request with that signView. A later reply with
						// code 0 then overwrites status in process.
						if(signView.getResult() != 0){
							MMClientSDK_ForPhone.DestorySecCert(null);
							status = StatusCode.UNSUB_INVALID_SIDSIGN;
						}
					} catch (Exception e1) {
						// Any exception from the phone SDK, including a null signView, ends the
						// whole send with null.
						status = StatusCode.UNSUB_INVALID_SIDSIGN;
						return null;
					}
					
				}else{
					// This pad SDK call is outside any try, so an exception here propagates out of
					// sendRequest and process.
					signView = MMClientSDK_ForPad.sidSign_PAD(request.getAppId(), null, null, null);
					if(signView.getResult() != 0){
						try {
							MMClientSDK_ForPad.DestorySecCert(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						status = StatusCode.UNSUB_INVALID_SIDSIGN;
					}
					request.setSignView(signView);
				}
				
				// 3.组装公共请求参数
				String xml;
				try {
					// The cast needs an UnsubscribeRequest; its toString returns null on
					// serializer failure and records its own status.
					xml = request.toString();
					if (xml == null) {
						status = ((UnsubscribeRequest)request).getStatus();
						return null;
					}
				} catch (Exception e) {
					status = ((UnsubscribeRequest)request).getStatus();
					PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, tag, "failed to make unsub request。"
							+ "code=" + status, e);
					return null;
				}

				StringEntity httpPostEntity = null;
				try {
					httpPostEntity = new StringEntity(xml);
				} catch (UnsupportedEncodingException e) {
					status = StatusCode.UNSUB_SDK_ERROR;
					PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, tag, "failed to make unsub request entity。"
							+ "code=" + status, e);
					return null;
				}
				// This second toString call builds another XML document with its own timestamp and
				// signature; only the xml built above is sent.
				PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, tag, request.toString());

				httpPost.setEntity(httpPostEntity);

				// 4.执行请求，获取返回stream
				try {
					long time = System.currentTimeMillis();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, tag, "Unsub Req/Resp Time: "
							+ (System.currentTimeMillis() - time));
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 解析返回信息
						responseText = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						success = true;
						break;
					}
				} catch (Exception e) {
					status = StatusCode.UNSUB_NETWORK_FAIL;
					PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, tag, "unsub network failed."
							+ "code=" + status, e);
					return null;
				}
			}
			// Reached after three non-200 replies.
			if (!success) {
				status = StatusCode.UNSUB_NETWORK_FAIL;
				responseText = null;
				PurchaseLogger.log(PurchaseLogger.ERROR_LOG, tag, "http response status code is " + status);
			}
		} else {
			status = StatusCode.UNSUB_NETWORK_FAIL;
			responseText =  null;
			PurchaseLogger.log(PurchaseLogger.ERROR_LOG, tag, "unsubscribe network failed.code="+status);
		}
		return responseText;
	}

	@Override
	public NetworkResponse getResponse() {
		return response;
	}
}
