/*
 * Runs one billing attempt through a BillingChain that holds a single NetworkBillingHandler and
 * routes the result. Success goes to the listener with the order id. A check-code error or a
 * password failure is sent back through the Message as a ViewConfig for the UI. Any other status
 * goes straight to the listener.
 */
package com.zentezo.vending.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.zentezo.vending.billing.BillingChain;
import com.zentezo.vending.fingerprint.AppIdentifier;
import com.zentezo.vending.util.PurchaseLogger;

import java.util.HashMap;

import mm.vending.OnPurchaseListener;
import mm.vending.OnPurchaseListener.StatusCode;

public class BillingTask implements Runnable{
	
	private com.zentezo.vending.ui.SubscribeRequest request;
	
	private Message message;
	
	private ViewConfig payInfo;
	
	private OnPurchaseListener listener;
	
	private Context context;
	
	private String appId;
	
	/**
	 * message.obj must be a ViewConfig; its listener and the content certificate that
	 * checks the licence are captured here.
	 */
	public BillingTask(SubscribeRequest request,Message message,Context context) {
		this.message = message;
		this.payInfo = (ViewConfig) message.obj;
		this.listener = payInfo.getListener();
		this.request = request;
		this.context = context;
		this.appId = payInfo.getRequest().getContentSignature().getCertificate();
	}
	
	@Override
	public void run() {
		
		BillingChain chain = new BillingChain();
		chain.addHandler(new NetworkBillingHandler(context,message,request.getSignValid()));
		
		Boolean result = chain.process(request,appId);
		// The response is read before the result is tested, because both the success branch and
		// the check-code branch need it.
		SdkResponse sdkResponse = (SdkResponse) chain.getResponse();
		
		//SDK业务成功返回
		if (result){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("OrderId", sdkResponse.getOrderId());
			listener.onBillingFinish(StatusCode.BILL_SUCCEED, map);
		} else {
			// For a check-code error a new ViewConfig is built. Its icon is a Bitmap decoded from
			// the Base64 license data, its title is the license sign, and its other fields take
			// values copied from the request; the original request and the failed flag carry over,
			// and active is set.
			if (chain.getStatus().equals(StatusCode.BILL_CHECKCODE_ERROR)){
				ViewConfig info = new ViewConfig();
				sdkResponse = (SdkResponse) chain.getResponse();
				byte[] licenseData = sdkResponse.getLicenseData().getBytes();
				try {
					licenseData = AppIdentifier.decodeBase64(new String(licenseData));
				} catch (Exception e) {
					PurchaseLogger.log(1, "BillingThread", "base 64 decrypt license file failure." + "code =" + StatusCode.AUTH_PARSE_FAIL);
					listener.onBillingFinish(StatusCode.AUTH_PARSE_FAIL,null);
				}
				
				Bitmap bitmap = BitmapFactory.decodeByteArray(licenseData, 0, licenseData.length);
				info.setIcon(bitmap);
				info.setTitle(sdkResponse.getLicenseSign());
				info.setMessage(request.getSessionId());
				info.setListener(listener);
				info.setPositiveText(request.getAppId());
				
				info.setNegativeText(request.getVerifyCode());
				info.setDismissed(request.getSubscribed());
				info.setStyle(request.getSubsNumb());
				info.setCancelable(request.isSigned());
				info.setRequest(payInfo.getRequest());
				info.setConfirmEnabled(request.isPadMode());
				
				info.setCancelEnabled(payInfo.getFailed());
				
				info.active = true;
				message.obj = info;
				message.sendToTarget();
				
			} else if (chain.getStatus().equals(StatusCode.BILL_PW_FAIL)){
				// A password failure sends the caller's own ViewConfig back with its result flag
				// set, instead of building a new one.
				payInfo.setResultFlag(true);
				message.obj = payInfo;
				message.sendToTarget();
			} else {
				listener.onBillingFinish(chain.getStatus(), null);
			}
		}
		
	}

}
