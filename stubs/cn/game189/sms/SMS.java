// Stand-in for the carrier's SMS billing SDK (cn.game189.sms), which can't be had here. It sends
// no SMS and charges nothing: each purchase answers unpaid (smsFail) unless a test's own call to
// setNextAnswer has set the next one to be paid (smsOK, showing the ok text) or canceled.
package cn.game189.sms;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class SMS {
	public static final int ANSWER_UNPAID = 0;
	public static final int ANSWER_PAID = 1;
	public static final int ANSWER_CANCELED = 2;

	private static int s_nextAnswer = ANSWER_UNPAID;

	// For tests only: the answer of the next checkFee (after it, purchases answer unpaid again).
	public static void setNextAnswer(int answer) {
		s_nextAnswer = answer;
	}

	public static void checkFee(String order, Activity activity, SMSListener listener, String feeCode,
			String tip, String okText) {
		int answer = s_nextAnswer;
		s_nextAnswer = ANSWER_UNPAID;
		Log.i("SMS", "checkFee " + order + " " + feeCode + ": " + tip);
		if (answer == ANSWER_PAID) {
			Toast.makeText(activity, okText, Toast.LENGTH_SHORT).show();
			listener.smsOK(order);
		} else if (answer == ANSWER_CANCELED) {
			listener.smsCancel(order, answer);
		} else {
			listener.smsFail(order, answer);
		}
	}
}
