/*
 * Receives messages on the looper supplied by SmsRequestFactory; for what 300 it casts obj to a
 * String and shows it through the factory's toast, and it ignores every other code.
 */
package com.zentezo.vending.sms;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 短信请求结果处理类
 */
class SmsHandler extends Handler{
	final SmsRequestFactory factory;
	SmsHandler(SmsRequestFactory smsFactory, Looper looper) {
		super(looper);
		factory = smsFactory;
	}
	@Override
	public void handleMessage(Message message) {
        switch (message.what) {
        	case 300:
        		String msg = (String) message.obj;
		        factory.showToast(msg);
		        break;
		    default:
		        ;
        } 
    }
}
