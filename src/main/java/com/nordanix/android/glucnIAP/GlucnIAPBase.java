package com.nordanix.android.glucnIAP;

import com.unity3d.player.UnityPlayer;

// 결제 모듈의 공통 부분. 상품ID와 이름은 각 결제 모듈의 요금표와 같은 순서.
public abstract class GlucnIAPBase {

	// 상품ID.
	protected final String[] const_strProduct =
	{
			"points_2", "points_5", "points_8", "points_10", "points_15", "points_20",
			"coins_2", "coins_5", "coins_8", "coins_10", "coins_15", "coins_20",
			"pack_3"
	};

	// 상품 이름.
	protected final String[] const_productName =
	{
			"2元点数", "5元点数", "8元点数", "10元点数", "15元点数", "20元点数",
			"2元游戏币", "5元游戏币", "8元游戏币", "10元游戏币", "15元游戏币", "20元游戏币",
			"3元礼包"
	};

	// 결제중인 상품ID.
	protected String m_strProduct = null;

	/**
	 * Every new instance overwrites GlucnIAP.mActivity. Both arrays hold 13 entries read by the
	 * same index, so index 0 is points_2 with its name. Any new product needs a slot at the same
	 * index in both.
	 */
	public GlucnIAPBase() {
		// 엔진의 스크립트가 생성하므로 지금 돌고 있는 액티비티에서 결제한다.
		GlucnIAP.mActivity = UnityPlayer.currentActivity;
	}

	public abstract void Init();

	public abstract void UnInit();

	protected abstract void BtnConfirm();

	protected abstract void BtnCancel();

	protected abstract void BuySuccess(String strProduct);

	protected abstract void BuyFailed(String strProduct);

	protected abstract void BuyCancel(String strProduct);
}
