// Stand-in for the carrier's SMS billing SDK (cn.game189.sms): the listener a purchase answers.
package cn.game189.sms;

public interface SMSListener {
	void smsOK(String msgId);

	void smsFail(String msgId, int resultCode);

	void smsCancel(String msgId, int resultCode);
}
