package com.nordanix.android.glucn.WebRequest;

// 서버에서만 돌리지 않고 인터넷을 통해서 발송요청.
public interface GameSenderInterface {
	/**
	 * Receives the comma-split item list from the third field of the server reply.
	 */
	public void sendGoods(String[] exchange);
}
