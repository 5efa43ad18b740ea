/*
 * Pull-parses a query reply into a QueryResponse, copying the text of ReturnCode, OrderID and
 * randNum elements and ignoring all other elements.
 */
package com.zentezo.vending.query;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("UnusedDeclaration")
public class ResponseDecoder {
	public static QueryResponse parseResponse(byte[] data, String charset) throws IOException, XmlPullParserException {
		XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = xmlFactory.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), charset);
		int tag = parser.getEventType();

		QueryResponse queryResponse = null;
		while (tag != XmlPullParser.END_DOCUMENT) {
			switch (tag) {
			case XmlPullParser.START_DOCUMENT:
				// The object is created on the start-document event, which a fresh parser reports
				// first, so the setters below have a target.
				queryResponse = new QueryResponse();
				break;

			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("ReturnCode".equals(name)) {
                    // nextText reads the element's text, and a repeated element overwrites the
                    // earlier value.
                    queryResponse.setReturnCode(parser.nextText());
				} else if ("OrderID".equals(name)) {
                    queryResponse.setOrderId(parser.nextText());
				} else if ("randNum".equals(name)) {
					queryResponse.setRandNum(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				break;
			}
			tag = parser.next();
		}
		return queryResponse;
	}
}
