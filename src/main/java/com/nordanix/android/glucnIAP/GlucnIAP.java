package com.nordanix.android.glucnIAP;

import android.app.Activity;

// 결제 SDK가 화면을 띄울 액티비티 (GlucnIAPBase가 생성될 때 엔진의 현재 액티비티로 설정).
public class GlucnIAP {
	/**
	 * Static, so all instances share it. It is null until the first GlucnIAPBase is made.
	 */
	public static Activity mActivity = null;
}
