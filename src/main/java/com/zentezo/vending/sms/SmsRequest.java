/*
 * Builds the XML body of an SMS verification-code request for one billing session. setCode stores
 * the session id, and toString writes it into a Trusted2SMSReq document with fixed MsgType and
 * Version elements.
 */
package com.zentezo.vending.sms;

import android.util.Xml;

import com.zentezo.vending.billing.NetworkRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 短信验证码请求，code为计费会话ID
 */
public class SmsRequest extends NetworkRequest {
	private String code;

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The Trusted2SMSReq XML for the session; null when it cannot be written.
	 */
	@Override
	public String toString() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// The output is a StringWriter, so the UTF-8 argument only names the encoding in the
			// XML declaration, which is also marked standalone.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted2SMSReq");
			serializer.startTag("", "MsgType");
			serializer.text("Trusted2SMSReq");
			serializer.endTag("", "MsgType");
			serializer.startTag("", "Version");
			serializer.text("1.0.0");
			serializer.endTag("", "Version");
			serializer.startTag("", "SessionID");
			// setCode has to run before toString, because the SessionID element carries whatever
			// code holds at this point.
			serializer.text(code);
			serializer.endTag("", "SessionID");
			serializer.endTag("", "Trusted2SMSReq");
			serializer.endDocument();
		} catch (IOException e) {
			return null;
		}
		return writer.toString();
	}
}
