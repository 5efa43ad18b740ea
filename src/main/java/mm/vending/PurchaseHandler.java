/*
 * Dispatches the purchase flow on the mm-purchase thread by message what. 2001 carries a
 * ViewConfig, 2002 an order or license request coming back from PurchaseFlags, and 2003 an
 * unsubscribe request. Each case either posts the next task back to this same handler or shows a
 * dialog, so the steps run one at a time.
 */
package mm.vending;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zentezo.vending.auth.AuthCallback;
import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.cert.PurchaseFlags;
import com.zentezo.vending.query.QueryTask;
import com.zentezo.vending.ui.ViewConfig;
import com.zentezo.vending.unsubscribe.UnsubscribeTask;
import com.zentezo.vending.unsubscribe.UnsubscribeThreadInfo;

class PurchaseHandler extends Handler {
    final Purchase purchase;
    private final Context context;
    private final String appId;
    private final String appKey;

    PurchaseHandler(Purchase purchase, Looper looper, Context ctx, String appId,
	    String appkey) {
	super(looper);
	this.purchase = purchase;
	context = ctx;
	this.appId = appId;
	this.appKey = appkey;
    }

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case 2001:
	    ViewConfig viewconf = ((ViewConfig) msg.obj);
	    // A set result flag comes with a wrong-password toast. Instead of reopening the dialog, a
	    // new PurchaseRequest is rebuilt from the ViewConfig, and a PurchaseTask restarts the
	    // order; its fresh ViewConfig comes back through this same case.
	    if (viewconf.getResultFlag()) {
		// 重新计费
		Toast.makeText(context, "密码输入错误，请重新输入", Toast.LENGTH_LONG)
			.show();
		PurchaseRequest request = new PurchaseRequest(
			viewconf.getPositiveText(), false,
			viewconf.getStyle(), viewconf.getListener());
		request.setChannel(viewconf.getRequest());
		request.setAppName(appId);
		request.setAppKey(appKey);
		request.setContext(context);
		request.setPurchase(purchase);
		// The debug flag comes from the ViewConfig's cancel-enabled value, which PurchaseTask last
		// set from the phone-mode flag.
		request.setDebugEnabled(viewconf.getCancelEnabled());
		request.setTransactionId(purchase.deviceId);
		request.setCallbackUrl(purchase.imsi);
		request.setProductName(purchase.channelId);
		request.setServerUrl(viewconf.getPositiveText());
		request.setChannel(viewconf.getRequest());
		Message message = purchase.handler
			.obtainMessage(2001);
		PurchaseTask payThread = new PurchaseTask(request, message);
		post(payThread);
	    } else {
		purchase.showPayDialog(viewconf);
	    }
	    break;
	case 2002:
	    // arg1 2000 clears the running flag and picks the task by request type, 2004 shows the
	    // authorization dialog, and any other arg1 does nothing.
	    if (2000 == msg.arg1) {
		// 返回成功
		PurchaseFlags.running = false;
		PurchaseRequest request = (PurchaseRequest) msg.obj;
		if (request.isLicenseCheck()) {
		    QueryTask task = new QueryTask(request);
		    post(task);
		} else {
		    Message message = obtainMessage(2001);
		    PurchaseTask payThread = new PurchaseTask(request, message);
		    post(payThread);
		}
	    } else if (2004 == msg.arg1) {
		// 无证书
		AuthCallback authCallback = new AuthCallback(context,
			(PurchaseInfo) msg.obj, appId, this);
		authCallback
			.setPurchaseListener(((PurchaseInfo) msg.obj)
				.getListener());
		Dialog dialog = authCallback.createDialog();
		// Closing this dialog clears PurchaseFlags.running through DismissListener.
		dialog.setOnDismissListener(new DismissListener(this));
		dialog.show();
	    }
	    break;
	case 2003:
	    if (2000 == msg.arg1) {
		UnsubscribeThreadInfo unsubscribeinfo = (UnsubscribeThreadInfo) msg.obj;
		UnsubscribeTask unsubThread = new UnsubscribeTask(unsubscribeinfo);
		post(unsubThread);
	    } else if (2004 == msg.arg1) {
		// 无证书
		AuthCallback authCallback = new AuthCallback(context,
			(PurchaseInfo) msg.obj, appId, this);
		authCallback
			.setPurchaseListener(((PurchaseInfo) msg.obj)
				.getListener());
		Dialog dialog = authCallback.createDialog();
		dialog.show();
	    }
	    break;
	default:
	    break;
	}
    }
}
