package com.zentezo.vending.cert;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.copyright.CopyrightDeclaration;
import com.zentezo.vending.copyright.CopyrightFactory;
import com.zentezo.vending.copyright.CopyrightRequest;
import com.zentezo.vending.util.ErrorReporter;

import mm.vending.OnPurchaseListener;
import mm.vending.OnPurchaseListener.StatusCode;
import mm.vending.PurchaseRequest;

public class PurchaseFlags extends Thread{
	
	public static Boolean running = false; //支付任务执行标志
	
	private final String logTag = "ApplyCertTask";

	private OnPurchaseListener listener;

	private String appSecret;

	private String appId;

	private Context context;

	private Message message;
	
	private PurchaseInfo certRequest;
	
	private CertManager certManager;

	/**
	 * message.obj must be a PurchaseInfo; its key, name, context and listener are used to build
	 * the CertManager.
	 */
	public PurchaseFlags(Message message){
		this.message = message;
		
		certRequest = (PurchaseInfo) message.obj;
		initFields(certRequest);
		
	}
	
	private void initFields(PurchaseInfo info) {
		
		appSecret = info.getAppKey();
		appId = info.getAppName();
		context = info.getContext();
		listener = info.getListener();
		
		certManager = new CertManager(context, appId, listener, message);
	}
	
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		
		// The class lock makes checking and setting running one step across threads; a run that
		// starts while another is active is rejected with AUTH_FORBID_CHECK_CERT.
		synchronized (PurchaseFlags.class) {
			if (running){
				//返回计费异常信息
				ErrorReporter.report(StatusCode.AUTH_FORBID_CHECK_CERT, null, certRequest, listener);
				running=false;
				return;
			}
			running = true;
		}
		
		CopyrightFactory copyrightFactory = new CopyrightFactory(context);
		CopyrightRequest copyrightRequest = new CopyrightRequest(appId, appSecret);
		copyrightRequest.setImei(certRequest.getTransactionId());
		copyrightRequest.setImsi(certRequest.getCallbackUrl());
		CopyrightDeclaration copyright = copyrightFactory.fetchCopyright(copyrightRequest, listener);

		if (copyright == null || !copyrightFactory.isCopyrightValid()){

			running = false;
			ErrorReporter.report(copyrightFactory.getStatusCode(), null, certRequest, listener);
			return;
		}
		
		if (certRequest instanceof PurchaseRequest){
			PurchaseRequest purchaseRequest = (PurchaseRequest) certRequest;
			purchaseRequest.setChannel(copyright);
			
			message.obj = purchaseRequest;
		}
		
		// checkPhoneCert can block in Looper.loop, so running is cleared only after that loop ends
		// or after a failure path returns; the pad branch leaves running set.
		if (certRequest.getDebugEnabled()){
			certManager.checkPhoneCert();
			running=false;
		} else {
			if (message.obj == null){
				message.obj = certRequest;
			}
			certManager.checkPadCert();
		}
	}

}
