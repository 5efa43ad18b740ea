/*
 * Sets the static PurchaseFlags.running flag to false whenever the authorization dialog that
 * PurchaseHandler shows for result code 2004 is dismissed.
 */
package mm.vending;

import android.content.DialogInterface;

import com.zentezo.vending.cert.PurchaseFlags;

class DismissListener implements DialogInterface.OnDismissListener {
    final PurchaseHandler handler;

    DismissListener(PurchaseHandler handler) {
	this.handler = handler;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
	PurchaseFlags.running = false;

    }

}
