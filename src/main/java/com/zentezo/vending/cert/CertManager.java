/*
 * Applies for and checks a device security certificate through MMClientSDK_ForPhone and
 * MMClientSDK_ForPad. applyCert makes the blocking SIDSign call and maps its result code to a
 * StatusCode, and applyCertInBackground runs it on a new thread. checkPhoneCert and checkPadCert
 * answer the caller by sending the stored Message with arg1 set to 2000, or 2004 for a failed pad
 * check, and then entering Looper.loop. They therefore need a thread whose Looper is already
 * prepared, as PurchaseFlags.run provides.
 */
package com.zentezo.vending.cert;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.util.ErrorReporter;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;
import com.renlelio.wlan.MMClientSDK_ForPad;
import com.renlelio.wlan.phone.MMClientSDK_ForPhone;

import mm.vending.OnPurchaseListener;
import mm.vending.OnPurchaseListener.StatusCode;

import org.apache.http.HttpHost;

/**
 * 证书申请处理，SIDSign结果0为申请成功，其余映射为失败状态码StatusCode。
 */
public class CertManager {

	private String appId;

	/**
	 * Static flag shared by every instance; it starts true and CertApplyRunnable sets it true
	 * again when it finishes.
	 */
	public static Boolean ready = true;

	private Context context;

	private OnPurchaseListener listener;

	private Message message;

	/**
	 * Leaves listener and message null, so an instance built here can only use applyCert and
	 * applyCertInBackground, because the check methods dereference message.
	 */
	public CertManager(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public CertManager(Context context, String appId, OnPurchaseListener listener, Message message) {
		this.context = context;
		this.appId = appId;
		this.listener = listener;
		this.message = message;
	}

	/**
	 * 手机版证书申请。
	 * 
	 * @return 失败信息通过StatusCode来控制
	 */
	public StatusCode applyCert() {
		StatusCode statusCode = StatusCode.CERT_SUCCEED;
		HttpHost proxy = null;
		// A proxy host, when one is found, is always addressed on port 80 over http; otherwise
		// SIDSign receives a null proxy.
		String proxyip = NetworkUtil.getProxyHost(context);
		if (proxyip != null){
			proxy = new HttpHost(proxyip, 80, "http");
		}

		PurchaseLogger.log(0, "CertManager", "ip=" + NetworkUtil.getServerHost() + ",port=" + NetworkUtil.getServerPort() + ",appid=" + appId);

		int resultCode = MMClientSDK_ForPhone.SIDSign(appId, proxy).getResult();
		PurchaseLogger.log(0, "CertManager", "SidSignature result--\u3009" + resultCode);

		// Any nonzero code is a failure: codes 2 through 7 each map to their own status, so 6
		// gives CERT_NETWORK_FAIL, while 1 or 8 fall to CERT_ORTHER_ERR.
		if (resultCode != 0){
			PurchaseLogger.log(1, "CertManager", "applyforCert failure: " + resultCode);
			if (resultCode == 2){
				statusCode = StatusCode.CETRT_SID_ERR;
			}else if (resultCode == 3){
				statusCode = StatusCode.CERT_PKI_ERR;
			}else if (resultCode == 4){
				statusCode = StatusCode.CERT_PUBKEY_ERR;
			}else if (resultCode == 5){
				statusCode = StatusCode.CERT_IMSI_ERR;
			}else if (resultCode == 6){
				statusCode = StatusCode.CERT_NETWORK_FAIL;
			}else if (resultCode == 7){
				statusCode = StatusCode.CERT_SMS_ERR;
			}else{
				statusCode = StatusCode.CERT_ORTHER_ERR;
			}
			return statusCode;
		}

		return statusCode;
	}

	/**
	 * 异步申请证书
	 */
	public void applyCertInBackground(OnPurchaseListener listener, PurchaseInfo info) {
		new Thread(new CertApplyRunnable(CertManager.this, listener, info)).start();
	}

	/**
	 * 检测手机证书，检测未通过时申请证书
	 */
	public void checkPhoneCert() {
		// A check result of 0 counts as a valid certificate, and no application is made.
		boolean isExpiredCert = MMClientSDK_ForPhone.checkSecCert() == 0;
		if (isExpiredCert){
			// 向调用端通知SDK运行检测成功
			message.arg1 = 2000;
			message.sendToTarget();
			// 记住线程Looper语句，否则队列不会执行
			Looper.loop();
		}else{
			// 申请证书.
			try{
				listener.onBeforeApply();
				StatusCode status = applyCert();
				// On failure the error is reported with the purchase from message.obj, and the
				// message is not sent, so no Looper.loop follows.
				if (!status.equals(StatusCode.CERT_SUCCEED)){ // 申请证书失败
					ErrorReporter.report(status, null, (PurchaseInfo) message.obj, listener);
				}else{
					listener.onAfterApply(); // 申请证书成功
					// 向调用端通知SDK运行检测成功
					message.arg1 = 2000;
					message.sendToTarget();
					// 记住线程Looper语句，否则队列不会执行
					Looper.loop();
				}
			}catch (Exception e){
				PurchaseLogger.logException(2, "CertManager", "", e);
				ErrorReporter.report(StatusCode.CERT_EXCEPTION, null, (PurchaseInfo) message.obj, listener);
			}
		}
	}

	/**
	 * 检测Pad证书，并向调用端通知检测结果
	 */
	public void checkPadCert() {
		boolean isCheckedSuc;
		isCheckedSuc = MMClientSDK_ForPad.checkSecCert_PAD() == 0;
		if (isCheckedSuc){
			// 向调用端通知SDK运行检测成功
			message.arg1 = 2000;
			message.sendToTarget();
			// 记住线程Looper语句，否则队列不会执行
			Looper.loop();
		}else{
			// 向调用端通知SDK运行检测错误
			message.arg1 = 2004;
			message.sendToTarget();
			// 记住线程Looper语句，否则队列不会执行
			Looper.loop();
		}
	}

}
