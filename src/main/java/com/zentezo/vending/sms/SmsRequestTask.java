/*
 * Runs on the factory's handler thread: it performs the SMS request synchronously, replaces the
 * message's object with the resulting text, and sends the message to its handler for display.
 */
package com.zentezo.vending.sms;

import android.content.Context;
import android.os.Message;

public class SmsRequestTask implements Runnable {
	private Message message;
	private SmsRequest request;
	private Context context;
	
	public SmsRequestTask(Message message, Context context, SmsRequest request) {
		super();
		this.message = message;
		this.request = request;
		this.context = context;
	}

	@Override
	public void run() {
		SmsNetwork network = new SmsNetwork(context);
		network.process(request, null);
		message.obj = network.getMessage();
		message.sendToTarget();
	}
}
