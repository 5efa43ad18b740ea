/*
 * Public entry point of the purchase flow. The constructor sets up static logging, app and
 * fingerprint state, reads the channel id and device type, and starts the mm-purchase
 * HandlerThread whose PurchaseHandler runs every later step. init, checkAndOrder, checkLicense and
 * unsubscribe each run checkPrerequisites first, which also initializes the client SDK once and
 * caches the IMSI and device id. Orders and unsubscribes then hand a message to a PurchaseFlags
 * thread, and PurchaseHandler later calls showPayDialog to collect the user's input.
 */
package mm.vending;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import com.zentezo.vending.auth2.PayRecordStore;
import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.cert.CertManager;
import com.zentezo.vending.cert.PurchaseFlags;
import com.zentezo.vending.fingerprint.AppIdentifier;
import com.zentezo.vending.ui.SecureKeypadDialog;
import com.zentezo.vending.ui.ViewConfig;
import com.zentezo.vending.unsubscribe.UnsubscribeThreadInfo;
import com.zentezo.vending.util.AppInfo;
import com.zentezo.vending.util.ChannelIdManager;
import com.zentezo.vending.util.ErrorReporter;
import com.zentezo.vending.util.NetworkUtil;
import com.zentezo.vending.util.PurchaseLogger;
import com.renlelio.wlan.MMClientSDK_ForPad;
import com.renlelio.wlan.phone.MMClientSDK_ForPhone;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

public final class Purchase {
    Context context;
    String appId;
    String channelId;
    /**
     * Set by the constructor to a PurchaseHandler on the mm-purchase thread; the package's click
     * listeners post their tasks to it.
     */
    Handler handler = null;
    /**
     * Becomes true once initSdk succeeds, so the client SDK is initialized and the IMSI and device
     * id are read at most once per Purchase.
     */
    private boolean certReady = false;
    /**
     * Replaced in the constructor by ErrorReporter.isPhoneDevice(). It chooses the phone or pad
     * SDK and is copied into requests as their debug-enabled flag.
     */
    Boolean isPhone = true;
    private String appKey;
    /**
     * Null until initSdk succeeds; copied into requests as the transaction id, while imsi travels
     * as the callback URL.
     */
    String deviceId = null;
    String imsi;
    /**
     * 初始化sdk
     * 
     * 
     * @return 返回初始化结果
     */
    private OnPurchaseListener.StatusCode initSdk() {
	int result;
	// SDK results 1 to 4 map to the four CERT_*_ERR statuses, and any other value counts as
	// success. An exception maps to CERT_ORTHER_ERR and leaves certReady false, so the next call
	// tries again.
	if (!certReady) {
	    if (!isPhone) {
		try {
		    result = MMClientSDK_ForPad.initialMMSDK(context,
			    NetworkUtil.createPadDress());
		} catch (Exception e) {
		    // 日志记录
		    PurchaseLogger.logException(2, "Purchase",
			    "init mmclientsdk failure", e);
		    return OnPurchaseListener.StatusCode.CERT_ORTHER_ERR;
		}
	    } else {
		try {
		    result = MMClientSDK_ForPhone.initialMMSDK(context,
			    NetworkUtil.createPhoneDress());
		} catch (Exception e) {
		    // 日志记录
		    PurchaseLogger.logException(2, "Purchase",
			    "init mmclientsdk failure", e);
		    return OnPurchaseListener.StatusCode.CERT_ORTHER_ERR;
		}
	    }
	    if (result == 1)
		return OnPurchaseListener.StatusCode.CERT_IMEI_ERR;
	    else if (result == 2)
		return OnPurchaseListener.StatusCode.CERT_APP_ERR;
	    else if (result == 3)
		return OnPurchaseListener.StatusCode.CERT_CONFIG_ERR;
	    else if (result == 4)
		return OnPurchaseListener.StatusCode.CERT_VALUE_ERR;
	    // The IMSI and device id are read from the same SDK variant that was just initialized.
	    if (isPhone) {
		imsi = MMClientSDK_ForPhone.getIMSI();
		deviceId = MMClientSDK_ForPhone.getDeviceID();
	    } else {
		deviceId = MMClientSDK_ForPad.getDeviceID_PAD();
		imsi = MMClientSDK_ForPad.getIMSI_PAD();
	    }
	    certReady = true;
	}
	return OnPurchaseListener.StatusCode.CERT_SUCCEED;
    }

