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
			
			StringBuilder localBuilder = new StringBuilder();
			BufferedReader localBufferedReader =
					new BufferedReader(new InputStreamReader(in));
			try {
				while (localBufferedReader.ready()) {
					localBuilder.append(localBufferedReader.readLine());
				}
				localBufferedReader.close();
			} catch (IOException e) {
				status = OnPurchaseListener.StatusCode.CHANNEL_ERROR;
				PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "ChannelIDManager", "failed to read mmiap.xml.code=" + status, e);
				channelId = null;
				return result;
			}
			PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "ChannelIDManager", "LOCAL ChannelID->" + localBuilder.toString()); 
			XmlPullParserFactory localXmlPullParserFactory = null;
			try {
				localXmlPullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
				localXmlPullParser.setInput(new ByteArrayInputStream(localBuilder.toString().getBytes()), "utf-8");
				int i = localXmlPullParser.getEventType();
				while (i != XmlPullParser.END_DOCUMENT) {
					switch (i) {
					case XmlPullParser.START_TAG :
						if ("channel".equals(localXmlPullParser.getName())) {
							channelId = localXmlPullParser.nextText();
						}
					default:
						break;
					}
					i = localXmlPullParser.next();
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
			result = channelId;
		}
		return result;
	}
}
