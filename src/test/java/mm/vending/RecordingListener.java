/*
 * Queues one string per finish callback and appends the map only when it is non-null; the four
 * download and apply callbacks record nothing. Being a LinkedBlockingQueue, it takes callbacks
 * from SDK threads while tests poll it from their own thread without extra locking.
 */
package mm.vending;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/** Queues each result the SDK reports as "init STATUS", "billing STATUS {map}" and so on. */
class RecordingListener extends LinkedBlockingQueue<String> implements OnPurchaseListener {
	public void onInitFinish(StatusCode status) {
		add("init " + status);
	}

	public void onBillingFinish(StatusCode status, HashMap map) {
		add("billing " + status + (map == null ? "" : " " + map));
	}

	public void onQueryFinish(StatusCode status, HashMap map) {
		add("query " + status + (map == null ? "" : " " + map));
	}

	public void onUnsubscribeFinish(StatusCode status) {
		add("unsubscribe " + status);
	}

	public void onBeforeDownload() {
	}

	public void onAfterDownload() {
	}

	public void onBeforeApply() {
	}

	public void onAfterApply() {
	}
}
