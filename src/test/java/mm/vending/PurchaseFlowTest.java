/*
 * Drives the vending SDK's order, licence query and unsubscribe flows end to end against
 * MmBillingServer, whose URL each test puts in NetworkUtil.serverUrl. setUp fakes the phone, makes
 * a Purchase and waits for its init. tearDown quits the handler's looper and resets static state.
 * Results arrive as strings on RecordingListener's queue. Helpers post a ready request to
 * purchase.handler, work the pay dialog on that handler's thread, and read fields from the XML
 * requests the server recorded.
 */
package mm.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import servers.MmBillingServer;
import com.renlelio.wlan.MMClientSDK_ForPad;
import com.zentezo.vending.auth2.PayRecordStore;
import com.zentezo.vending.billing.CountdownHandler;
import com.zentezo.vending.cert.PurchaseFlags;
import com.zentezo.vending.copyright.CopyrightParser;
import com.zentezo.vending.fingerprint.IdentifyApp;
import com.zentezo.vending.unsubscribe.UnsubscribeNetwork;
import com.zentezo.vending.unsubscribe.UnsubscribeRequest;
import com.zentezo.vending.unsubscribe.UnsubscribeThreadInfo;
import com.zentezo.vending.util.NetworkUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** Ordering, the licence check and unsubscribing against the stand-in billing server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
	private static final String APP_ID = "300000000001";
	private static final String APP_KEY = "0123456789ABCDEF";
	private static final String PAY_CODE = "30000000000101";
	private static final String IMSI = "460001234567890";
	/**
	 * The text of the button pay() clicks; find compares it with the whole button text, spaces
	 * included.
	 */
	private static final String PAY = "支  付";

	private Activity activity;
	private MmBillingServer server;
	private Purchase purchase;
	private final RecordingListener listener = new RecordingListener();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimOperator("46000");
		phone.setSubscriberId(IMSI);
		phone.setDeviceId("860000000000001");
		server = new MmBillingServer();
		// Set before the Purchase is created, so every request in the test reaches the local
		// server.
		NetworkUtil.serverUrl = server.url();
		purchase = new Purchase(activity, APP_ID, APP_KEY, true);
		purchase.init(listener);
		assertEquals("init CERT_SUCCEED", next());
	}

	@After
	public void tearDown() {
		purchase.handler.getLooper().quit();
		// These are static, so without the reset a countdown or running flag would carry into the
		// next test.
		CountdownHandler.remainingSeconds = 0;
		PurchaseFlags.running = false;
		server.stop();
		NetworkUtil.serverUrl = null;
	}

	private String next() throws InterruptedException {
		// poll returns null after 20 seconds, so a missing callback fails the assertion instead of
		// hanging the test.
		return listener.poll(20, TimeUnit.SECONDS);
	}

	/** Goes on as the certificate step does once the copyright step has passed. */
	private void startBehindCopyright(boolean licenseCheck) throws Exception {
		// The setter names don't match what they carry here: setTransactionId gets the Purchase's
		// device id, setCallbackUrl its imsi and setProductName its channel id.
		PurchaseRequest request = new PurchaseRequest(PAY_CODE, licenseCheck, 1, listener);
		request.setAppName(APP_ID);
		request.setAppKey(APP_KEY);
		request.setContext(activity);
		request.setDebugEnabled(true);
		request.setPurchase(purchase);
		request.setTransactionId(purchase.deviceId);
		request.setCallbackUrl(purchase.imsi);
		request.setProductName(purchase.channelId);
		request.setChannel(CopyrightParser.parse(("<MM_Application_Copyright_Declaration><APPID>" + APP_ID
				+ "</APPID><contentSignature><programID>P1</programID><certificate>CERT</certificate>"
				+ "<signature>SIG</signature></contentSignature></MM_Application_Copyright_Declaration>").getBytes(), "utf-8"));
		purchase.handler.obtainMessage(2002, 2000, 0, request).sendToTarget();
	}

	private Dialog awaitDialog(Dialog previous) throws Exception {
		// Polls up to 400 times at 50 ms, about 20 seconds, for a dialog other than previous whose
		// window is attached, so a dialog that was only created does not count. Passing the old
		// dialog waits for its replacement after a wrong input. On timeout the message lists
		// whatever the listener received instead.
		for (int i = 0; i < 400; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != previous && dialog.getWindow().getDecorView().isAttachedToWindow()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no pay dialog; " + listener);
	}

	private Dialog order() throws Exception {
		startBehindCopyright(false);
		return awaitDialog(null);
	}

	/** Types and clicks on the thread that shows the dialog, as the device would. */
	private void onDialogThread(final Runnable action) throws Exception {
		// Waits at most 10 seconds. An empty action also works as a barrier: when it has run,
		// everything the handler queued before it has run too.
		final CountDownLatch done = new CountDownLatch(1);
		purchase.handler.post(new Runnable() {
			public void run() {
				action.run();
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private void pay(final Dialog dialog, final String answer, final String password) throws Exception {
		// View id 0 is the answer field and id 1 the password field, which exists only when the
		// server has a pay password set.
		onDialogThread(new Runnable() {
			public void run() {
				((EditText) dialog.findViewById(0)).setText(answer);
				if (password != null) {
					((EditText) dialog.findViewById(1)).setText(password);
				}
				find(dialog.getWindow().getDecorView(), Button.class, PAY).performClick();
			}
		});
	}

	/** The first view of the type (with the text, when given) in the tree. */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		// With a text given, only TextView types can match, since the cast runs only then. The
		// search is pre-order, so a matching parent wins over its children; the result is null
		// when nothing matches.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String field(String body, String tag) {
		int start = body.indexOf("<" + tag + ">");
		// Gives the text between the first opening tag and the first closing tag. For "<a>x</a>"
		// and tag a, start is 0, the text starts at 0+1+2=3 and ends at 4, giving "x". The result
		// is null only when the opening tag is absent, and an empty element gives an empty string.
		return start < 0 ? null : body.substring(start + tag.length() + 2, body.indexOf("</" + tag + ">"));
	}

	private String lastRequest(String type) {
		String found = null;
		// Later matches overwrite earlier ones, so the result is the last request of that type in
		// the server's recorded order, or null.
		for (String request : server.getRequests()) {
			if (request.contains("<MsgType>" + type + "</MsgType>")) {
				found = request;
			}
		}
		return found;
	}

	@Test
	public void orderCountZeroAndANullPayCodeAreRefused() throws Exception {
		// Both refusals are reported before checkAndOrder returns, since poll without a timeout
		// takes only what is already queued.
		purchase.checkAndOrder(PAY_CODE, 0, listener);
		assertEquals("billing BILL_INVALID_ORDERCOUNT", listener.poll());
		purchase.checkAndOrder(null, 1, listener);
		assertEquals("billing ENV_PARAM_ERROR", listener.poll());
	}

	@Test
	public void aSecondOrderWhileOneRunsIsRefused() throws Exception {
		PurchaseFlags.running = true;
		purchase.checkAndOrder(PAY_CODE, 1, listener);
		assertEquals("billing AUTH_FORBID_CHECK_CERT", next());
		assertTrue(server.getRequests().isEmpty());
	}

	@Test
	public void theCopyrightServiceRefusesAndTheOrderEndsThere() throws Exception {
		purchase.checkAndOrder(PAY_CODE, 1, listener);
		assertEquals("billing COPYRIGHT_NETWORK_FAIL", next());
		assertTrue(server.getRequests().get(0).startsWith("/taac "));
		assertEquals(APP_ID, field(server.getRequests().get(0), "appuid"));
		assertNull(lastRequest("Trusted2AuthReq"));
	}

	@Test
	public void theAuthRequestCarriesTheOrderAndAnOrderableReplyOpensThePayDialog() throws Exception {
		server.setPayPassword("135790");
		Dialog dialog = order();
		String auth = lastRequest("Trusted2AuthReq");
		assertEquals(PAY_CODE, field(auth, "PayCode"));
		assertEquals(APP_ID, field(auth, "AppID"));
		assertEquals("P1", field(auth, "ProgramId"));
		assertEquals(IdentifyApp.md5(IMSI.getBytes()), field(auth, "imsi"));
		assertEquals(IdentifyApp.md5("860000000000001".getBytes()), field(auth, "imei"));
		assertEquals("0000000000", field(auth, "ChannelID"));
		assertFalse(field(auth, "Signature").isEmpty());

		View root = dialog.getWindow().getDecorView();
		assertNotNull(find(root, ImageView.class, null).getDrawable());
		assertTrue(dialog.findViewById(0).isShown());
		assertTrue(dialog.findViewById(1).isShown());
		for (int digit = 0; digit <= 9; digit++) {
			assertNotNull(find(root, Button.class, String.valueOf(digit)));
		}
	}

	@Test
	public void cancelEndsTheOrder() throws Exception {
		final Dialog dialog = order();
		assertNull(dialog.findViewById(1));
		onDialogThread(new Runnable() {
			public void run() {
				find(dialog.getWindow().getDecorView(), Button.class, "取  消").performClick();
			}
		});
		assertEquals("billing BILL_CANCEL_FAIL", next());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void payWithoutAnAnswerAsksForItAndKeepsTheDialog() throws Exception {
		Dialog dialog = order();
		// A lone space counts as no answer: a toast appears, the dialog stays and no subscribe
		// request is sent.
		pay(dialog, " ", null);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(lastRequest("Trusted2SubscribeReq"));
	}

	@Test
	public void payWithTheAnswerIsAnsweredUnpaid() throws Exception {
		Dialog dialog = order();
		String auth = server.getRequests().get(0);
		pay(dialog, server.getAnswer(), null);
		assertEquals("billing BILL_NO_ABILITY", next());
		String subscribe = lastRequest("Trusted2SubscribeReq");
		assertEquals(server.getAnswer(), field(subscribe, "CheckAnswer"));
		assertEquals(field(auth, "imsi"), field(subscribe, "imsi"));
		assertEquals(field(auth, "sidSignature"), field(subscribe, "sidSignature"));
	}

	@Test
	public void aPaidReplyMustStillPassTheLicenceCheck() throws Exception {
		// Reply code 0 alone does not give success; the listener gets AUTH_VALIDATE_FAIL.
		server.setReply("0");
		pay(order(), server.getAnswer(), null);
		assertEquals("billing AUTH_VALIDATE_FAIL", next());
	}

	@Test
	public void aWrongAnswerBringsANewCaptcha() throws Exception {
		Dialog dialog = order();
		String answer = server.getAnswer();
		// One extra digit makes the answer wrong. The server's answer is read again for the new
		// dialog that replaces the old one.
		pay(dialog, answer + "0", null);
		Dialog again = awaitDialog(dialog);
		assertEquals("验证问题回答错误，请重试", ShadowToast.getTextOfLatestToast());
		pay(again, server.getAnswer(), null);
		assertEquals("billing BILL_NO_ABILITY", next());
	}

	@Test
	public void aWrongPasswordIsAskedForAgain() throws Exception {
		server.setPayPassword("135790");
		Dialog dialog = order();
		pay(dialog, server.getAnswer(), "111111");
		Dialog again = awaitDialog(dialog);
		assertEquals("密码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
		pay(again, server.getAnswer(), "135790");
		assertEquals("billing BILL_NO_ABILITY", next());
		assertEquals("135790", field(lastRequest("Trusted2SubscribeReq"), "PayPwd"));
	}

	@Test
	public void aNullPayCodeIsRefusedForTheLicenceCheckAndUnsubscribing() {
		purchase.checkLicense(null, listener);
		assertEquals("query ENV_PARAM_ERROR", listener.poll());
		purchase.unsubscribe(null, listener);
		assertEquals("unsubscribe ENV_PARAM_ERROR", listener.poll());
	}

	@Test
	public void aStoredRecordThatFailsTheLicenceCheckIsAskedAgainAndAnsweredUnlicensed() throws Exception {
		String imsi = IdentifyApp.md5(IMSI.getBytes());
		// NotBefore 0 and NotAfter Long.MAX_VALUE put any clock inside the validity range, so the
		// record fails the check on something other than its dates. It is stored base64 encoded
		// together with the IMSI's md5.
		String licence = "<Signature_content><PayCode>" + PAY_CODE + "</PayCode><AppID>" + APP_ID + "</AppID><imsi>" + imsi
				+ "</imsi><NotBefore>0</NotBefore><NotAfter>" + Long.MAX_VALUE + "</NotAfter></Signature_content><SignatureValue></SignatureValue>";
		new PayRecordStore(activity).saveRecord(APP_ID, PAY_CODE, IdentifyApp.base64encode(licence.getBytes()), null, null,
				"order-1", imsi);
		// With the licence check on, the flow queries the server, and its default reply gives
		// QUERY_NOT_FOUND.
		startBehindCopyright(true);
		assertEquals("query QUERY_NOT_FOUND", next());
		String query = lastRequest("Trusted2QueryReq");
		assertEquals(PAY_CODE, field(query, "PayCode"));
		assertEquals(APP_ID, field(query, "AppID"));
		assertEquals(imsi, field(query, "imsi"));
		assertEquals(IdentifyApp.md5("860000000000001".getBytes()), field(query, "imei"));
	}

	/** Goes on as Purchase.unsubscribe does once its checks have passed. */
	private void unsubscribe(String channelId) {
		// Set as the real call would set it, so the test without a channel id can see the task
		// clear it.
		PurchaseFlags.running = true;
		UnsubscribeThreadInfo request = new UnsubscribeThreadInfo(activity, APP_ID, listener);
		request.setDebugEnabled(true);
		request.setCallbackUrl(purchase.imsi);
		request.setAppKey(APP_KEY);
		request.setServerUrl(PAY_CODE);
		request.setProductName(channelId);
		purchase.handler.obtainMessage(2003, 2000, 0, request).sendToTarget();
	}

	@Test
	public void anUnsubscribeGetsTheServersStatusAndTheNextCallIsNotRefused() throws Exception {
		unsubscribe(purchase.channelId);
		assertEquals("unsubscribe UNSUB_NOT_FOUND", next());
		String unsubscribe = lastRequest("Trusted2UnSubsReq");
		assertEquals(PAY_CODE, field(unsubscribe, "PayCode"));
		assertEquals(APP_ID, field(unsubscribe, "AppID"));

		// the task clears its flag right after the callback: let it end first
		onDialogThread(new Runnable() {
			public void run() {
			}
		});
		purchase.unsubscribe(PAY_CODE, listener);
		assertEquals("unsubscribe COPYRIGHT_NETWORK_FAIL", next());
	}

	@Test
	public void anUnsubscribeAnsweredWithAnUnlistedCodeIsNoSuccess() throws Exception {
		server.setReply("99");
		unsubscribe(purchase.channelId);
		assertEquals("unsubscribe AUTH_UNDEFINED_ERROR", next());
	}

	@Test
	public void anUnsubscribeWithoutAChannelIdIsReportedOnceAndEnds() throws Exception {
		unsubscribe(null);
		assertEquals("unsubscribe CHANNEL_ERROR", next());
		// After the barrier no second status is queued and the running flag is clear.
		onDialogThread(new Runnable() {
			public void run() {
			}
		});
		assertNull(listener.poll());
		assertFalse(PurchaseFlags.running);
	}

	@Test
	public void anUnsubscribeWhoseXmlCannotBeMadeIsNotSent() throws Exception {
		// After this call and with setSignValid(false), building the request's XML fails: process
		// returns false with XML_EXCPTION_ERROR and nothing is sent.
		MMClientSDK_ForPad.DestorySecCert(null);
		UnsubscribeRequest request = new UnsubscribeRequest();
		request.setSignValid(false);
		request.setAppId(APP_ID);
		request.setPayCode(PAY_CODE);
		request.setAuthCode(APP_KEY);
		UnsubscribeNetwork network = new UnsubscribeNetwork(activity);
		assertFalse(network.process(request, null));
		assertEquals(OnPurchaseListener.StatusCode.XML_EXCPTION_ERROR, network.getStatus());
		assertTrue(server.getRequests().isEmpty());
	}
}
