/*
 * Builds the XML body of a query request, with a Signature element built from a digest of the ids
 * and the serialized timestamp. getStatus stays null unless serialization throws, in which case it
 * reports XML_EXCPTION_ERROR.
 */
package com.zentezo.vending.query;

import android.util.Xml;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.util.PurchaseLogger;

import java.io.StringWriter;
import java.util.Calendar;

import mm.vending.OnPurchaseListener;

import org.xmlpull.v1.XmlSerializer;

public class QueryRequest extends NetworkRequest {
	private String programId;
	private OnPurchaseListener.StatusCode status;
    private final String logTag = "QueryRequest";

	/**
	 * Joins ChannelId, AppId, ProductId and the timestamp with &, digests that string, writes each
	 * byte as two uppercase hex digits and Base64-encodes the hex text; a null digest yields null.
	 */
	private String buildSignature(String timestamp) {
		//digest of ChannelID&AppID&ProductID&Timestamp, hex-encoded and then base64-encoded
		StringBuilder sb = new StringBuilder(getChannelId());
		sb.append("&").append(getAppId());
		sb.append("&").append(getProductId());
		sb.append("&").append(timestamp);

		byte[] ret = IdentifyApp.digest(sb.toString());

		if (null != ret) {
			StringBuffer sb2 = new StringBuffer("");
			int value = 0;
			for (int i = 0; i < ret.length; i++) {
				// Bytes are signed, so negatives are shifted into 0..255 and values below 16 get a
				// leading zero: -1 becomes 255 and then FF, and 10 becomes 0A.
				value = ret[i];
				if (value < 0)
					value += 256;
				if (value < 16)
					sb2.append("0");
				sb2.append(Integer.toHexString(value));
			}
			String hex = sb2.toString().toUpperCase();
			String strBase64 = IdentifyApp.base64encode(hex.getBytes());
			return strBase64;
		}
		return null;
	}

	public OnPurchaseListener.StatusCode getStatus() {
		return status;
	}

	public void setProgramId(String id) {
		programId = id;
	}

	@Override
	public String toString() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "Trusted2QueryReq");

			//MsgType
			serializer.startTag("", "MsgType");
			serializer.text("Trusted2QueryReq");
			serializer.endTag("", "MsgType");

			//Version
			serializer.startTag("", "Version");
			serializer.text("1.0.0");
			serializer.endTag("", "Version");

			//payCode
			serializer.startTag("", "PayCode");
			// PayCode carries getAppId and AppID carries getChannelId, so element names and
			// getters do not pair up by name.
			serializer.text(getAppId());
			serializer.endTag("", "PayCode");

			//appId
			serializer.startTag("", "AppID");
			serializer.text(getChannelId());
			serializer.endTag("", "AppID");

			//ProgramID
			serializer.startTag("", "ProgramId");
			serializer.text(programId);
			serializer.endTag("", "ProgramId");

			//Timestamp
			serializer.startTag("", "Timestamp");
			// Milliseconds are cut to whole seconds, so 12345678 becomes 12345, and the same
			// string feeds the Signature so both elements agree.
			String ts = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000).toString();
			serializer.text(ts);
			serializer.endTag("", "Timestamp");

			//Signature
			serializer.startTag("", "Signature");
			String strBase64 = buildSignature(ts);
			serializer.text(strBase64);
			serializer.endTag("", "Signature");

			//imsi
			serializer.startTag("", "imsi");
			serializer.text(getImsiHash());
			serializer.endTag("", "imsi");

			//imei
			serializer.startTag("", "imei");
			serializer.text(getImeiHash());
			serializer.endTag("", "imei");

			//sidSignature
			serializer.startTag("", "sidSignature");
			// A SignView must be set before toString runs, as QueryExecutor does after SID
			// signing.
			serializer.text(getSignView().getUserSignature());
			serializer.endTag("", "sidSignature");

			serializer.endTag("", "Trusted2QueryReq");

			serializer.endDocument();
		} catch (Exception e) {
			PurchaseLogger.logException(2, logTag, "create QueryRequest xml file failed!!", e);
			this.status = OnPurchaseListener.StatusCode.XML_EXCPTION_ERROR;
		}
		// After an exception the partly written document is still returned, with status set so the
		// caller can tell it failed.
		return writer.toString();
	}

}
