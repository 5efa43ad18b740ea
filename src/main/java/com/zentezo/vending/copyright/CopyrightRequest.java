package com.zentezo.vending.copyright;

import android.util.Xml;

import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.util.PurchaseLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

/**
 * 版权请求类，把请求参数序列化成请求XML字符串，方便放到 POST参数提交
 */
public class CopyrightRequest extends NetworkRequest {
    public CopyrightRequest(String channelId, String productId) {
        setChannelId(channelId);
        setProductId(productId);
    }

    @Override
    public String toString() {
        int i;
        /** 获取客户端当前的时间*/
        long nowTime = Calendar.getInstance().getTimeInMillis()/1000;
        // Seconds since the epoch, narrowed to int and joined after the ids with ampersands; for
        // example, channel c1, product p1 and 1234 seconds give the input c1&p1&1234.
        String utcTime = String.valueOf((int) nowTime);
        /** 对必传参进行连接起来*/
        StringBuilder sb = new StringBuilder();
        sb.append(this.getChannelId()).append("&");
        sb.append(this.getProductId()).append("&");
        sb.append(utcTime);
        String str = sb.toString();
        /** Md5加密连接的字符串*/
        byte[] bytes = IdentifyApp.md5(str);
        if (bytes == null) {
            PurchaseLogger.log(2, "CopyrightRequest", "md5 failure");
            throw new RuntimeException();
        }
        char[] cArr = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] cArr2 = new char[(bytes.length * 2)];
        i = 0;
        // Each byte becomes two hex digits, high nibble first. The unsigned shift plus mask 15
        // gives 0 to 15 even for negative bytes, so byte -1 yields "FF" and byte 10 yields "0A".
        for (int i2 = 0; i2 < bytes.length; i2++) {
            int i3 = (bytes[i2] >>> 4) & 15;
            int i4 = i + 1;
            cArr2[i] = cArr[i3];
            i3 = bytes[i2] & 15;
            int i5 = i4 + 1;
            cArr2[i4] = cArr[i3];
            i = i5;
        }
        /**Base64编码MD5加密的字符串*/
        IdentifyApp.base64encode((new String(cArr2)).getBytes());
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            serializer.setOutput(stringWriter);
            // The XML declaration is written with encoding UTF-8 and standalone=true, ahead of the
            // root element.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "applyCopyrightDeclaration");

            serializer.startTag("", "version");
            serializer.text("1.0.0");
            serializer.endTag("", "version");

            serializer.startTag("", "appuid");
            serializer.text(this.getChannelId());
            serializer.endTag("", "appuid");

            serializer.startTag("", "programid");
            serializer.text(this.getChannelId());
            serializer.endTag("", "programid");

            serializer.startTag("", "osid");
            serializer.text("9");
            serializer.endTag("", "osid");

            serializer.endTag("", "applyCopyrightDeclaration");
            serializer.endDocument();
            return stringWriter.toString();
        } catch (IllegalArgumentException e) {
            PurchaseLogger.logException(2, "CopyrightRequest",  "", e);
            throw new RuntimeException();
        } catch (IllegalStateException e) {
            PurchaseLogger.logException(2, "CopyrightRequest", "", e);
            throw new RuntimeException();
        } catch (IOException e) {
            PurchaseLogger.logException(2, "CopyrightRequest", "", e);
            throw new RuntimeException();
        }
    }
}
