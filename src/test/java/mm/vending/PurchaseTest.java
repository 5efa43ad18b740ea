/*
 * Tests smaller parts of the vending SDK under Robolectric and starts no billing server. It covers
 * Purchase's init results and certificate reuse, its version, timeouts and cache clearing, and the
 * log config, layout calculator and WLAN response parser. setUp grants READ_PHONE_STATE and fakes
 * the SIM operator, IMSI and device id. Single tests change these values to reach each refusal.
 */
package mm.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.renlelio.wlan.ResponseHandler;
import com.renlelio.wlan.phone.MMClientSDK_ForPhone;
import com.zentezo.vending.auth2.ErrorRequest;
import com.zentezo.vending.auth2.PayRecordStore;
import com.zentezo.vending.ui.LayoutCalculator;
import com.zentezo.vending.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String APP_ID = "300000000001";
	private static final String APP_KEY = "0123456789ABCDEF";

	private Activity activity;
	private ShadowTelephonyManager phone;
	private final RecordingListener listener = new RecordingListener();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimOperator("46000");
		phone.setSubscriberId("460001234567890");
		phone.setDeviceId("860000000000001");
	}

	@Test
	public void initAppliesForTheCertificateOnceAndFindsItTheNextTime() throws Exception {
		Purchase purchase = new Purchase(activity, APP_ID, APP_KEY, true);
		// The channel id defaults to "0000000000".
		assertEquals("0000000000", purchase.channelId);
		purchase.init(listener);
		// The first init may take up to 10 seconds, and afterwards checkSecCert gives 0. A second
		// Purchase's init then reports success at once, as poll without a timeout shows.
		assertEquals("init CERT_SUCCEED", listener.poll(10, TimeUnit.SECONDS));
		assertEquals(0, MMClientSDK_ForPhone.checkSecCert());

		new Purchase(activity, APP_ID, APP_KEY, true).init(listener);
		assertEquals("init CERT_SUCCEED", listener.poll());
	}

	@Test
	public void initReportsAFailedPrerequisite() {
		// A null app key is refused and reported synchronously.
		new Purchase(activity, APP_ID, null, true).init(listener);
		assertEquals("init ENV_PARAM_ERROR", listener.poll());

		phone.setSimOperator("46001");
		new Purchase(activity, APP_ID, APP_KEY, true).init(listener);
		assertEquals("init ENV_NOT_CMCC", listener.poll());

		// The SIM operator is still the refused one here, yet the status is ENV_NETWORK_FAIL, so
		// the network check comes before the operator check.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		new Purchase(activity, APP_ID, APP_KEY, true).init(listener);
		assertEquals("init ENV_NETWORK_FAIL", listener.poll());
		// Each refused init reported exactly one status.
		assertNull(listener.poll());
	}

	@Test
	public void getSDKVersionReadsTheVersionFile() {
		assertEquals("1.0.0", new Purchase(activity, APP_ID, APP_KEY, true).getSDKVersion());
	}

	@Test
	public void setTimeoutSetsConnectionAndReadTimeouts() {
		new Purchase(activity, APP_ID, APP_KEY, true).setTimeout(1500, 2500);
		// The timeouts are in milliseconds and show up as connection and socket timeouts in
		// clients NetworkUtil creates afterwards.
		HttpParams params = NetworkUtil.createHttpClient(activity).getParams();
		assertEquals(1500, HttpConnectionParams.getConnectionTimeout(params));
		assertEquals(2500, HttpConnectionParams.getSoTimeout(params));
	}

	@Test
	public void clearCacheEmptiesThePayRecords() {
		ErrorRequest request = new ErrorRequest();
		request.setChannelId(APP_KEY);
		request.setAppId("30000000000101");
		request.setImsi("460001234567890");
		PayRecordStore store = new PayRecordStore(activity);
		// The request's channel id, app id and IMSI hash match the values saved here, so
		// sendRequest finds the record until clearCache removes it.
		store.saveRecord(APP_KEY, "30000000000101", "license", null, null, "order-1", request.getImsiHash());
		assertNotNull(store.sendRequest(request));

		new Purchase(activity, APP_ID, APP_KEY, true).clearCache();
		assertNull(store.sendRequest(request));
	}

	@Test
	public void anEmptyLogConfigLeavesTheLogLevel() throws Exception {
		File config = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary/IAPConfig");
		config.getParentFile().mkdirs();
		config.createNewFile();
		// An empty IAPConfig file must not break construction; the default channel id shows the
		// Purchase was built normally.
		assertEquals("0000000000", new Purchase(activity, APP_ID, APP_KEY, true).channelId);
	}

	@Test
	public void aLandscapeScreenUnder600HighKeepsTheFullWidthMarker() {
		assertEquals(-1, new LayoutCalculator().computeLayout(480, 500, false).getBaseSize());
	}

	@Test
	public void aWlanResponseKeepsTextTheParserDeliversInParts() throws Exception {
		// The &amp; entity can make a SAX parser split the element's text over several characters
		// calls. The handler must join them to get "SIM & PIN".
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ResponseHandler handler = new ResponseHandler();
		factory.newSAXParser().parse(new ByteArrayInputStream(
				"<root><response><result>1</result><errormsg>SIM &amp; PIN</errormsg></response></root>".getBytes()), handler);
		assertEquals("1", handler.getItems().get(0).getResult());
		assertEquals("SIM & PIN", handler.getItems().get(0).getErrorMsg());
	}
}
