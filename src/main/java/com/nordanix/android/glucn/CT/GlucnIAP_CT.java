/*
 * Runs SMS purchases for the products in GlucnIAPBase and reports each result to the Unity side.
 * BuyProduct picks a label and calls buy. buy finds the product's index, records the id in
 * m_strProduct, and starts SMS.checkFee with the post code and cost at that same index. The SMS
 * listener then calls BuySuccess, BuyFailed or BuyCancel, each of which sends a BuyComplete
 * message to GameManager, and it clears m_strProduct afterwards.
 */
package com.nordanix.android.glucn.CT;

import android.util.Log;

import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import com.nordanix.android.glucnIAP.GlucnIAP;
import com.nordanix.android.glucnIAP.GlucnIAPBase;
import com.unity3d.player.UnityPlayer;

public class GlucnIAP_CT extends GlucnIAPBase{

	/**
	 * Set to the last constructed object; buy reads its arrays through this field and does nothing
	 * while it is null.
	 */
	public static GlucnIAP_CT instance = null;

	// 사용량을 기입.
	// 0.2.0 = 2.0   0.5.0 = 5.0   0.8.0 = 8.0   1.0.0 = 10.0   1.5.0 = 15.0   2.0.0 = 20.0   
	private final String[] const_strCostDesc =
	{		
			"2", "5", "8", "10", "15", "20", "2", "5", "8", "10", "15", "20", "3"
	};		

	
	// 번호를 넣는다.
	private final String[] const_strPostCode =
	{		
		"0211C0900411022169773911022169701501MC099009000000000000000000000000",
		"0511C0900411022169773911022169701601MC099009000000000000000000000000",
		"0811C0900411022169773911022169701701MC099009000000000000000000000000",
		"1011C0900411022169773911022169701801MC099009000000000000000000000000",
		"1511C0900411022169773911022169701901MC099009000000000000000000000000",
		"2011C0900411022169773911022169702001MC099009000000000000000000000000",
		"0211C0900411022169773911022169700901MC099009000000000000000000000000",
		"0511C0900411022169773911022169701001MC099009000000000000000000000000",
		"0811C0900411022169773911022169701101MC099009000000000000000000000000",
		"1011C0900411022169773911022169701201MC099009000000000000000000000000",
		"1511C0900411022169773911022169701301MC099009000000000000000000000000",
        "2011C0900411022169773911022169701401MC099009000000000000000000000000",
		"0311C0900411022169773911022169700801MC099009000000000000000000000000"
	};
	
	public GlucnIAP_CT(){
		instance = this;
	}
	
	@Override
	public void Init() {
	}

	@Override
	public void UnInit() {
	}

	@Override
	protected void BtnConfirm() {
	}

	@Override
	protected void BtnCancel() {
	}
	
	public void BuyProduct(String str) {
		String strProduct = str;
		// An empty name makes buy fall back to const_productName at the matched index.
		buy(strProduct,"");
	}
	
	/**
	 * The label is the first non-empty choice among name, num and the stored product name; for
	 * example, name "" and num "100" gives 购买"100"游戏币. name and num must be non-null because
	 * equals is called on them. An unmatched id leaves the label empty, and buy then finds no
	 * match either, so nothing is started.
	 */
	public void BuyProduct(String str,String name,String num) {
		// str - 상품ID    name - 상품 이름     num - 상품 값
		String strProduct = str;
		Log.e("dev.user", "buy - " + strProduct + " hc=" + name);
		
		String strName = "";

		{
			for (int i = 0; i < const_strProduct.length; i++) {
				if (strProduct.equals(const_strProduct[i])) {
					
					if(!name.equals("")) {
						strName = "购买\""+name+"\"点数";  
						str = name + "点数";
					} else if (!num.equals("")){
						strName = "购买\""+ num +"\"游戏币";		
						str = num + "游戏币";
					} else 
					{
						strName = const_productName[i];
						str = const_productName[i];
					}

					break;
				}
			}
			
			buy(strProduct,strName);
		}
	}
	
	private void buy(String str,String name)
	{
		
		if (instance == null) {
			return;
		}
		
		// The order id is the product id with the current millisecond time appended; for example,
		// "p1" at 12345 ms gives "p112345".
		String order = str + System.currentTimeMillis();
		
    	// 상품에 따라 버튼 설정. 타이틀.
    	for (int i = 0; i < instance.const_strProduct.length; i++) {
    		
    		// 상품ID
    		if (str.equals(instance.const_strProduct[i])) {
    			// 결제중인 상품을 설정한다.
    			m_strProduct = str;
    			// 노출할 상품 타이틀.
    			if (name.equals("")) {
        			name = instance.const_productName[i];
    			}
        		// Index i ties const_strPostCode and const_strCostDesc to the matched product;
        		// index 2, for example, prompts for an 8 yuan SMS. The loop does not break, so
        		// every position whose id matches starts its own checkFee.
        		SMS.checkFee(order, GlucnIAP.mActivity, new SMSListener(){
        			@Override
        			public void smsOK(String msgId) { 				
        				// BuySuccess reads m_strProduct rather than its argument, so the field is
        				// cleared only after the report has been sent.
        				instance.BuySuccess(m_strProduct);
        				m_strProduct = null;
        			}
        			@Override
        			public void smsFail(String msgId,int resultCode) {
        				instance.BuyFailed(m_strProduct);
        				m_strProduct = null;
        			}
        			@Override
        			public void smsCancel(String msgId,int resultCode) {
        				instance.BuyCancel(m_strProduct);
        				m_strProduct = null;
        			}
        		}, instance.const_strPostCode[i], name+",点击确定将会发送一条"+instance.const_strCostDesc[i]+"元短信,不含信息费.", "发送成功!已成功购买!");
    		}
    	}
 		
	}
	
	// 결제성공
	@Override
	protected void BuySuccess(String strProduct) {
		// Unity receives "SUCCESSFUL|" plus the id, such as "SUCCESSFUL|p1"; a failure and a
		// cancel both send the CANCELED prefix.
		UnityPlayer.UnitySendMessage("GameManager", "BuyComplete", "SUCCESSFUL|" + m_strProduct);
	}

	// 결제실패.
	@Override
	protected void BuyFailed(String strProduct) {
		UnityPlayer.UnitySendMessage("GameManager", "BuyComplete", "CANCELED|" + m_strProduct);
	}
	
	// 결제취소.
	@Override
	protected void BuyCancel(String strProduct) {
		UnityPlayer.UnitySendMessage("GameManager", "BuyComplete", "CANCELED|" + m_strProduct);
	}
}
