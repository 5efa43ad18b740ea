/*
 * Handles the dialog's SMS button. It resets focus, starts the dialog's countdown, then asks
 * SmsRequestFactory for a verify code, passing the ViewConfig message that PurchaseTask filled
 * with the pay code.
 */
package mm.vending;

import android.view.View;

import com.zentezo.vending.sms.SmsRequestFactory;
import com.zentezo.vending.ui.SecureKeypadDialog;
import com.zentezo.vending.ui.ViewConfig;

class SmsClickListener implements android.view.View.OnClickListener {
    final Purchase purchase;
    private final SecureKeypadDialog dialogHelper;
    private final ViewConfig payInfo;

    SmsClickListener(final Purchase purchase, SecureKeypadDialog dialogHelper,
            ViewConfig payInfo) {
        this.purchase = purchase;
        this.dialogHelper = dialogHelper;
        this.payInfo = payInfo;
    }

    @Override
    public void onClick(View v) {
        dialogHelper.resetFocus();
        dialogHelper.startCountdown();
        // The request is made from the click handler itself rather than posted to the purchase
        // handler.
        SmsRequestFactory smsThread = new SmsRequestFactory(purchase.context,
                payInfo.getMessage());
        // 请求验证码
        smsThread.requestVerifyCode();
    }
}
