/*
 * Runs one authorization round trip for a purchase request and turns the outcome into a
 * StatusCode. process calls sendRequest, which signs the request through the phone or pad SDK,
 * posts the XML built by ErrorRequest.toString to the trust URL and parses the reply into the
 * shared response field. process then reads that field's return code, extracts the encrypted
 * license and hands it to AuthUtil.decryptAndValidate. Every failure path records its reason in
 * the status field and returns false or null, so callers read getStatus after process returns.
 */
package com.zentezo.vending.auth2;

import android.content.Context;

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

public class AuthNetwork implements NetworkTask {
	private Context context;
	/**
	 * Parsed reply, written only by sendRequest after a successful parse; process reads it right
	 * after sendRequest returns, and it stays null if no reply was ever parsed.
	 */
	private AuthResponse response;
	/**
	 * Starts as AUTH_SUCCEED and is overwritten by the first failure on any path; a run that
	 * reaches decryptAndValidate ends with the value it returns.
	 */
	private StatusCode status = StatusCode.AUTH_SUCCEED;

	public AuthNetwork(Context context) {
		this.context = context;
	}

	@Override
	public Boolean process(NetworkRequest request, String certificate) {

		// sendRequest both returns the raw body and fills the response field; a null or empty
		// result means status already holds the failure reason.
		String resp = sendRequest(request);
		if (resp == null || resp.length() == 0) {
			return false;
		}
		// Return code 0 means the server authorized the request; every other value is mapped to
		// its own StatusCode below and ends with false.
		int code = Integer.parseInt(response.getReturnCode());
		PurchaseLogger.log(0, "AuthNetwork", "auth response : code = " + code);
		if (code != 0) {
			if (code == 2) {
				status = StatusCode.AUTH_NOT_FOUND;
				return false;
			} else if (code == 1) {
				status = StatusCode.AUTH_FROZEN;
				return false;
			} else if (code == 4) {
				status = StatusCode.AUTH_NOT_DOWNLOAD;
				return false;
			} else if (code == 3) {
				status = StatusCode.AUTH_FORBIDDEN;
				return false;
			} else if (code == 5) {
				status = StatusCode.AUTH_PAYCODE_ERROR;
				return false;
			} else if (code == 6) {
				status = StatusCode.AUTH_NO_PICODE;
				return false;
			} else if (code == 0x25) {
				status = StatusCode.AUTH_INVALID_ORDERCOUNT;
				return false;
			} else if (code == 11) {
				status = StatusCode.AUTH_NO_AUTHORIZATION;
				return false;
			} else if (code == 12) {
				status = StatusCode.AUTH_CSSP_BUSY;
				return false;
			} else if (code == 13) {
				status = StatusCode.AUTH_OTHER_ERROR;
				return false;
			} else if (code == 14) {
				// For this code the stored security certificate is destroyed through the same
				// phone or pad SDK that sendRequest chose by getSignValid; a failure to destroy is
				// only printed, and the status is still set.
				try {
					if(request.getSignValid()){
						MMClientSDK_ForPhone.DestorySecCert(null);
					}else {
						MMClientSDK_ForPad.DestorySecCert(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				status = StatusCode.AUTH_INVALID_USER;
				return false;
			} else if (code == 15) {
				status = StatusCode.AUTH_INVALID_APP;
				return false;
			} else if (code == 16) {
				status = StatusCode.AUTH_LICENSE_ERROR;
				return false;
			} else if (code == 17) {
				status = StatusCode.AUTH_INVALID_SIGN;
				return false;
			} else if (code == 18) {
				status = StatusCode.AUTH_NO_ABILITY;
				return false;
			} else if (code == 19) {
				status = StatusCode.AUTH_NO_APP;
				return false;
			} else if (code == 100) {
				status = StatusCode.AUTH_TIME_LIMIT;
				return false;
			} else if (code == 101) {
				status = StatusCode.AUTH_NO_BUSINESS;
				return false;
			} else if (code == 99) {
				status = StatusCode.AUTH_FORBID_ORDER;
				return false;
			} else if (code == 0x27) {
				status = StatusCode.AUTH_STATICMARK_DECRY_FAILED;
				return false;
			} else if (code == 0x28) {
				status = StatusCode.AUTH_STATICMARK_VERIFY_FAILED;
				return false;
			} else if (code == 0x29) {
				status = StatusCode.AUTH_NO_DYQUESTION;
				return false;
			} else {
				// Codes not listed above fall back to AUTH_UNDEFINED_ERROR and are logged with
				// their numeric value.
				status = StatusCode.AUTH_UNDEFINED_ERROR;
				PurchaseLogger.log(2, "AuthNetwork", "unknown error.code=" + code);
				return false;
			}
		}

		// The license is cut from the raw body between the MM_User_Authorization tags, not taken
		// from the parsed response.
		String auth = AuthUtil.extractAuthXml(resp);
		if (auth == null || auth.length() == 0) {
			status = StatusCode.AUTH_PARSE_FAIL;
			PurchaseLogger.log(2, "AuthNetwork", "auth file is null,code=" + status);
			return false;
		}

		// The order id from the parsed reply is passed on so a validated license can be stored
		// with it.
		status = AuthUtil.decryptAndValidate(auth, request, certificate, context, response.getOrderId());
		if (status.equals(StatusCode.AUTH_SUCCEED)) {
			return true;
		}
		return false;
	}

	@Override
	public StatusCode getStatus() {
		return status;
	}

	@Override
	public String sendRequest(NetworkRequest network) {
		String resp = null;
		boolean isSuccess = false;
		HttpPost post = null;
		// 1.创建HttpClient对象
		HttpClient client = NetworkUtil.createHttpClient(context);
		if (client == null) {
			status = StatusCode.AUTH_NETWORK_FAIL;
			return null;
		}

		String url = NetworkUtil.getTrustUrl(context);
		PurchaseLogger.log(0, "AuthNetwork", "Auth url-->: " + url);
		// 2.创建POST请求对象
		post = new HttpPost(url);
		// 3.创建HttpResponse对象来获取服务器返回的数据
		HttpResponse httpResponse = null;

		// Up to three attempts; a non-200 status or an exception from execute moves on to the next
		// attempt, while a signing or request-building failure returns at once.
		int retryTimes = 3;

		for (int i = 0; i < retryTimes; i++) {

			// Each attempt signs and rebuilds the body again, so every retry sends a fresh
			// sidSignature and a new Timestamp; a non-zero SignView result destroys the stored
			// certificate and aborts with AUTH_INVALID_SIDSIGN.
			if (network.getSignValid()) {
				try {
					SignView view = MMClientSDK_ForPhone.SIDSign(network.getChannelId(), null);
					network.setSignView(view);
					if(view.getResult() != 0){
						MMClientSDK_ForPhone.DestorySecCert(null);
						status = StatusCode.AUTH_INVALID_SIDSIGN;
						PurchaseLogger.log(2, "AuthNetwork",
								"mobile failed to make sidSignature."+"code="+status);
						return null;
					}
				} catch (Exception e2) {
					status = StatusCode.AUTH_INVALID_SIDSIGN;
					return null;
				}
			}else {
				// In the pad branch the SignView is stored on the request only when its result is
				// 0.
				SignView view = MMClientSDK_ForPad.sidSign_PAD(network.getChannelId(), null, null, null);
				if(view.getResult() != 0){
					try {
						MMClientSDK_ForPad.DestorySecCert(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					status = StatusCode.AUTH_INVALID_SIDSIGN;
					PurchaseLogger.log(2, "AuthNetwork",
							"pad failed to make sidSignature."+"code="+status);
					return null;
				}else {
					network.setSignView(view);
				}
			}

			String req;
			try {
				// The request must be an ErrorRequest; its toString needs the SignView set above
				// and returns null, with the request's own status set, when building fails.
				req = ((ErrorRequest) network).toString();
				if (req == null) {
					status = ((ErrorRequest) network).getStatus();
					PurchaseLogger.log(2, "AuthNetwork",
							"failed to make auth request,auth request is null." + "code=" + status);
					return null;
				}
			} catch (Exception e) {
				status = ((ErrorRequest) network).getStatus();
				PurchaseLogger.logException(2, "AuthNetwork",
						"failed to make auth request." + "code=" + status, e);
				return null;
			}
			StringEntity reqEntity = null;
			try {
				reqEntity = new StringEntity(req);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				status = StatusCode.AUTH_SDK_ERROR;
				return null;
			}
			PurchaseLogger.log(0, "AuthNetwork", req);
			// The same HttpPost is reused across attempts, with its entity replaced each time.
			post.setEntity(reqEntity);
			try {
				// 5.调用第1步创建好的HttpClient对象的execute(HttpPost)方法发送请求，返回一个HttpResponse对象
				long start = System.currentTimeMillis();
				httpResponse = client.execute(post);
				PurchaseLogger.log(0, "AuthNetwork", "Auth Req/Resp Time: "
						+ (System.currentTimeMillis() - start));
				// 6.判断是否请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 7.获取HttpResponse对象中的响应内容
					resp = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					PurchaseLogger.log(0, "AuthNetwork", "response:" + resp);
					isSuccess = true;
					// Only a 200 reply ends the loop early; its body is decoded as UTF-8.
					break;
				}
			} catch (Exception e) {
				PurchaseLogger.logException(2, "AuthNetwork", "network failed", e);
			}
		}

		// Reached when all three attempts failed to get a 200 reply.
		if (!isSuccess) {
			status = StatusCode.AUTH_NETWORK_FAIL;
			PurchaseLogger.log(2, "AuthNetwork", "http response status code is " + status);
			return null;
		}

		if (resp == null) {
			status = StatusCode.AUTH_NETWORK_FAIL;
			PurchaseLogger.log(2, "AuthNetwork", "cannot read authorization response,code=" + status);
			return null;
		}

		try {
			// The parsed reply is kept in the response field for process and getResponse; a parse
			// error becomes AUTH_PARSE_FAIL.
			response = AuthParser.parseResponse(resp.getBytes(), "utf-8");
		} catch (Exception e) {
			status = StatusCode.AUTH_PARSE_FAIL;
			PurchaseLogger.logException(2, "AuthNetwork", "authHandler parse auth failed. " + "code="
					+ status, e);
			return null;
		}

		return resp;
	}

	@Override
	public NetworkResponse getResponse() {
		return response;
	}

}
