/*
 * Keeps one helper that holds the host activity and hands the goods receiver to WebActivity. Init
 * must run before Start, which opens WebActivity from that activity.
 */
package com.nordanix.android.glucn.WebRequest;

import android.app.Activity;
import android.content.Intent;

// 서버에서만 돌리지 않고 인터넷을 통해서 발송요청.
public class GoodsHelper {
	
	static public GoodsHelper m_instance = null;
	public Activity m_activity = null;
	
	public GoodsHelper(){
		if (m_instance == null) {
			m_instance = this;
		}
	}
	
	static public void Init(Activity activity, GameSenderInterface goodsSender) {
		
		if (m_instance == null) {
			m_instance = new GoodsHelper();
		}
		
		m_instance.m_activity = activity;
		

		WebActivity.m_goodsSender = goodsSender;
	}

	
	/**
	 * Throws if Init never ran, because m_instance is still null.
	 */
	static public void Start() {
		Intent intent = new Intent();
		intent.setClass(m_instance.m_activity, WebActivity.class);
		m_instance.m_activity.startActivity(intent); 
	}
	
}