    /**
     * 显示计费对话框
     * 
     * 
     * @param viewConfig
     *            视图配置
     */
    final void showPayDialog(final ViewConfig viewConfig) {
	// needCheck both adds the refresh button and makes PayClickListener require the verify-code
	// field.
	Boolean needCheck = viewConfig.getConfirmEnabled();
	// PayClickListener reads this flag when deciding whether the SMS code field is required.
	viewConfig.setCancelEnabled(isPhone);
	SecureKeypadDialog dialogHelper = new SecureKeypadDialog(context,
		viewConfig);
	final Dialog dialog = dialogHelper.buildDialog();
	if (needCheck) {
	    // This refresh request is built the same way order builds one, but its message of what
	    // 2001 is not sent here; ConfirmClickListener hands both to a new PurchaseTask, which
	    // fills the message with a fresh ViewConfig.
	    PurchaseRequest request = new PurchaseRequest(
		    viewConfig.getPositiveText(), false,
		    viewConfig.getStyle(), viewConfig.getListener());
	    request.setChannel(viewConfig.getRequest());
	    request.setAppName(appId);
	    request.setAppKey(appKey);
	    request.setContext(context);
	    request.setPurchase(this);
	    request.setDebugEnabled(isPhone);
	    request.setTransactionId(deviceId);
	    request.setCallbackUrl(imsi);
	    request.setProductName(channelId);
	    Message message = handler.obtainMessage(2001);
	    dialogHelper.setRefreshListener(new ConfirmClickListener(this,
		    dialog, request, message));
	}
	dialogHelper.setPayListener(new PayClickListener(this, needCheck,
		dialog, viewConfig, dialogHelper));
	dialogHelper.setCancelListener(new CancelClickListener(this, dialog,
		viewConfig));
	dialogHelper.setSmsListener(new SmsClickListener(this, dialogHelper,
		viewConfig));
	// When active is set, a long toast about a wrong verification answer appears before the
	// dialog. Any exception thrown while showing is reported as BILL_DIALOG_SHOWERROR instead of
	// propagating.
	try {
	    if (viewConfig.active) {
	    	Toast.makeText(context, "验证问题回答错误，请重试", Toast.LENGTH_LONG).show();
	    }
	    dialog.show();
	} catch (Exception e) {
	    viewConfig.getListener().onBillingFinish(
		    OnPurchaseListener.StatusCode.BILL_DIALOG_SHOWERROR, null);
	}
    }

    /**
     * 处理订单请求
     * 
     * 
     * @param payCode
     *            paycode
     * @param licenseCheck
     *            是否只校验授权，不定购
     * @param orderCount
     *            定购次数
     * @param listener
     *            计费回调监听器
     */
    private void order(String payCode, boolean licenseCheck, int orderCount,
	    OnPurchaseListener listener) {
	// A message of what 2002 is filled with the request and given to a PurchaseFlags thread;
	// PurchaseHandler then reads its arg1, 2000 to start the order or query and 2004 to show the
	// authorization dialog.
	Message message = handler.obtainMessage(2002);
	// 实例化购买参数
	PurchaseRequest request = new PurchaseRequest(payCode, licenseCheck,
		orderCount, listener);
	// A license check ignores orderCount, so checkLicense can pass 0, but a real order needs at
	// least 1. For example, orderCount 0 from checkAndOrder is reported as BILL_INVALID_ORDERCOUNT
	// before any environment check.
	if (!licenseCheck && orderCount <= 0) {
	    // 错误的定购次数
	    ErrorReporter.report(
		    OnPurchaseListener.StatusCode.BILL_INVALID_ORDERCOUNT, null,
		    request, listener);
	} else if (this.checkPrerequisites(listener, request)) {
	    // Checked only after the prerequisites, so a null pay code still causes SDK initialization
	    // first.
	    if (payCode == null) {
		ErrorReporter.report(
			OnPurchaseListener.StatusCode.ENV_PARAM_ERROR, null,
			request, listener);
	    } else {
		request.setAppName(appId);
		request.setAppKey(appKey);
		request.setContext(context);
		request.setDebugEnabled(isPhone);
		request.setPurchase(this);
		request.setTransactionId(deviceId);
		request.setCallbackUrl(imsi);
		request.setProductName(channelId);
		message.obj = request;
		PurchaseFlags pf = new PurchaseFlags(message);
		pf.start();
	    }
	}
    }

