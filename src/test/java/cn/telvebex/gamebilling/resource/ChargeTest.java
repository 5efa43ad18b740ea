/*
 * Robolectric tests of the Charge billing calls against a local TelvebexBillingServer. Each test
 * starts a call and waits until its callback or toast arrives. It then checks the query string the
 * server last received and what the user was shown. tearDown stops the server after every test.
 */
package cn.telvebex.gamebilling.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import servers.TelvebexBillingServer;

import com.nordanix.game.R;
import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    private TelvebexBillingServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = new TelvebexBillingServer();
        mContext = RuntimeEnvironment.getApplication();
        // the game's start hands the billing SDK its context
        Robolectric.buildActivity(UnityLauncherActivity.class).setup();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls every 25 ms for at most 400 rounds, about 10 seconds, and idles the main looper each
     * round so posted callbacks and toasts can run; it fails if the condition is still false at
     * the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void chargeSendsTheGivenArgumentsAndReportsUnpaidAsFailureAndPaidAsToast() throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        // The server starts unpaid. The empty phone number is left out of the query, and the space
        // in the code is form-encoded as a plus, giving Pi=001&VERICODE=12+34.
        Charge.charge(mServer.url("/buy"), "001", "", "12 34", new Charge.ChargeCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure(String message) {
                result.set(message);
            }
        });
        await(() -> result.get() != null);
        assertEquals(mContext.getString(R.string.gc_billing_fail), result.get());
        assertEquals("Pi=001&VERICODE=12+34", mServer.getLastQuery());
        // An unpaid result reaches only the callback, as the billing-fail string; no toast is
        // shown.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Once the server is paid, a null callback is accepted and success shows up as the
        // billing-ok toast.
        mServer.setPaid(true);
        // With a null code, VERICODE is dropped from the query and the phone number is sent as
        // uAccount.
        Charge.charge(mServer.url("/buy"), "002", "13800000000", null, null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mContext.getString(R.string.gc_billing_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Pi=002&uAccount=13800000000", mServer.getLastQuery());
    }

    @Test
    public void verifyGamePlayerHandsOnTheServersMessage() throws Exception {
        // The paid server's reply text, paid, is what verifyGamePlayer passes to onSuccess.
        mServer.setPaid(true);
        final AtomicReference<String> result = new AtomicReference<String>();
        Charge.verifyGamePlayer(mServer.url("/player"), new Charge.GamePlayerCallback() {
            @Override
            public void onSuccess(String message) {
                result.set(message);
            }

            @Override
            public void onFailure(String message) {
                result.set("failure");
            }
        });
        await(() -> result.get() != null);
        assertEquals("paid", result.get());
        // The player check sends no query string, so the server records none.
        assertNull(mServer.getLastQuery());
    }
}
