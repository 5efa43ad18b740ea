/*
 * Holds the unsubscribe parameters and renders them as the XML body that UnsubscribeNetwork posts.
 * toString writes fixed MsgType and Version values, the pay code, the app id, a timestamp in
 * seconds and the channel id. It adds a signature over those values and the user signature from
 * the signView that the sender sets. Serialization failures are recorded in status for the sender
 * to read.
 */
package com.zentezo.vending.unsubscribe;

import android.util.Xml;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.util.PurchaseLogger;

import java.io.StringWriter;
import java.util.Calendar;

import mm.vending.OnPurchaseListener.StatusCode;

import org.xmlpull.v1.XmlSerializer;

/**
 * 封装请求服务器退订参数
 */
public class UnsubscribeRequest extends NetworkRequest {
	private final String tag = "UnsubscribeRequest";
	/**
	 * Fixed at "0" in this class; it is both sent as ChannelID and included in the signed text.
	 */
	private String channelId = "0";
	private StatusCode status;
	private String payCode;
	/**
	 * The app key, signed with the other ids.
	 */
	private String authCode;

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	/**
	 * Signed text is appId&payCode&authCode&timestamp&channelId; timestamp must equal the
	 * Timestamp element, so toString passes the same value.
	 */
	private String sign(String timestampStr) {
		StringBuilder signStr = new StringBuilder(getAppId());
		signStr.append("&").append(getPayCode()).append("&").append(getAuthCode()).append("&").append(timestampStr);
		signStr.append("&").append(getChannelId());
		byte[] sign = IdentifyApp.signData(signStr.toString());
		if (sign != null) {
			//sign的十六进制大写字符串
			StringBuffer hexStr = new StringBuffer("");
			// Each byte becomes two hex digits. A byte of -1 becomes 255 after adding 256, then
			// "ff"; 10 becomes "0a" through the padding zero. The string is upper-cased before
			// base64, so "ff" ends as "FF".
			for (int i = 0; i < sign.length; i++) {
				int v = sign[i];
				if (v < 0) {
					v += 256;
				}
				if (v < 16) {
					hexStr.append("0");
				}
				hexStr.append(Integer.toHexString(v));
			}
			// The base64 input is the ASCII hex text, not the raw signature bytes, so a 20-byte
			// signature gives 40 characters to encode.
			String signatureBase64 = IdentifyApp.base64encode(hexStr.toString().toUpperCase().getBytes());
			return signatureBase64;
		} else {
			return null;
		}
	}

	public StatusCode getStatus() {
		return status;
	}

	public String getChannelId() {
		return channelId;
	}
	
	@Override
	public String toString() {
		XmlSerializer serializer = Xml.newSerializer();

		// 把XML格式的请求内容存储到内存中，再转换成String，
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "Trusted2UnSubsReq");

			/* MsgType--请求消息类型 */
			serializer.startTag("", "MsgType");
			serializer.text("Trusted2UnSubsReq");
			serializer.endTag("", "MsgType");

			/* Version--版本号 */
			serializer.startTag("", "Version");
			serializer.text("1.0.0");
			serializer.endTag("", "Version");

			/* PayCode--计费代码 */
			serializer.startTag("", "PayCode");
			serializer.text(getPayCode());
			serializer.endTag("", "PayCode");

			/* AppID--应用的唯一标识 */
			serializer.startTag("", "AppID");
			serializer.text(getAppId());
			serializer.endTag("", "AppID");

			/* Timestamp--时间戳 */
			serializer.startTag("", "Timestamp");
			// 获取时间戳
			String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
			serializer.text(timestamp);
			serializer.endTag("", "Timestamp");

			/* ChannelID--渠道ID */
			serializer.startTag("", "ChannelID");
			serializer.text(getChannelId());
			serializer.endTag("", "ChannelID");
			
			/* Signature--签名 */
			serializer.startTag("", "Signature");
			serializer.text(sign(timestamp));
			serializer.endTag("", "Signature");
			
			/* sidSignature--用户标识签名 */
			serializer.startTag("", "sidSignature");
			// If getSignView is unset, this throws, and the catch below returns null with
			// XML_EXCPTION_ERROR.
			serializer.text(getSignView().getUserSignature());
			serializer.endTag("", "sidSignature");
			
			serializer.endTag("", "Trusted2UnSubsReq");
			serializer.endDocument();

		} catch (Exception e) {
			PurchaseLogger.logException(2, tag, "create QueryRequest xml file failed!!", e);
			// On failure null is returned, with XML_EXCPTION_ERROR recorded in status.
			status = StatusCode.XML_EXCPTION_ERROR;
			return null;
		}
		return writer.toString();
	}
}
