/*
 * Turns a UTF-8 XML billing reply into an SdkResponse in one pass over the pull-parser events.
 * Each recognised start tag (ReturnCode, CheckID, CheckCode, OrderID or randNum) sets one field
 * from the element's text, and other tags are skipped. Parser errors reach the caller as
 * IOException or XmlPullParserException.
 */
package com.zentezo.vending.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlResponseParser {

    public static SdkResponse parse(final byte[] input) throws IOException,
            XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(input), "utf-8");
        int event = xmlPullParser.getEventType();
        SdkResponse sdkResponse = null;
        // The first event is START_DOCUMENT, so the object is created before any start tag is
        // handled.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String tag = xmlPullParser.getName();
                    if ("ReturnCode".equals(tag)) {
                        // nextText reads the element's text and leaves the parser on its end tag.
                        // A repeated tag overwrites the earlier value.
                        sdkResponse.setReturnCode(xmlPullParser.nextText());
                    } else if ("CheckID".equals(tag)) {
                        sdkResponse.setLicenseSign(xmlPullParser.nextText());
                    } else if ("CheckCode".equals(tag)) {
                        sdkResponse.setLicenseData(xmlPullParser.nextText());
                    } else if ("OrderID".equals(tag)) {
                        sdkResponse.setOrderId(xmlPullParser.nextText());
                    } else if ("randNum".equals(tag)) {
                        sdkResponse.setRandNum(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    sdkResponse = new SdkResponse();
                    break;
                default:
                    break;
            }
            event = xmlPullParser.next();
        }
        return sdkResponse;
    }

}
