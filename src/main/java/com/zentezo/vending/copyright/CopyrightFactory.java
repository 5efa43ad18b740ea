package com.zentezo.vending.copyright;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mm.vending.OnPurchaseListener;

import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;

/**
 * 版权工厂类
 *
 */
public class CopyrightFactory {
	private CopyrightDeclaration copyright;

	private final String name = "CopyrightFactory";
	private List copyrightProviders = new LinkedList();
    private Context context;
    /**
     * Because it is static, getStatusCode reports the status from the latest verification run by
     * any instance.
     */
    private static OnPurchaseListener.StatusCode statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_SUCCEED;

	public CopyrightFactory(Context context) {
		copyrightProviders.add(new CopyrightCache(context));
		copyrightProviders.add(new LocalCopyrightProvider(context));
		copyrightProviders.add(new CopyrightNetworkProvider(context));
		this.context = context;
		copyright = null;
	}

    private Boolean verifyCopyright(CopyrightRequest request, NetworkTask provider, String tAAC) {
    	String appId = request.getChannelId();
    	String str = provider.sendRequest(request);
		if (str == null) {
			statusCode = provider.getStatus();
			PurchaseLogger.log(2, "CopyrightFactory", " read copyright failed.code=" + statusCode);
			return false;
		} else {
			try {
				copyright = CopyrightParser.parse(str.getBytes(), "utf-8");
			} catch (Exception e) {
				statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_PARSE_FAIL;
				PurchaseLogger.logException(2, "CopyrightFactory", "copyright parse failed.code=" + statusCode, e);
				return false;
			}
			if (copyright == null) {
				statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_NOT_FOUND;
				PurchaseLogger.log(2, "CopyrightFactory", "copyright is null.code=" + statusCode);
				return false;
			} else if (!CopyrightUtil.verifySignatures(str, copyright, tAAC)) {
				copyright = null;
				statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_VALIDATE_FAIL;
				PurchaseLogger.log(2, "CopyrightFactory", "copyright verify failed, code=" + statusCode);
				return false;
			} else {
				PurchaseLogger.log(1, "CopyrightFactory", "Copyright validate success");
				//是否appid相等
				if (!copyright.getAppId().equals(appId) && !copyright.getAppId().equals("100000000000")) {
					statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_VALIDATE_FAIL;
					PurchaseLogger.log(2, "CopyrightFactory", "appid not same: " + appId + " - " + copyright.getContentSignature().getAppUid());
					return false;
				}
				//如果是从网络或本地文件读取的，存到数据库
				if ((provider instanceof CopyrightNetworkProvider) ||
						(provider instanceof LocalCopyrightProvider)) {
					new CopyrightCache(context).saveCopyright(appId, str, request.getImsiHash());
				}
				statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_SUCCEED;
			}
		}
		return true;
    }

	public CopyrightDeclaration fetchCopyright(CopyrightRequest request, OnPurchaseListener listener) {
		String wAAC = NetworkUtil.getCertificate();
		Iterator it = copyrightProviders.iterator();
		while (it.hasNext()) {
			NetworkTask provider = (NetworkTask) it.next();
			// Only the network attempt is announced to the listener, and onAfterDownload fires
			// only when that attempt succeeds.
			if (provider instanceof CopyrightNetworkProvider) {
				listener.onBeforeDownload();
			}
			Boolean success = verifyCopyright(request, provider, wAAC);
			if (success == false) continue;

            if (provider instanceof CopyrightNetworkProvider) {
                listener.onAfterDownload();
            }
            break;
		}
		return this.copyright;
	}

    public OnPurchaseListener.StatusCode getStatusCode() {
        return statusCode;
    }

    public Boolean isCopyrightValid() {
        boolean z;
        if (getStatusCode().equals(OnPurchaseListener.StatusCode.COPYRIGHT_VALIDATE_FAIL)) {
            z = false;
        } else {
            z = true;
        }
        return Boolean.valueOf(z);
    }
}
