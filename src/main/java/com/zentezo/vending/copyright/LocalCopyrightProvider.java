package com.zentezo.vending.copyright;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.vending.OnPurchaseListener;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.util.PurchaseLogger;

/**
 * 版权本地资源文件读取类
 *
 */
public class LocalCopyrightProvider implements NetworkTask{
	private final String name = "CopyrightLocal";
	private OnPurchaseListener.StatusCode statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_SUCCEED;
    private Context context;
	public LocalCopyrightProvider(Context context) {
		this.context = context;
	}

	@Override
	public Boolean process(NetworkRequest request, String response) {
		return null;
	}

	@Override
	public OnPurchaseListener.StatusCode getStatus() {
		return this.statusCode;
	}

	@Override
	public NetworkResponse getResponse() {
		return null;
	}

	/**
	 * 读取本地资源文件中的版权信息
	 */
	@Override
	public String sendRequest(NetworkRequest request) {
		InputStream inputStream = context.getClass().getClassLoader().getResourceAsStream("CopyrightDeclaration.xml");
		StringBuilder stringBuilder = new StringBuilder();
		//如果读取不了，返回失败
		if (inputStream == null) {
			statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_LOCAL_LOADFAILED;
			PurchaseLogger.log(2, "CopyrightLocal", "failed to read local copyright.code=" + statusCode);
			return null;
		}
		//逐行读取文件内容
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			// readLine drops line terminators, so the lines are joined with no separator between
			// them.
			while (bufferedReader.ready()) {
				stringBuilder.append(bufferedReader.readLine());
			}
			bufferedReader.close();
		} catch (IOException e) {
			statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_LOCAL_LOADFAILED;
			PurchaseLogger.log(2, "CopyrightLocal", "failed to read local copyright.code=" + statusCode);
		}
		PurchaseLogger.log(0, "CopyrightLocal", "LOCAL Copyright->" + stringBuilder.toString());
		return stringBuilder.toString();
	}

}
