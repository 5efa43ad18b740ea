/*
 * Builds the XML body of a Trusted2AuthReq authorization request and keeps the status of the last
 * failed build. toString writes fixed header fields, a timestamp in seconds, a signature over that
 * timestamp from buildSignature, a static mark from AppIdentifier and the sidSignature from the
 * SignView, which AuthNetwork sets before calling it. On failure toString returns null and
 * getStatus tells why.
 */
package com.zentezo.vending.auth2;

import android.util.Xml;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.fingerprint.AppIdentifier;
import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.util.PurchaseLogger;

import java.io.StringWriter;
import java.util.Calendar;

import mm.vending.OnPurchaseListener.StatusCode;

import org.xmlpull.v1.XmlSerializer;

public class ErrorRequest extends NetworkRequest {	
	/**
	 * Null until a build fails; a later successful build does not reset it.
	 */
	private StatusCode status;
	private String channelId2;
	private String subsNumb;
	private String pictureSize;
	private final String logTag = "AuthRequest";
	private String programId;
	
	/**
	 * Defaults that are sent unless the setters are called before toString.
	 */
	public ErrorRequest() {
		pictureSize = "320";
		subsNumb = "1";
		channelId2 = "0";
	}
	
	private String buildSignature(String time) {
        StringBuilder sb = new StringBuilder(this.getChannelId());
        // The plain text is channel id, program id, product id, time and channelId2 joined by "&".
        sb.append("&").append(programId).append("&").append(this.getProductId()).append("&").append(time).append("&").append(channelId2);
        PurchaseLogger.log(0, logTag, "plain text: " + sb.toString());
        
        byte[] bytes = IdentifyApp.sign(sb.toString());
        if (bytes != null) {
            StringBuffer tmp = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
            	// Each signed byte becomes two hex digits: -1 becomes 255 and "ff", 5 becomes
            	// "05", and the string is upper-cased, so bytes {-1, 5} give "FF05" before Base64
            	// encoding.
            	int b = bytes[i];
            	if (b < 0) {
            		b += 256;
            	}
            	if (b < 16) {
            		tmp.append("0"); 
            	}
            	tmp.append(Integer.toHexString(b));
            }
            return IdentifyApp.base64encode(tmp.toString().toUpperCase().getBytes());
        } else {
        	PurchaseLogger.log(2, logTag, "create signature failed.");
        }
        return null;
	}
	
	public StatusCode getStatus() {
		return status;
	}
	
	public void setChannelId2(String channelId2) {
		this.channelId2 = channelId2;
	}

	public String getChannelId2() {
		return channelId2;
	}
	
	public void setSubsNumb(String subsNumb) {
		this.subsNumb = subsNumb;
	}
	
	public void setPictureSize(String pictureSize) {
		this.pictureSize = pictureSize;
	}
	
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	
	@Override
	public String toString() {
		XmlSerializer xml = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		String result = null;
		try {
			xml.setOutput(writer);
			xml.startDocument("UTF-8", true);

			xml.startTag("", "Trusted2AuthReq");
			
			xml.startTag("", "MsgType");
			xml.text("Trusted2AuthReq");
			xml.endTag("", "MsgType");
			
			xml.startTag("", "Version");
			xml.text("1.0.0");
			xml.endTag("", "Version");
			
			xml.startTag("", "SessionID");
			xml.text("0");
			xml.endTag("", "SessionID");
			
			xml.startTag("", "osid");
			xml.text("1");
			xml.endTag("", "osid");
			
			xml.startTag("", "PayCode");
			// The PayCode element carries getAppId and the AppID element carries getChannelId.
			xml.text(getAppId());
			xml.endTag("", "PayCode");
			
			xml.startTag("", "AppID");
			xml.text(this.getChannelId());
			xml.endTag("", "AppID");
			
			xml.startTag("", "ProgramId"); 
	        xml.text(programId);
	        xml.endTag("", "ProgramId");
	        
	        xml.startTag("", "Timestamp");

	        // The timestamp is in whole seconds, and the same string is signed and passed to
	        // getAppTrustInfo, so all three values agree.
	        String time = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000).toString();
	        xml.text(time);
	        xml.endTag("", "Timestamp");
	        
	        xml.startTag("", "Signature");
	        String sign = buildSignature(time);
	        xml.text(sign);
	        xml.endTag("", "Signature");

	        xml.startTag("", "PictureSize");
	        xml.text(pictureSize);
	        xml.endTag("", "PictureSize");
	        
	        xml.startTag("", "SubsNumb");
	        xml.text(subsNumb);
	        xml.endTag("",  "SubsNumb");
			
			xml.startTag("", "StaticMark");
			String info = AppIdentifier.getAppTrustInfo(time);
			int lastError = AppIdentifier.getLastError();
			// A non-zero last error from the static mark aborts with AUTH_STATICMARK_FIALED and a
			// null result, which AuthNetwork reports as its own status.
			if (lastError != 0) {
				status = StatusCode.AUTH_STATICMARK_FIALED;
				PurchaseLogger.log(2, logTag, "create static mark failed." + "code=" + status);
				return result;
			}

			PurchaseLogger.log(-1, logTag, "Static Mark->" + info);
			
			xml.text(info);
			xml.endTag("", "StaticMark");
			
			xml.startTag("", "programHash");
			xml.text("");
			xml.endTag("", "programHash");
			
			xml.startTag("", "imsi");
			xml.text(this.getImsiHash());
			xml.endTag("", "imsi");
			
			xml.startTag("", "imei");
			xml.text(this.getImeiHash());
			xml.endTag("", "imei");
			
			xml.startTag("", "ChannelID");
			xml.text(getChannelId2());
			xml.endTag("", "ChannelID");
			
			xml.startTag("", "sidSignature");
			// getSignView must already be set; AuthNetwork stores a SignView on each attempt
			// before calling toString.
			xml.text(getSignView().getUserSignature());
			xml.endTag("", "sidSignature");
			
			xml.endTag("", "Trusted2AuthReq");

			xml.endDocument();

		} catch (Exception e) {
			PurchaseLogger.logException(2, logTag, "create AuthRequest xml file failed!!", e);
			// Any exception while writing, including one from a missing SignView, is reported as
			// XML_EXCPTION_ERROR with a null result.
			status = StatusCode.XML_EXCPTION_ERROR;
			return result;
		}
		result = writer.toString();
		return result;
	}
}
