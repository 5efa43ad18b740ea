/*
 * Owns a dedicated handler thread for SMS verification-code requests. The constructor starts the
 * thread and binds an SmsHandler to its looper. requestVerifyCode posts an SmsRequestTask there
 * with a what 300 message; the task fills that message with the result text and sends it back to
 * the same handler, which shows it as a toast.
 */
package com.zentezo.vending.sms;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import com.zentezo.vending.util.PurchaseLogger;

/**
 * 获取短信验证码工厂类
 */
public class SmsRequestFactory {
	private Context context;
	private Handler handler;
	private String code;
	private final String tag = "SMSReqFactory";

	public SmsRequestFactory(Context context, String code) {
		super();
		this.context = context;
		this.code = code;
		// 新建一个线程,用来处理请求短信网络操作
		HandlerThread handlerThread = new HandlerThread("mm-requestSMS");
		handlerThread.start();
		this.handler = new SmsHandler(this, handlerThread.getLooper());
	}

	final void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 申请验证码
	 */
	public void requestVerifyCode() {
		SmsRequest smsRequest = new SmsRequest();
		smsRequest.setCode(code);
		PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, tag, "smsrequest-->" + smsRequest.toString());
		Message message = handler.obtainMessage(300);
		message.obj = smsRequest;
		SmsRequestTask smsRequestTask = new SmsRequestTask(message, context, smsRequest);
		handler.post(smsRequestTask);
	}
}
