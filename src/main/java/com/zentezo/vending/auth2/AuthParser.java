package com.zentezo.vending.auth2;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the authorization reply and the license inside it. Unknown tags are skipped, and a
 * repeated tag keeps its last value.
 */
public class AuthParser {

	/**
	 * ReturnCode, OrderID, CheckCode, SessionID (the pay code the dialog shows), CheckID (the
	 * captcha id), Picture (Base64 captcha image), NeedPassword ("1" asks for the pay password)
	 * and DynamicQuestion.
	 */
	public static AuthResponse parseResponse(byte[] data, String encoding) throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new ByteArrayInputStream(data), encoding);
		AuthResponse response = new AuthResponse();
		// Only start tags are read. nextText consumes the element's text and its end tag, so the
		// loop resumes after the element.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("ReturnCode".equals(name)) {
				response.setReturnCode(parser.nextText());
			} else if ("OrderID".equals(name)) {
				response.setOrderId(parser.nextText());
			} else if ("CheckCode".equals(name)) {
				response.setCheckCode(parser.nextText());
			} else if ("SessionID".equals(name)) {
				// The setter names differ from the tags: SessionID is kept as pay code, CheckID as
				// static mark, Picture as subs numb and NeedPassword as channel id.
				response.setPayCode(parser.nextText());
			} else if ("CheckID".equals(name)) {
				response.setStaticMark(parser.nextText());
			} else if ("Picture".equals(name)) {
				response.setSubsNumb(parser.nextText());
			} else if ("NeedPassword".equals(name)) {
				response.setChannelId(parser.nextText());
			} else if ("DynamicQuestion".equals(name)) {
				response.setDynamicQuestion(parser.nextText());
			}
		}
		return response;
	}

	/**
	 * PayCode, AppID, imsi, ProgramId, NotBefore and NotAfter (epoch milliseconds) of a license.
	 */
	public static AuthLicense parseLicense(byte[] data, String encoding) throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new ByteArrayInputStream(data), encoding);
		AuthLicense license = new AuthLicense();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("PayCode".equals(name)) {
				// PayCode is kept in appId, which getPayCode returns, and AppID is kept in
				// channelId.
				license.appId = parser.nextText();
			} else if ("AppID".equals(name)) {
				license.channelId = parser.nextText();
			} else if ("imsi".equals(name)) {
				license.imsi = parser.nextText();
			} else if ("ProgramId".equals(name)) {
				license.setProgramId(parser.nextText());
			} else if ("NotBefore".equals(name)) {
				// Spaces around the number are allowed. An empty or non-numeric value throws
				// NumberFormatException, and an absent tag leaves the field at 0.
				license.startTime = Long.parseLong(parser.nextText().trim());
			} else if ("NotAfter".equals(name)) {
				license.endTime = Long.parseLong(parser.nextText().trim());
			}
		}
		return license;
	}
}
