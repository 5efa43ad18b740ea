/*
 * Runs one order round on the mm-purchase thread. It builds an ErrorRequest from the
 * PurchaseRequest and passes it through a BillingChain of the local PayRecordStore and then
 * AuthNetwork. The result becomes either a listener report or a ViewConfig for the pay dialog. The
 * ViewConfig goes out on the Message given to the constructor, which every caller creates with
 * what 2001, so PurchaseHandler either shows the dialog or retries. An instance handles one
 * request, and its Message can be sent only once.
 */
package mm.vending;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.zentezo.vending.auth2.AuthNetwork;
import com.zentezo.vending.auth2.AuthResponse;
import com.zentezo.vending.auth2.ErrorRequest;
import com.zentezo.vending.auth2.PayRecordStore;
import com.zentezo.vending.billing.BillingChain;
import com.zentezo.vending.copyright.CopyrightDeclaration;
import com.zentezo.vending.fingerprint.AppIdentifier;
import com.zentezo.vending.ui.ViewConfig;
import com.zentezo.vending.util.ErrorReporter;
import com.zentezo.vending.util.PurchaseLogger;

import java.util.HashMap;

public class PurchaseTask implements Runnable {

    private final String threadTag = "PurchaseThread";
    private OnPurchaseListener listener;
    private String appKey;
    private int count = 1;
    private Context context;
    private Boolean needPin = true;
    private boolean certReady;
    private CopyrightDeclaration channelInfo;
    private String phoneNumber;
    private String orderId;
    private String signature;
    private Message message;
    private String imsi;
    private String channelId;
    private PurchaseRequest request;

    /**
     * Fields are renamed on the way in: appKey takes the payCode, channelId the app id, orderId
     * the app key, phoneNumber the device id, and needPin the phone-mode flag.
     */
    public PurchaseTask(PurchaseRequest request, Message message) {
	appKey = request.getServerUrl();
	listener = request.getListener();
	count = request.getOrderCount();
	channelId = request.getAppName();
	orderId = request.getAppKey();
	context = request.getContext();
	channelInfo = request.getChannel();
	this.message = message;
	needPin = request.getDebugEnabled();
	phoneNumber = request.getTransactionId();
	imsi = request.getCallbackUrl();
	this.request = request;
    }

    /**
     * A null or empty dynamic question turns fingerprinting off in the static AppIdentifier, which
     * PayClickListener checks. Otherwise gathering the signature starts now, before the user can
     * press pay.
     */
    private void handleDyQuestion(final AuthResponse response) {
	String dyQuestion = response.getDynamicQuestion();
	PurchaseLogger
		.log(1, threadTag, "dyQuestion-->" + dyQuestion);
	if (dyQuestion == null || dyQuestion.equals("")) {
	    AppIdentifier.enabled = false;
	} else {
	    AppIdentifier.enabled = true;
	    AppIdentifier.gatherAppSignature(dyQuestion, response.getPayCode());
	}
    }

    protected void requestOrder() {
	ErrorRequest request = new ErrorRequest();
	request.setProductId(orderId);
	request.setChannelId(channelId);
	request.setAppId(appKey);
	// The channel id comes from the PurchaseRequest's product name; without it no chain is run and
	// CHANNEL_ERROR is reported.
	String cid = this.request.getProductName();
	if (cid == null) {
	    ErrorReporter.report(OnPurchaseListener.StatusCode.CHANNEL_ERROR,
		    null, this.request, listener);
	    PurchaseLogger.log(1, threadTag, "read channelID failed");
	    return;
	}
	request.setChannelId2(cid);
	// The order count is sent as text, so a count of 3 becomes "3".
	request.setSubsNumb("" + count);
	request.setPictureSize(""
		+ ErrorReporter.getPictureSize((Activity) context));
	request.setImei(phoneNumber);
	request.setImsi(imsi);
	request.setSignValid(needPin);
	// The content signature provides both the program id here and the certificate passed to the
	// chain.
	signature = channelInfo.getContentSignature().getProgramId();
	request.setProgramId(signature);
	// 定义处理链条
	BillingChain billingChain = new BillingChain();
	// 添加缓存预处理节点
	PayRecordStore cacheAuth = new PayRecordStore(context);
	billingChain.addHandler(cacheAuth);
	// 添加网络请求节点
	AuthNetwork netAuth = new AuthNetwork(context);
	billingChain.addHandler(netAuth);
	Boolean result = billingChain.process(request, channelInfo
		.getContentSignature().getCertificate());
	AuthResponse authResponse = (AuthResponse) billingChain.getResponse();
	// Successful processing reports the chain status with the OrderId. A missing or unorderable
	// response reports the status alone. Only an orderable response that did not succeed goes on
	// to build the pay dialog.
	if (result) {
	    HashMap<String, String> info = new HashMap<String, String>();
	    info.put("OrderId", authResponse.getOrderId());
	    ErrorReporter.report(billingChain.getStatus(), info, this.request,
		    listener);
	} else if (authResponse == null) {
	    ErrorReporter.report(billingChain.getStatus(), null, this.request,
		    listener);
	} else if (!authResponse.isOrderable()) {
	    ErrorReporter.report(billingChain.getStatus(), null, this.request,
		    listener);
	} else {
	    // 处理动态问题
	    handleDyQuestion(authResponse);
	    Boolean payResult = authResponse.isPayable();
	    // The subscription number field is Base64 text. A decode failure reports the chain status
	    // and stops; otherwise the decoded bytes become the dialog icon.
	    byte[] sub = authResponse.getSubsNumb().getBytes();
	    try {
		sub = AppIdentifier.decodeBase64(new String(sub));
	    } catch (Exception e) {
		PurchaseLogger.log(1, threadTag,
			"base 64 decrypt license file failure");
		ErrorReporter.report(billingChain.getStatus(), null,
			this.request, listener);
		return;
	    }
	    Bitmap btm = BitmapFactory.decodeByteArray(sub, 0, sub.length);
	    ViewConfig viewInfo1 = new ViewConfig();
	    viewInfo1.setIcon(btm);
	    viewInfo1.setTitle(authResponse.getStaticMark());
	    viewInfo1.setMessage(authResponse.getPayCode());
	    // A channel id of "1" makes the config cancelable, which PayClickListener treats as
	    // requiring the payment password field when it is shown.
	    certReady = authResponse.getChannelId().equals("1");
	    viewInfo1.setCancelable(certReady);
	    viewInfo1.setCancelEnabled(authResponse.isBillable());
	    viewInfo1.setListener(listener);
	    viewInfo1.setStyle(count);
	    // Positive text keeps the pay code and negative text the certificate; PayClickListener and
	    // PurchaseHandler read them back under those names.
	    viewInfo1.setPositiveText(appKey);
	    viewInfo1.setNegativeText(channelInfo.getContentSignature().getCertificate());
	    viewInfo1.setConfirmEnabled(payResult);
	    viewInfo1.setRequest(channelInfo);
	    viewInfo1.setCancelEnabled(needPin);
	    message.obj = viewInfo1;
	    message.sendToTarget();// 发送信息给Handler
	}
    }

    @Override
    public void run() {
	requestOrder();
    }
}
