/*
 * Backs the refresh button that Purchase.showPayDialog adds when the ViewConfig asks for
 * confirmation. A click closes the dialog and restarts the order with the prepared request.
 */
package mm.vending;

import android.app.Dialog;
import android.os.Message;
import android.view.View;

class ConfirmClickListener implements android.view.View.OnClickListener {
    final Purchase purchase;
    private final Dialog dialog;
    private final PurchaseRequest request;
    private final Message message;

    ConfirmClickListener(final Purchase purchase, Dialog dialog,
	    PurchaseRequest request, Message message) {
	this.purchase = purchase;
	this.dialog = dialog;
	this.request = request;
	this.message = message;
    }

    @Override
    public void onClick(View v) {
	dialog.dismiss();
	PurchaseTask task = new PurchaseTask(request, message);
	// Posting to the handler runs the task on the mm-purchase background thread, not on the thread
	// that delivered the click.
	purchase.handler.post(task);
    }
}
