/*
 * Handles the pay dialog's cancel button. A click closes the dialog and then tells the
 * ViewConfig's listener that billing ended with BILL_CANCEL_FAIL and no result map. Nothing is
 * posted to the purchase handler.
 */
package mm.vending;

import android.app.Dialog;
import android.view.View;

import com.zentezo.vending.ui.ViewConfig;

// 取消按钮事件监听器
class CancelClickListener implements android.view.View.OnClickListener {
    final Purchase purchase;
    private final Dialog dialog;
    private final ViewConfig payInfo;

    CancelClickListener(final Purchase purchase, Dialog dialog,
            ViewConfig payInfo) {
        this.purchase = purchase;
        this.dialog = dialog;
        this.payInfo = payInfo;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        payInfo.getListener().onBillingFinish(
                OnPurchaseListener.StatusCode.BILL_CANCEL_FAIL,
                null);
    }

}
