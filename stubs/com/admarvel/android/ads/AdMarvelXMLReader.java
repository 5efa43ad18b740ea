// Stand-in for the AdMarvel SDK's AdMarvelXMLReader: parses an ad answer (one XML element) with
// Android's pull parser.
package com.admarvel.android.ads;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class AdMarvelXMLReader {
	private final AdMarvelXMLElement root = new AdMarvelXMLElement();

	public AdMarvelXMLReader(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			root.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
	}

	public AdMarvelXMLElement getParsedXMLData() {
		return root;
	}
}