    /**
     * 验证SDK运行条件的先决条件
     * 
     * 
     * @param listener
     *            计费回调监听器
     * @param request
     *            PurchaseInfo的子类对象
     * @return 条件验证的结果
     */
    private boolean checkPrerequisites(OnPurchaseListener listener,
	    PurchaseInfo request) {
	// Checks run in a fixed order, and the first failure decides the outcome. A missing listener
	// or request only produces a log entry and a toast; later failures go through ErrorReporter.
	// True is returned only when every check passes, including initSdk.
	boolean result = false;
	if (listener == null) {
	    PurchaseLogger.log(2, "Purchase",
		    "SDK函数调用出错,错误码为：100001");
	    Toast.makeText(context, "SDK函数调用出错,错误码为：100001", Toast.LENGTH_SHORT).show();
	} else if (request == null) {
	    PurchaseLogger.log(2, "Purchase",
		    "SDK函数调用出错,错误码为：200001");
	    Toast.makeText(context, "SDK函数调用出错,错误码为：200001", Toast.LENGTH_SHORT).show();
	} else if (!NetworkUtil.isNetworkAvailable(context)) {
	    ErrorReporter.report(OnPurchaseListener.StatusCode.ENV_NETWORK_FAIL,
		    null, request, listener);
	} else if (!NetworkUtil.isTargetOperatorSim(context) && isPhone) {
	    ErrorReporter.report(OnPurchaseListener.StatusCode.ENV_NOT_CMCC,
		    null, request, listener);
	} else if (!isPhone) {
	    ErrorReporter.report(
		    OnPurchaseListener.StatusCode.ENV_NOTSUPPORT_PAD, null,
		    request, listener);
	} else if (appKey != null && appId != null) {
	    // While CertManager.ready is false, for example during the background certificate request
	    // started by init, orders, license checks and unsubscribes report ENV_INIT_RUNNING without
	    // touching the SDK.
	    if (!CertManager.ready) {
		// 正在申请证书
		ErrorReporter.report(
			OnPurchaseListener.StatusCode.ENV_INIT_RUNNING, null,
			request, listener);
	    } else {
		OnPurchaseListener.StatusCode initSdkResult = initSdk();
		if (!initSdkResult
			.equals(OnPurchaseListener.StatusCode.CERT_SUCCEED)) {
		    ErrorReporter.report(initSdkResult, null, request, listener);
		} else {
		    result = true;
		}
	    }
	} else {
	    // 参数错误
	    ErrorReporter.report(OnPurchaseListener.StatusCode.ENV_PARAM_ERROR,
		    null, request, listener);
	}
	return result;
    }

    /**
     * 定购计费点内容
     * 
     * 
     * @param payCode
     *            paycode
     * @param orderCount
     *            定购次数
     * @param listener
     *            计费回调监听器
     */
    public void checkAndOrder(String payCode, int orderCount,
	    OnPurchaseListener listener) {
	// Wraps the listener in a dynamic proxy whose handler is a PurchaseLogger, so every callback
	// passes through it. Only the interfaces that the listener's own class declares are proxied.
	PurchaseLogger invocationHandler = new PurchaseLogger(listener);
	listener = (OnPurchaseListener) Proxy.newProxyInstance(listener
		.getClass().getClassLoader(), listener.getClass()
		.getInterfaces(), invocationHandler);
	// The static lastPayCode records the pay code of the latest call for PurchaseLogger.
	PurchaseLogger.lastPayCode = payCode;
	this.order(payCode, false, orderCount, listener);
    }

    /**
     * 授权查询
     * 
     * 
     * @param payCode
     *            paycode
     * @param listener
     *            计费回调监听器
     */
    public void checkLicense(String payCode, OnPurchaseListener listener) {
	PurchaseLogger invocationHandler = new PurchaseLogger(listener);
	listener = (OnPurchaseListener) Proxy.newProxyInstance(listener
		.getClass().getClassLoader(), listener.getClass()
		.getInterfaces(), invocationHandler);
	PurchaseLogger.lastPayCode = payCode;
	// licenseCheck true with a count of 0 skips the order-count rule, and PurchaseHandler later
	// runs a QueryTask instead of a PurchaseTask.
	this.order(payCode, true, 0, listener);
    }

    /**
     * 清除所有本地缓存数据
     * 
     * 
     */
    public void clearCache() {
	// Clears the PayRecordStore that PurchaseTask's billing chain consults before its network
	// step.
	new PayRecordStore(context).clear();
    }

    /**
     * 
     * 获取SDK版本号
     * 
     */
    public String getSDKVersion() {
	// Reads a VERSION resource from the context's class loader. At most 15 bytes are taken in one
	// read, and trim removes the trailing zero bytes and whitespace.
	InputStream in = context.getClass().getClassLoader()
		.getResourceAsStream("VERSION");
	String version = null;
	byte[] ver = new byte[15];
	for (int i = 0; i < ver.length; i++) {
	    ver[i] = 0;
	}
	// Returns null with a toast when the resource is missing or reading fails, and "Unknown
	// version" when the resource is empty.
	if (in == null) {
	    Toast.makeText(context, "版本文件加载错误", Toast.LENGTH_SHORT).show();
	} else {
	    try {
		if (in.read(ver) != -1) {
		    version = new String(ver).trim();
		} else {
		    version = new String("Unknown version");
		}
		in.close();
	    } catch (IOException e) {
		Toast.makeText(context, "版本文件加载错误", Toast.LENGTH_SHORT).show();
	    }
	    if (version == null) {
		Toast.makeText(context, "版本文件加载错误", Toast.LENGTH_SHORT).show();
	    }
	}
	return version;

    }

