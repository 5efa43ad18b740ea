/*
 * Sends an SMS verification-code request as an HTTP POST to the trust URL and turns the outcome
 * into a user-facing message. process calls sendRequest, which builds the body from the request's
 * toString, tries the POST up to three times, and decodes a 200 body into response. process then
 * maps the decoded return code to a message. Failures inside sendRequest set message themselves
 * and do not assign response, so getMessage is read after process.
 */
package com.zentezo.vending.sms;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import mm.vending.OnPurchaseListener.StatusCode;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.query.ResponseDecoder;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;

/**
 * SMS网络请求及响应处理
 */
public class SmsNetwork implements NetworkTask {
	private Context context;
	/**
	 * Assigned only by a successful decode in sendRequest, and process reads its return code; any
	 * earlier failure leaves it as it was, which is null on a fresh instance.
	 */
	private NetworkResponse response;
	//错误信息
	private String message;

	public SmsNetwork(Context context) {
		super();
		this.context = context;
	}
	/**
	 * 发送请求
	 */
	@Override
	public Boolean process(NetworkRequest request, String serviceUrl) {
		sendRequest(request);
		//处理返回码
		if(response != null){
			String returnCode = response.getReturnCode();
			if("0".equals(returnCode)){
				message="短信正在下发,请稍后。。。";
			}else if("1".equals(returnCode)){
				message="请确认设备是否为pad，或者您是否已经启用了密码";
			}else if("11".equals(returnCode)){
				message="本次申请无效，请重新申请";
			}else if("12".equals(returnCode)){
				message="后台服务繁忙，请稍后再试";
			}else if("13".equals(returnCode)){
				message="未知错误，请稍后重新申请";
			}		
		}
		return null;
	}

	@Override
	public StatusCode getStatus() {
		return null;
	}

	public String getMessage() {
		return message;
	}

	/*
	 * 发送请求
	 */
	@Override
	public String sendRequest(NetworkRequest request) {
		String responseValue = null;
		System.out.println("request-->"+ request);
		//1 创建HttpClient
		HttpClient httpClient = NetworkUtil.createHttpClient(context);
		if (httpClient != null) {
			//2 创建HttpPost
			HttpPost post = new HttpPost(NetworkUtil.getTrustUrl(context));

			StringEntity entity = null;
			String entityString = null;
			try {
				//3 组装公共请求参数
				entityString = request.toString();
				PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "SMSNetwork", "Query request : code = " + entityString);
			} catch (Exception e) {
				PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "SMSNetwork", "failed to make query request", e);
				message="短信验证码获取失败,短信请求错误";
				return null;
			}
			try {
				entity = new StringEntity(entityString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				message="短信验证码获取失败，系统出现错误";
				return null;
			}
			PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "SMSNetwork", entityString);

			post.setEntity(entity);

			//4 执行请求，获取返回stream
			boolean success = false;
			// Makes up to three attempts. An exception or a non-200 status moves on to the next
			// attempt, while a 200 reads the body as UTF-8 and ends the loop. An exception sets
			// message, and process may overwrite it after a later success.
			for (int i = 0; i < 3; i++) {
				try {
					long time = System.currentTimeMillis();
					HttpResponse httpResponse = httpClient.execute(post);
					PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "SMSNetwork", "SMSRequest Req/Resp Time: "
							+ (System.currentTimeMillis() - time));
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 解析返回信息
						responseValue = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "SMSNetwork", "response:" + responseValue);
						success = true;
						break;
					}
				} catch (Exception e) {
					message ="短信验证码获取失败,请检查网络连接是否正常";
					PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "SMSNetwork", "sms network failed."+"code="+message, e);
				}
			}
			// Reached only when none of the three attempts produced a 200 reply.
			if (!success) {
				message="短信验证码获取失败,请检查网络连接是否正常";
				PurchaseLogger.log(PurchaseLogger.INFO_LOG, "SMSNetwork", "SMS http response status code is " + message);
				return null;
			}

			// 解析返回
			if (responseValue == null) {
				PurchaseLogger.log(PurchaseLogger.INFO_LOG, "SMSNetwork", "cannot read authorization response");
				message="短信验证码获取失败,请检查网络连接是否正常";
				return null;
			}
			try {
				// The body string is turned back into bytes with the platform default charset and
				// decoded as UTF-8 into the response that process inspects.
				response = ResponseDecoder.parseResponse(responseValue.getBytes(),
						"utf-8");
				PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "SMSNetwork", "SMS response: code = " + entityString);
			} catch (Exception e) {
				PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "SMSNetwork", "parse failed", e);
				message ="短信验证码获取失败,响应解析错误";
				return null;
			}
		}else{
			message ="短信验证码获取失败,请检查网络连接是否正常";
			return null;
		}
		// Returns the raw body only when it was both received and decoded; every failure path
		// above returns null.
		return responseValue;
	}

	@Override
	public NetworkResponse getResponse() {
		return response;
	}

}
