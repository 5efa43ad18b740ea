/*
 * Runs when the user presses pay in the SecureKeypadDialog. It first checks the input fields the
 * dialog shows, and returns with a toast if a required one is empty. When AppIdentifier is
 * enabled, it also requires a ready app signature. Only after these checks does it close the
 * dialog and copy the entered answer, password and SMS code, plus ViewConfig and Purchase state,
 * into a SubscribeRequest. It then posts a BillingTask to the purchase handler with a message of
 * what 2001 carrying the ViewConfig, the case PurchaseHandler uses either to retry the order or to
 * show the dialog again.
 */
package mm.vending;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zentezo.vending.fingerprint.AppIdentifier;
import com.zentezo.vending.ui.BillingTask;
import com.zentezo.vending.ui.SecureKeypadDialog;
import com.zentezo.vending.ui.SubscribeRequest;
import com.zentezo.vending.ui.ViewConfig;
import com.zentezo.vending.util.ChannelIdManager;

class PayClickListener implements android.view.View.OnClickListener {
    final Purchase purchase;
    private final Boolean needVerifyCode;
    private final Dialog dialog;
    private final ViewConfig payInfo;
    private final SecureKeypadDialog dialogHelper;

    PayClickListener(final Purchase purchase, Boolean needVerifyCode,
            Dialog dialog, ViewConfig payInfo,
            SecureKeypadDialog dialogHelper) {
        this.purchase = purchase;
        this.needVerifyCode = needVerifyCode;
        this.dialog = dialog;
        this.payInfo = payInfo;
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void onClick(View v) {
        // Stays empty unless AppIdentifier is enabled; the request carries this value as its
        // dynamic mark either way.
        String dynamicMark = "";
        // needVerifyCode is the ViewConfig's confirm-enabled flag, passed in by showPayDialog;
        // when it is set, an empty answer field blocks submission.
        if (needVerifyCode) {
            EditText verifyCodeEditText = (EditText) dialog
                    .findViewById(0);
            verifyCodeEditText
                    .setText(verifyCodeEditText.getText().toString().trim());
            if (verifyCodeEditText != null
                    && verifyCodeEditText.getText().toString().length() == 0) {
                Toast.makeText(purchase.context, "请输入验证码", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        // Which field is required depends on the ViewConfig: a cancelable config checks the
        // password field, and otherwise a config with cancel disabled and failed set checks the
        // SMS code field. A field that is absent or hidden is never required.
        if (payInfo.getCancelable()) {
            EditText payPwdEditText = (EditText) dialog
                    .findViewById(1);
            if (payPwdEditText == null || !payPwdEditText.isShown()) {
                // 无需输密文本框，什么都不做
            } else if (payPwdEditText.getText().toString().length() == 0) {
                // 未输入支付密码
                Toast.makeText(purchase.context, "请输入支付密码", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } else if (!payInfo.getCancelEnabled() && payInfo.getFailed()) {
            EditText randomEditText = (EditText) dialog
                    .findViewById(3);
            if (randomEditText == null || !randomEditText.isShown()) {
                // 无需输密文本框，什么都不做
            } else if (randomEditText.getText().toString().length() == 0) {
                // 未输入密码
                Toast.makeText(purchase.context, "请收入短信验证码",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The signature must be fetched before sending. Status -6 keeps the dialog open so the
        // user can press pay again, while any other nonzero status closes it and ends billing with
        // BILL_DYMARK_CREATE_ERROR.
        if (AppIdentifier.enabled) {
            dynamicMark = AppIdentifier.getAppSignature();
            int status = AppIdentifier.getLastError();
            // 指纹仍在获取中
            if (status == -6) {
                Toast.makeText(purchase.context, "指纹正在获取中,请稍后再试",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (status != 0) {
                dialog.dismiss();
                payInfo.getListener()
                        .onBillingFinish(
                                OnPurchaseListener.StatusCode.BILL_DYMARK_CREATE_ERROR,
                                null);
                return;
            }
        }
        // The dialog closes before the request is built, so every later outcome, including a
        // missing channel id, reaches the user only through the listener.
        dialog.dismiss();
        // Several setters take values from differently named ViewConfig getters, following how
        // PurchaseTask filled the ViewConfig: the pay code stored as positive text becomes the app
        // id, the pay code stored as message becomes the session id, and the certificate stored as
        // negative text becomes the verify code.
        SubscribeRequest subscribeRequet = new SubscribeRequest();
        subscribeRequet.setChannelId(purchase.appId);
        subscribeRequet.setDynamicMark(dynamicMark);
        subscribeRequet.setCheckAnswer(dialogHelper.getAnswer());
        subscribeRequet.setCheckId(payInfo.getTitle());
        subscribeRequet.setImei(purchase.deviceId);
        subscribeRequet.setImsi(purchase.imsi);
        subscribeRequet.setSignValid(purchase.isPhone);
        subscribeRequet.setPayPwd(dialogHelper.getPassword());
        subscribeRequet.setRandomPwd(dialogHelper.getSmsCode());
        subscribeRequet.setSubsNumb(payInfo.getStyle());
        subscribeRequet.setSessionId(payInfo.getMessage());
        subscribeRequet.setAppId(payInfo.getPositiveText());
        subscribeRequet.setVerifyCode(payInfo.getNegativeText());
        subscribeRequet.setSubscribed(payInfo.getDismissed());
        subscribeRequet.setSigned(payInfo.getCancelable());
        subscribeRequet.setPadMode(payInfo.getConfirmEnabled().booleanValue());
        // A null channel id from ChannelIdManager.getChannelId ends the flow by reporting
        // ChannelIdManager.status, and no billing task is posted.
        if (purchase.channelId == null) {
            payInfo.getListener().onBillingFinish(ChannelIdManager.status,
                    null);
        } else {
            subscribeRequet.setChannelId3(purchase.channelId);
            Message message = purchase.handler
                    .obtainMessage(2001);
            message.obj = payInfo;
            BillingTask billingThread = new BillingTask(subscribeRequet,
                    message, purchase.context);
            purchase.handler.post(billingThread);
        }
    }
}
