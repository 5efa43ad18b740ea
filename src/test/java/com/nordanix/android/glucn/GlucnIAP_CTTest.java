/*
 * Makes purchases through the purchase module while the game activity runs and checks the engine
 * messages logged under tag Unity. An unknown product sends no message. The first purchase, made
 * before any answer is set, and one made after a canceled answer both report CANCELED. A paid
 * answer reports SUCCESSFUL.
 */
package com.nordanix.android.glucn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.game189.sms.SMS;

import com.nordanix.android.glucn.CT.GlucnIAP_CT;
import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlucnIAP_CTTest {
	@Test
	public void purchaseReportsBuyCompleteToTheEngine() {
		Robolectric.buildActivity(UnityLauncherActivity.class).setup();
		// the engine's scripts create the purchase module while the game runs
		GlucnIAP_CT iap = new GlucnIAP_CT();
		iap.BuyProduct("points_5");
		iap.BuyProduct("no_such_product");
		// Each answer is set just before the BuyProduct call it applies to.
		SMS.setNextAnswer(SMS.ANSWER_CANCELED);
		iap.BuyProduct("points_8");
		SMS.setNextAnswer(SMS.ANSWER_PAID);
		iap.BuyProduct("coins_10", "", "100");

		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			sent.add(item.msg);
		}
		assertEquals(Arrays.asList("GameManager.BuyComplete(CANCELED|points_5)",
				"GameManager.BuyComplete(CANCELED|points_8)",
				"GameManager.BuyComplete(SUCCESSFUL|coins_10)"), sent);
		// The third SMS log entry's prompt text is built from the amount "100", the third argument
		// of the last purchase.
		assertTrue(ShadowLog.getLogsForTag("SMS").get(2).msg.endsWith(
				"购买\"100\"游戏币,点击确定将会发送一条10元短信,不含信息费."));
		assertEquals("发送成功!已成功购买!", ShadowToast.getTextOfLatestToast());
	}
}
