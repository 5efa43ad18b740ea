/*
 * Drives the phone authorization dialog by reacting to clicks and focus changes on the
 * PhoneAuthView controls. It calls the SDK's sidSign_PAD twice: first to request an SMS code, then
 * to submit the code the user entered. Requesting a code starts a background CountdownTask that
 * ticks through the shared CountdownHandler. Every failure, success and cancel path sets the
 * static CountdownHandler.remainingSeconds to 0, which ends that task. Success posts the
 * PurchaseInfo to the supplied Handler and dismisses the dialog, while cancel reports
 * CERT_REQUEST_CANCEL to the callback's purchase listener.
 */
package com.zentezo.vending.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.zentezo.vending.billing.CountdownHandler;
import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.cert.PurchaseFlags;
import com.zentezo.vending.util.ErrorReporter;
import com.renlelio.wlan.MMClientSDK_ForPad;
import com.renlelio.wlan.SignView;

import mm.vending.OnPurchaseListener;

/**
 * 事件处理
 */
public class AuthEventHandler implements View.OnClickListener, View.OnFocusChangeListener {
    private PhoneAuthView authView;

    private Context context;

    private AuthCallback callback;

    private final Dialog dialog;

    /**
     * Package-visible so CountdownTask can post its tick and finish messages through it.
     */
    CountdownHandler messenger;

    private Handler handler;

    private PurchaseInfo purchaseInfo;

    public AuthEventHandler(Context context, PurchaseInfo purchaseInfo, AuthCallback callback, PhoneAuthView authView, CountdownHandler messenger, Dialog dialog, Handler handler) {
        this.authView = authView;
        this.dialog = dialog;
        this.messenger = messenger;

        this.callback = callback;
        this.context = context;
        this.purchaseInfo = purchaseInfo;

        this.handler = handler;
    }

