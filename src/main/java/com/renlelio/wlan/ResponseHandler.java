/*
 * SAX handler that turns response XML into a list of ResponseItem. startDocument creates the list
 * and a shared text buffer, so parsing must begin before the other callbacks run. Each response
 * start tag opens a new item, result and errormsg end tags store the trimmed text, and the
 * response end tag appends the item. Tags are matched by localName, which stays empty unless the
 * parser is namespace-aware.
 */
package com.renlelio.wlan;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandler extends DefaultHandler {
	/**
	 * Null until startDocument runs, so getItems returns null before any parse.
	 */
	private ArrayList<ResponseItem> items = null;
	private ResponseItem currentItem;
	private StringBuilder textBuffer = null;
	private boolean inResponse = false;
	
	public ArrayList<ResponseItem> getItems() {
		return items;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (this.inResponse) {
			// The parser may split an element's text across several calls; each start tag clears it.
			textBuffer.append(ch, start, length); // update textBuffer every time
		}
		super.characters(ch, start, length);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// For example, <response><result> 0 </result></response> yields one item with result "0"
		// and errorMsg null.
		if ("response".equals(localName)) {
            inResponse = false;
            // 节点结束后把item添加到list当中
            items.add(currentItem);
        } else if ("result".equals(localName)) {
            currentItem.setResult(textBuffer.toString().trim());
            textBuffer.setLength(0);
        } else if ("errormsg".equals(localName)) {
            currentItem.setErrorMsg(textBuffer.toString().trim());
            textBuffer.setLength(0);
        }
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// 文档开始创建items和textBuffer
        items = new ArrayList<ResponseItem>();
        textBuffer = new StringBuilder();
	}
   
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing here keeps only the text after the last start tag, so whitespace between
		// response and result is dropped.
		textBuffer.setLength(0);
		// 遇到response节点时新建currentItem
		if ("response".equals(localName)) {
			inResponse = true;
			currentItem = new ResponseItem();
        }
		super.startElement(uri, localName, qName, attributes);
	}
}
