package com.zentezo.vending.unsubscribe;

import android.content.Context;

import mm.vending.OnPurchaseListener;

import com.zentezo.vending.cert.PurchaseFlags;

/**
 * 退订请求作为子线程任务
 */
public class UnsubscribeTask implements Runnable {
	private Context context;
	private UnsubscribeRequest request;
	private OnPurchaseListener listener;

	public UnsubscribeTask(UnsubscribeThreadInfo threadInfo) {
		super();
		this.context = threadInfo.getContext();
		// buildRequest returns null when the channel id is missing, after reporting the error;
		// run then sends nothing and reports nothing more.
		this.request = threadInfo.buildRequest();
		this.listener = threadInfo.getListener();
	}

	@Override
	public void run() {
		if (request == null) {
			PurchaseFlags.running=false;
			return;
		}
		UnsubscribeNetwork network=new UnsubscribeNetwork(context);
		//处理响应参数
		network.process(request, null);
		//回调结果
		listener.onUnsubscribeFinish(network.getStatus());
		//退订结束，正在退订标识置为false
		PurchaseFlags.running=false;
	}
}
