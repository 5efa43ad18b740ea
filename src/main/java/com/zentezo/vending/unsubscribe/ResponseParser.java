/*
 * Pulls the ReturnCode and randNum text out of an XML unsubscribe reply into an AuthResponse; all
 * other elements are skipped.
 */
package com.zentezo.vending.unsubscribe;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 类描述：退订响应参数解析类
 */
public class ResponseParser {
	/**
	 * 功能：解析退订的应答参数 
	 * 参数：responseData--响应参数
	 * 		encoding--编码 
	 * 返回：AuthResponse--响应参数实体
	 */
	public static AuthResponse parse(byte[] responseData, String encoding)
			throws IOException, XmlPullParserException {
		AuthResponse response = null;

		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		final XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(responseData), encoding);

		// The response is created at START_DOCUMENT, which is the parser's initial event, so every
		// START_TAG has an object to fill. A repeated element overwrites the earlier value, and a
		// missing element leaves its field unset.
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				response = new AuthResponse();
				
				break;

			case XmlPullParser.START_TAG:
				
				final String name = parser.getName();

				if ("ReturnCode".equals(name)) {
					response.setReturnCode(parser.nextText());
				}
				else if ("randNum".equals(name)) {
					response.setRandNum(parser.nextText());
				}
				break;
			
			}
		}

		// A document with neither element still yields a response, but with no fields set.
		return response;
	}
}