    /**
     * 切换虚拟键盘
     */
    private void hideKeyboard() {
        final InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the soft keyboard's current state rather than forcing it hidden.
        inputManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 短信下发后60秒倒计时
     */
    private void startCountdown() {
        // Set before the thread starts, because CountdownTask checks this static field first and
        // would finish at once if it still held 0.
        CountdownHandler.remainingSeconds = 60;
        new Thread(new CountdownTask(this)).start();
    }

    /**
     * 请求授权码
     */
    private void requestSmsCode() {
        // 获取手机授权码
        SignView mSignViewForReq = MMClientSDK_ForPad.sidSign_PAD(context, authView.getDeviceNameText(), authView.getPhoneText(), null);
        // The handled result codes are 1, 0, 2, 3, 6 and 7; any other value leaves the view and
        // the countdown untouched.
        int nResult = mSignViewForReq.getResult();
        System.out.println("msg=" + mSignViewForReq.getErrMsg());
        // Result 1 moves focus to the code field as success does, but shows the SDK's own message
        // in red and toggles the keyboard.
        if (nResult == 1) {
            this.authView.prepareAuthCodeEntry();
            this.authView.showMessage(mSignViewForReq.getErrMsg(), Color.RED);
            hideKeyboard();
        } else if (nResult == 2) {// 生成SID失败
            authView.showMessage("生成SID失败,请重新申请手机授权码", Color.RED);
            this.authView.resetAfterFailure();
            // Zeroing the shared counter ends the CountdownTask that onClick started just before
            // this call, and that task then posts its finish message.
            CountdownHandler.remainingSeconds = 0;

        } else if (nResult == 3) {
            authView.showMessage("准备PKI密钥对失败,请重新申请手机授权码", Color.RED);
            this.authView.resetAfterFailure();
            CountdownHandler.remainingSeconds = 0;

        } else if (nResult == 6) {// 请求参数错误
            authView.showMessage("申请参数错误，请核对手机号码是否正确", Color.RED);
            this.authView.resetAfterFailure();
            CountdownHandler.remainingSeconds = 0;

        } else if (nResult == 7) {
            authView.showMessage("申请参数错误，请核对手机号码是否正确", Color.RED);
            this.authView.resetAfterFailure();
            CountdownHandler.remainingSeconds = 0;

        } else if (nResult == 0) { // 申请成功
            // 获取焦点，使用户输入验证码
            this.authView.prepareAuthCodeEntry();
            this.authView.showMessage("短信已经下发，收到短信后后请您输入验证码。", Color.BLUE);
        }
    }

    /**
     * 确定授权
     */
    private void submitAuthorization() {
        // This is the same SDK call as the request, now with a null device name plus the phone
        // number and the entered code.
        SignView submitSidView = MMClientSDK_ForPad.sidSign_PAD(context, null, authView
                .getPhoneText(), authView.getAuthCodeText());
        // The handled results here are 0, 4, 5, 6 and 7; other values change nothing on screen.
        int nResult = submitSidView.getResult();

        if (nResult == 0) { // 申请成功
            // obtainMessage binds the message to handler, so sendToTarget delivers it there with
            // purchaseInfo in obj.
            Message message = handler.obtainMessage();
            message.what = 2002;
            message.arg1 = 2000;
            message.obj = purchaseInfo;
            message.sendToTarget();
            // The purchase is marked as no longer running and the countdown is stopped before the
            // dialog closes.
            PurchaseFlags.running = false;

            CountdownHandler.remainingSeconds = 0;
            dialog.dismiss();

        } else if (nResult == 4) {// 申请失败
            authView.showMessage("申请失败，请重新申请", Color.RED);
            this.authView.resetAfterFailure();
            CountdownHandler.remainingSeconds = 0;
        } else if (nResult == 5) {// 安全凭证保存失败
            authView.showMessage("安全凭证保存失败，请重申安全凭证", Color.RED);
            this.authView.resetAfterFailure();
            CountdownHandler.remainingSeconds = 0;

        } else if (nResult == 6) {// 请求参数错误
            authView.showMessage("申请参数错误，请核对手机号码是否正确", Color.RED);
            this.authView.resetAfterFailure();
            CountdownHandler.remainingSeconds = 0;

        } else if (nResult == 7) {
            authView.showMessage("申请参数错误，请核对手机号码是否正确", Color.RED);
            this.authView.resetAfterFailure();
            CountdownHandler.remainingSeconds = 0;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int elementID = v.getId();

        // View ids are compared with PhoneAuthView's fixed ids, which createInputRow,
        // createButtonRow and styleRequestButton assign.
        if (elementID == this.authView.confirmButtonId) { // 确定

            this.authView.refocusAuthCode();

            // Submits only when the trimmed code is non-empty; validateAuthCode has already shown
            // either the error or the progress text.
            if (this.authView.validateAuthCode()) {
                submitAuthorization();
            }

        } else if (elementID == authView.requestCodeButtonId) { // 请求短信授权码

            // The clicked view is the request button, so the cast holds. startCountdown runs
            // before requestSmsCode so that any failure branch, which zeroes remainingSeconds,
            // stops the countdown just started.
            if (this.authView.validateInputs()) {
                messenger.setButton((Button) v);
                startCountdown();
                requestSmsCode();
            }
        } else if (elementID == authView.cancelButtonId) { // 取消
            // Cancel stops the countdown, sets the static AuthCallback.cancelled and clears
            // PurchaseFlags.running before the dialog is dismissed.
            CountdownHandler.remainingSeconds = 0;
            AuthCallback.cancelled = true;
            PurchaseFlags.running = false;

            dialog.dismiss();
            ErrorReporter.report(OnPurchaseListener.StatusCode.CERT_REQUEST_CANCEL, null, purchaseInfo, callback.getPurchaseListener());
            return;

        } else if (elementID == authView.authCodeFieldId) { // 验证码

            authView.focusAuthCodeInput();

        } else if (elementID == authView.deviceNameFieldId) { // 设备名称

            authView.focusDeviceNameInput();

        } else if (elementID == authView.phoneFieldId) { // 手机号码

            authView.focusPhoneInput();
        }
    }

    /**
     * 焦点变化事件
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        int elementID = v.getId();

        // Only the phone field reacts to focus changes, and it is validated when it loses focus;
        // the other two branches do nothing.
        if (elementID == authView.authCodeFieldId) { // 验证码
        } else if (elementID == authView.deviceNameFieldId) { // 设备名称
        } else if (elementID == authView.phoneFieldId) { // 手机号码
            authView.validatePhoneOnFocusLost(hasFocus);
        }
    }
}
