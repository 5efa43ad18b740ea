/*
 * Reads the channel identifier from a mmiap.xml resource, found through the class loader of the
 * given context's class, and caches it in a static field so that later calls return it without
 * reading the resource again. Any failure while finding, reading or parsing the resource sets the
 * shared status to CHANNEL_ERROR, logs the cause and returns null. The cache is left null after a
 * failure, so the next call tries again.
 */
package com.zentezo.vending.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.vending.OnPurchaseListener;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * channelId保存.
 */
public class ChannelIdManager {

	/** 处理的状态. */
	public static OnPurchaseListener.StatusCode status = OnPurchaseListener.StatusCode.CHANNEL_SUCCESS;
	
	/** 渠道ID. */
	private static String channelId = null;
	
	/**
	 * 取得渠道号信息.
	 * @param context 上下文
	 * @return 渠道号
	 */
	public static String getChannelId(Context context) {
		String result = null;
		
		// A cached value returns at once, and status is not reset here, so it keeps whatever the
		// last load set.
		if (channelId != null) {
			result = channelId;
		} else {
			//重置处理状态
			status = OnPurchaseListener.StatusCode.CHANNEL_SUCCESS;
			//读取mmiap.xml文件
			InputStream in = context.getClass().getClassLoader().getResourceAsStream("mmiap.xml");
				
			if (in == null) {
				status = OnPurchaseListener.StatusCode.CHANNEL_ERROR;
				PurchaseLogger.log(PurchaseLogger.ERROR_LOG, "ChannelIDManager", "failed to find mmiap.xml.code=" + status);
				channelId = null;
				return result;
			}
			
			StringBuilder builder = new StringBuilder();
			BufferedReader reader =
					new BufferedReader(new InputStreamReader(in));
			try {
				// readLine drops line terminators, so the appended lines are joined with no
				// newline between them before parsing.
				while (reader.ready()) {
					builder.append(reader.readLine());
				}
				reader.close();
			} catch (IOException e) {
				status = OnPurchaseListener.StatusCode.CHANNEL_ERROR;
				PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "ChannelIDManager", "failed to read mmiap.xml.code=" + status, e);
				channelId = null;
				return result;
			}
			PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "ChannelIDManager", "LOCAL ChannelID->" + builder.toString()); 
			XmlPullParserFactory factory = null;
			try {
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new ByteArrayInputStream(builder.toString().getBytes()), "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG :
						// Every channel start tag overwrites channelId with its text, so the last
						// one wins. If the file has no such tag, channelId stays null while status
						// stays CHANNEL_SUCCESS, and the method returns null.
						if ("channel".equals(parser.getName())) {
							channelId = parser.nextText();
						}
					// START_TAG falls through to this break, so both paths leave the switch the
					// same way.
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				status = OnPurchaseListener.StatusCode.CHANNEL_ERROR;
				PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "ChannelIDManager", "failed to read mmiap.xml excepiton. code=" + status, e);
				channelId = null;
				return result;
			} catch (IOException e) {
				status = OnPurchaseListener.StatusCode.CHANNEL_ERROR;
				PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "ChannelIDManager", "failed to read mmiap.xml. io excetion code=" + status, e);
				channelId = null;
				return result;
			}
			
			PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "ChannelIDManager", "LOCAL ChannelID:" + channelId);
			// Only this path fills result from the parsed value, and it is the path that leaves a
			// non-null value cached for later calls.
			result = channelId;
		}
		return result;
	}
}
