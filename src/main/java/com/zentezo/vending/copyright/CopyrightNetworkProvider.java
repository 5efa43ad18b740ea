package com.zentezo.vending.copyright;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import mm.vending.OnPurchaseListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;

/***
 * 版权网络读取数据提供类
 *
 */
public class CopyrightNetworkProvider implements NetworkTask{
	/**
	 * Only failure paths set it, so after a success it still holds whatever an earlier call left,
	 * or null.
	 */
	private OnPurchaseListener.StatusCode statusCode;
    private Context context;
	public CopyrightNetworkProvider(Context context) {
		this.context = context;
	}

	@Override
	public Boolean process(NetworkRequest request, String response) {
		return false;
	}

	@Override
	public OnPurchaseListener.StatusCode getStatus() {
		return this.statusCode;
	}
	@Override
	public NetworkResponse getResponse() {
		return null;
	}

	@Override
	public String sendRequest(NetworkRequest request) {
		String result = null;
		HttpClient httpClient = NetworkUtil.createHttpClient(context);
		//检测网络是否通
		if (httpClient != null) {
			HttpPost httpPost = new HttpPost(NetworkUtil.getTaacUrl(context));
			CopyrightRequest ccorrightRequest = (CopyrightRequest) request;
			//把请求参数序列化成Copyright请求字符串
			//把请求参数请求字符串作为httpPost参数
			String str;
			try {
				str = ccorrightRequest.toString();
			} catch (Exception e) {
				PurchaseLogger.logException(2, "CopyrightNetwork", "failed to make copyright request", e);
				statusCode = OnPurchaseListener.StatusCode.AUTH_SDK_ERROR;
				return result;
			}
			StringEntity entity;
			try {
				entity = new StringEntity(str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				statusCode = OnPurchaseListener.StatusCode.AUTH_SDK_ERROR;
				return result;
			}
			PurchaseLogger.log(0, "CopyrightNetwork", ccorrightRequest.toString());
			//传送httpPost
			httpPost.setEntity(entity);
			for (int i = 0; i < 3; i++) {
				try {
					long time = System.currentTimeMillis();
					HttpResponse response = httpClient.execute(httpPost);
					time = System.currentTimeMillis() - time;
					PurchaseLogger.log(0, "CopyrightNetwork", "Copyright Req/Resp Time: " + time);
					//请求成功
					if (response.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(response.getEntity(), "utf-8");
						PurchaseLogger.log(0, "CopyrightNetwork", result);
						return result;
					}
				} catch (Exception e) {
					PurchaseLogger.logException(2, "CopyrightNetwork", "network failed", e);
				}
			}
			statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_NETWORK_FAIL;
			PurchaseLogger.log(2, "CopyrightNetwork", "http response status code =" + statusCode);
			return null;
		}
		statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_NETWORK_FAIL;
		//否则直接返回null
		return result;
	}

}
