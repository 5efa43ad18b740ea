/*
 * Builds the XML body of a subscribe request from its own fields and from the inherited IMSI hash,
 * IMEI hash and signature. Callers set the fields through the setters and then call toString. A
 * null result means serialization failed, and getStatus then holds XML_EXCPTION_ERROR.
 */
package com.zentezo.vending.ui;

import android.util.Xml;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.util.PurchaseLogger;

import java.io.StringWriter;

import mm.vending.OnPurchaseListener.StatusCode;

import org.xmlpull.v1.XmlSerializer;

public class SubscribeRequest extends NetworkRequest{
	
	private final String logTag = "BillingRequest";
	
	private String sessionId;
	private String checkId;
	private String checkAnswer;
	private String payPwd;
	private String randomPwd;
	private int subsNumb = 1;
	private boolean subscribed = false;
	private String dynamicMark;
	private String verifyCode;
	
	/**
	 * Sent as ChannelID; it stays "0" unless setChannelId3 replaces it.
	 */
	private String channelId3 = "0";
	
	/**
	 * Stays null until toString fails; nothing in this class resets it after a later call
	 * succeeds.
	 */
	private StatusCode status;
	
	public void setSubsNumb(int subsNumb) {
		this.subsNumb = subsNumb;
	}
	
	public String getRandomPwd() {
		return randomPwd;
	}

	public void setRandomPwd(String randomPwd) {
		this.randomPwd = randomPwd;
	}

	public StatusCode getStatus() {
		return status;
	}

	public void setDynamicMark(String dynamicMark) {
		this.dynamicMark = dynamicMark;
	}

	public void setChannelId3(String channelId3) {
		this.channelId3 = channelId3;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public void setCheckAnswer(String checkAnswer) {
		this.checkAnswer = checkAnswer;
	}
	
	public String getChannelId3() {
		return channelId3;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	
	public int getSubsNumb() {
		return subsNumb;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public boolean getSubscribed() {
		return subscribed;
	}

	@Override
	public String toString() {
		// Elements are emitted in this order inside one Trusted2SubscribeReq root: the fixed
		// MsgType and Version, the session and check values, the encrypted password, the counts
		// and marks, then the device hashes, the channel and the signature.
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try{
			xmlSerializer.setOutput(writer);
			// Writes an XML declaration with UTF-8 encoding and standalone set to yes.
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Trusted2SubscribeReq");
			
				xmlSerializer.startTag("", "MsgType");
				xmlSerializer.text("Trusted2SubscribeReq");
				xmlSerializer.endTag("", "MsgType");
				
				xmlSerializer.startTag("", "Version");
				xmlSerializer.text("1.0.0");
				xmlSerializer.endTag("", "Version");
				
				xmlSerializer.startTag("", "SessionID");
				xmlSerializer.text(sessionId);
				xmlSerializer.endTag("", "SessionID");
			
				xmlSerializer.startTag("", "CheckID");
				xmlSerializer.text(checkId);
				xmlSerializer.endTag("", "CheckID");
				
				xmlSerializer.startTag("", "CheckAnswer");
				xmlSerializer.text(checkAnswer);
				xmlSerializer.endTag("", "CheckAnswer");
				
				xmlSerializer.startTag("", "PayPwd");
				String sinPass = payPwd;
				// The password is not sent as it was set: IdentifyApp.encryptPassword transforms
				// it using the session id, so sessionId must be set before toString is called.
				xmlSerializer.text(IdentifyApp.encryptPassword(sinPass, sessionId));
				xmlSerializer.endTag("", "PayPwd");
				
				xmlSerializer.startTag("", "SubsNumb");
				xmlSerializer.text(String.valueOf(subsNumb));
				xmlSerializer.endTag("", "SubsNumb");
				
				xmlSerializer.startTag("", "RandomPwd");
				xmlSerializer.text(getRandomPwd());
				xmlSerializer.endTag("", "RandomPwd");
				
				xmlSerializer.startTag("", "DynamicMark");
				xmlSerializer.text(dynamicMark);
				xmlSerializer.endTag("", "DynamicMark");
				
				xmlSerializer.startTag("", "programHash");
				xmlSerializer.text("");
				xmlSerializer.endTag("", "programHash");
			
			xmlSerializer.startTag("", "imsi");
			xmlSerializer.text(getImsiHash());
			xmlSerializer.endTag("", "imsi");
			
			xmlSerializer.startTag("", "imei");
			xmlSerializer.text(getImeiHash());
			xmlSerializer.endTag("", "imei");
			
			xmlSerializer.startTag("", "ChannelID");
			xmlSerializer.text(getChannelId3());
			xmlSerializer.endTag("", "ChannelID");

			//sidSignature
			xmlSerializer.startTag("", "sidSignature");
			// If getSignView returns null, the resulting exception is caught below and toString
			// returns null.
			xmlSerializer.text(getSignView().getUserSignature());
			xmlSerializer.endTag("", "sidSignature");
			
			xmlSerializer.endTag("", "Trusted2SubscribeReq");
			xmlSerializer.endDocument();
		} catch (Exception e){
			PurchaseLogger.logException(2, logTag, "create BillingRequest xml file failed!!",e);
			status = StatusCode.XML_EXCPTION_ERROR;
			return null;
		}
		return writer.toString();
	}

}
