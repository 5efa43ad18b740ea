package com.zentezo.vending.copyright;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CopyrightParser {
	public static CopyrightDeclaration parse(byte[] data, String encode) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new ByteArrayInputStream(data), encode);
        CopyrightDeclaration declaration = null;
        String str = null;
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
        	switch (eventType) {
        	case XmlPullParser.START_TAG:
        		str = parser.getName();
        		// The root tag must come before APPID and the signature tags, since those branches
        		// dereference declaration.
        		if ("MM_Application_Copyright_Declaration".equals(str)) {
        			declaration = new CopyrightDeclaration();
        		} else if ("APPID".equals(str)) {
        			declaration.setAppId(parser.nextText());
        		} else if ("contentSignature".equals(str)) {
        			// A repeated signature element reuses the existing object, so later values
        			// overwrite earlier ones.
        			if (declaration.getContentSignature() == null) {
        				declaration.setContentSignature(new ContentSignature());
        			}
        			parseContentSignature(declaration.getContentSignature(), parser);
        		} else if ("copyrightSignature".equals(str)) {
        			if (declaration.getCopyrightSignature() == null) {
        				declaration.setCopyrightSignature(new CopyrightSignature());
        			}
        			parseCopyrightSignature(declaration.getCopyrightSignature(), parser);
        		}
        		break;
        	}
        }
		return declaration;
	}
	
	private static void parseContentSignature(ContentSignature contentElement, XmlPullParser parser) throws IOException, XmlPullParserException {
		String localName = null;
		// The first event seen is the contentSignature start tag itself, which matches no child
		// name and is skipped.
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				localName = parser.getName();
				// nextText leaves the parser on the child's end tag, and the loop's next call
				// steps past it, so only the contentSignature end tag triggers the return.
				if ("APPUID".equals(localName)) {
					contentElement.appUid = parser.nextText();
				} else if ("programID".equals(localName)) {
					contentElement.programId = parser.nextText();
				} else if ("certificate".equals(localName)) {
					contentElement.certificate = parser.nextText();
				} else if ("signature".equals(localName)) {
					contentElement.signature = parser.nextText();
				} else if ("digest".equals(localName)) {
					contentElement.setDigest(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				localName = parser.getName();
				if ("contentSignature".equals(localName)) {
					return;
				}
				break;
			}
		}
	}
	
    private static void parseCopyrightSignature(CopyrightSignature signature, XmlPullParser parser) throws IOException, XmlPullParserException {
    	String localName;
        for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                localName = parser.getName();
                if ("signature".equals(localName)) {
                    signature.signature = parser.nextText();
                    break;
                } else if ("digest".equals(localName)) {
                    signature.digest = parser.nextText();
                    break;
                }
                break;
            case XmlPullParser.END_TAG:
                localName = parser.getName();
                if ("copyrightSignature".equals(localName)) {
                    return;
                }
                break;
            }
        }
    }
}