    /**
     * 申请证书
     * 
     * 
     * @param listener
     *            申请证书结果监听器
     */
    public void init(OnPurchaseListener listener) {
	PurchaseInfo request = new PurchaseInfo();
	Boolean result = this.checkPrerequisites(listener, request);
	if (result) {
	    if (!isPhone) {
		ErrorReporter.report(OnPurchaseListener.StatusCode.CERT_SUCCEED,
			null, request, listener);
	    } else {
		OnPurchaseListener.StatusCode initSdkResult = this.initSdk();
		if (!initSdkResult
			.equals(OnPurchaseListener.StatusCode.CERT_SUCCEED)) {
		    ErrorReporter.report(initSdkResult, null, request, listener);
		} else {
		    // A checkSecCert result of 0 reports CERT_SUCCEED at once. Any other value clears
		    // CertManager.ready, which makes checkPrerequisites answer ENV_INIT_RUNNING, and
		    // starts CertManager's background application with this listener.
		    Boolean ready = (MMClientSDK_ForPhone.checkSecCert() == 0);
		    if (!ready) {
			CertManager.ready = false;
			CertManager crt = new CertManager(context, appId);
			crt.applyCertInBackground(listener, request);
		    } else {
			ErrorReporter.report(
				OnPurchaseListener.StatusCode.CERT_SUCCEED,
				null, request, listener);
		    }
		}
	    }
	}
    }

    /**
     * 设置计费请求的超时时间
     * 
     * 
     * @param connectionTimeout
     *            连接超时时间
     * @param readTimeout
     *            网络传输超时时间
     */
    public void setTimeout(int connectionTimeout, int readTimeout) {
	NetworkUtil.setTimeouts(readTimeout, connectionTimeout);
    }

    /**
     * 退订内容
     * 
     * 
     * @param payCode
     *            paycode
     * @param listener
     *            退订回调监听器
     */
    public void unsubscribe(String payCode, OnPurchaseListener listener) {
	PurchaseLogger invocationHandler = new PurchaseLogger(listener);
	OnPurchaseListener proxyListener = (OnPurchaseListener) Proxy.newProxyInstance(listener
		.getClass().getClassLoader(), listener.getClass()
		.getInterfaces(), invocationHandler);
	PurchaseLogger.lastPayCode = payCode;
	// The request is built before the checks so that failures can be reported against it; the pay
	// code travels as its server URL.
	UnsubscribeThreadInfo request = new UnsubscribeThreadInfo(context, appId,
		proxyListener);
	if (checkPrerequisites(listener, request)) {
	    if (payCode == null) {
		ErrorReporter.report(
			OnPurchaseListener.StatusCode.ENV_PARAM_ERROR, null,
			request, proxyListener);
	    } else {
		request.setDebugEnabled(isPhone);
		request.setTransactionId(deviceId);
		request.setCallbackUrl(imsi);
		request.setAppKey(appKey);
		request.setServerUrl(payCode);
		request.setContext(context);
		request.setProductName(channelId);
		// A message of what 2003 goes through a PurchaseFlags thread to PurchaseHandler, which
		// posts an UnsubscribeTask when arg1 is 2000.
		Message message = handler
			.obtainMessage(2003);
		message.obj = request;
		PurchaseFlags pf = new PurchaseFlags(message);
		pf.start();
	    }
	}
    }

    /**
     * 构造方法
     * 
     * 
     * @param appId
     *            应用ID
     * @param appKey
     *            秘钥key
     */
    public Purchase(Context ctx, String appId, String appKey, Boolean phoneMode) {
	// The phoneMode argument only controls PurchaseLogger debug output; the device type used for
	// billing comes from ErrorReporter.isPhoneDevice.
	this.context = ctx;
	this.appKey = appKey;
	this.appId = appId;
	PurchaseLogger.appId = appId;
	PurchaseLogger.loadLogLevelConfig();
	AppInfo.init();
	AppInfo.packageName = ctx.getApplicationInfo().packageName;
	this.channelId = ChannelIdManager.getChannelId(ctx);
	this.isPhone = ErrorReporter.isPhoneDevice();
	// Resets the static running flag, which DismissListener and PurchaseHandler also clear.
	PurchaseFlags.running = false;
	AppIdentifier.init(appId, appKey, ctx);
	PurchaseLogger.setDebugEnabled(phoneMode);
	// Every task posted to handler runs in turn on this single thread, so PurchaseTask,
	// BillingTask and the handler's own cases never overlap each other.
	HandlerThread dipatcher = new HandlerThread("mm-purchase");
	dipatcher.start();
	handler = new PurchaseHandler(this, dipatcher.getLooper(), ctx, appId,
		appKey);
    }
}
