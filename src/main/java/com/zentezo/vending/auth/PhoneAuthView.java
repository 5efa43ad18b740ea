/*
 * Builds the phone authorization form in code, with all sizes derived from the one width passed to
 * the constructor. The form has an instruction row, a panel with phone, device-name and auth-code
 * rows (the last holding the request-code button), an error line and a confirm/cancel row. The
 * constructor computes sizes, creates views and then lays them out, so getRootLayout and
 * bindListeners are usable only afterwards. Validation methods write feedback into the shared
 * errorText line and shake the offending field, while AuthEventHandler drives them and the
 * enable/disable helpers. The confirm button starts disabled and is only enabled by
 * prepareAuthCodeEntry.
 */
package com.zentezo.vending.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhoneAuthView {

    /**
     * Fixed view ids set on the buttons and fields; AuthEventHandler compares clicked and focused
     * view ids with these, so each must stay distinct.
     */
    public final int confirmButtonId = 1001; // 确认button id
    public final int cancelButtonId = 1002; // 取消button id

    public final int requestCodeButtonId = 1003; // 请求授权码button id

    public final int phoneFieldId = 2001; // 手机号码 field id

    public final int deviceNameFieldId = 2002; // 设备名称 field id

    public final int authCodeFieldId = 2003; // 验证码 field id

    /**
     * The label strings also act as keys: createInputRow picks each field's id, width and key
     * listener by comparing its label with phoneLabel and deviceNameLabel.
     */
    private final String phoneLabel = "手 机 号 码 ：";
    private final String deviceNameLabel = "设 备 名 称 ：";
    private final String authCodeLabel = "手机授权码 ：";
    private final String confirmText = "确  认";
    private final String cancelText = "取  消";
    private final String requestCodeText = "获取授权码";

    /**
     * Last accepted device name; the field is reset to it on cancel, and validateDeviceName
     * compares the typed text with it.
     */
    String deviceName; // 设备名称

    private Context context;

    private AuthCallback listener;

    private LinearLayout rootLayout;
    private AutoCompleteTextView phoneInput;

    EditText deviceNameInput;
    private EditText authCodeInput;
    private TextView errorText;

    /**
     * Defaults only: the constructor always calls computeLayoutSizes, whose two branches overwrite
     * all four of these.
     */
    private int inputWidth = 150; // view 宽度设定
    private int labelWidth = 100;
    private int buttonWidth = 120;
    private int buttonHeight = 50;

    private int contentWidth;

    private final float smallTextSize = 14;
    private final float largeTextSize = 20;
    private final float buttonTextSize = 12;

    private Button confirmButton;
    private Button cancelButton;

    private TextView instructionText;

    private Button requestCodeButton;

    public PhoneAuthView(Context context, AuthCallback listener,
                         String deviceName, int contentWidth) {

        this.context = context;
        this.listener = listener;
        // 设置宽
        computeLayoutSizes(contentWidth);
        // 配置设备名称
        if (deviceName == null) {
            // Build.DEVICE is the platform's device name, used when the caller passes null.
            this.deviceName = Build.DEVICE;
        } else {
            this.deviceName = deviceName;
        }
        // 创建views
        createViews();
        // createViews needs deviceName, and buildLayout needs both the views and the computed
        // sizes, so the constructor's steps must keep this order.
        buildLayout(context);
    }

    /*** 辅助方法：尺寸取整 **/
    private int toPixels(float size, Context context) {
        // Truncates toward zero, so 319.2 becomes 319; the result is used directly as a pixel
        // count.
        return (int) size;
    }

    /*** 辅助方法：设置圆角*/
    private Drawable createRoundRectDrawable(float topLeft, float topRight,
                                             float bottomRight, float bottomLeft, int color) {
        // RoundRectShape expects eight values, an x and a y radius for each corner clockwise from
        // top-left, so each argument is repeated. The button row passes (0, 0, 20, 20) to round
        // only its bottom corners.
        float[] radii = new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft};
        RoundRectShape rr = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);

        return drawable;
    }

    private Drawable createPressableBackground(int height, int[] colors,
                                               int width, int round) {
        // 正常按钮图标
        GradientDrawable normalIcon = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors[0],
                colors[1]});
        // colors must hold at least six entries: 0 and 1 are the normal gradient's top and bottom,
        // 2 is its border, and 3 to 5 are the same for the pressed state. width is the border
        // thickness and round is the radius of every corner.
        normalIcon.setStroke(width, colors[2]);
        normalIcon.setShape(GradientDrawable.RECTANGLE);
        normalIcon.setCornerRadii(new float[]{round, round, round, round,
                round, round, round, round});

        // 压下按钮图标
        GradientDrawable pressedIcon = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors[3],
                colors[4]});
        pressedIcon.setStroke(width, colors[5]);
        pressedIcon.setShape(GradientDrawable.RECTANGLE);
        pressedIcon.setCornerRadii(new float[]{round, round, round, round,
                round, round, round, round});

        // 按钮状态
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set, so the empty catch-all must be
        // added last; pressed and focused share the pressed look.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressedIcon);
        drawable.addState(new int[]{}, normalIcon);

        return drawable;
    }

    private Button styleRequestButton(Button button) {
        // The width is a quarter of inputWidth, placed beside the auth code field that takes 0.7
        // of it; for example, 456 gives 114 and 319.
        LayoutParams params = new LayoutParams(toPixels((float) (inputWidth * 0.25), context),
                LayoutParams.FILL_PARENT);
        button.setLayoutParams(params);
        button.setPadding(2, 2, 2, 2);
        button.setText(requestCodeText);
        button.setTextSize(12);
        button.setTextColor(0xff51606c);
        // Applies the active look before the id and listener are set; setOnClickListener below
        // also makes the button clickable.
        enableRequestButton();
        button.setId(requestCodeButtonId);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * 返回单行多域布局
     */
    private LinearLayout createInputRow(Context context, EditText inputField, String label) {
        // 单行
        LinearLayout inputRow = new LinearLayout(context);
        // Each row is horizontal: a label of labelWidth, then the field, and in the auth code row
        // also the request button.
        LayoutParams rowParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        inputRow.setLayoutParams(rowParams);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(5, 2, 5, 2);
        // label信息
        TextView inputLabel = new TextView(context);
        // Unlike the other text in this view, the label size is given explicitly in dip.
        inputLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);
        inputLabel.setTextColor(0xff51606c);
        inputLabel.setText(label);

        inputLabel.setBackgroundColor(0xffedebe9);
        // label布局
        LayoutParams lParam = new LayoutParams(toPixels(labelWidth, context),
                LayoutParams.WRAP_CONTENT);

        inputLabel.setLayoutParams(lParam);
        inputLabel.setPadding(0, 5, 0, 5);
        inputLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputLabel.setLines(1);
        inputRow.addView(inputLabel);
        // 设置 input field
        inputField.setLines(1);
        // setLines(1) together with setSingleLine keeps each field one line high, with no
        // wrapping.
        inputField.setSingleLine();
        inputRow.addView(inputField);

        // Fields are told apart only by their label text; any label other than the phone and
        // device-name ones is treated as the auth code row.
        if (label.equals(phoneLabel)) {
            inputField.setWidth(toPixels(inputWidth, context));
            // DigitsKeyListener with no arguments accepts only the digits 0 to 9, with no sign or
            // decimal point.
            inputField.setKeyListener(new DigitsKeyListener());
            inputField.setId(phoneFieldId);

        } else if (label.equals(deviceNameLabel)) {
            inputField.setWidth(toPixels(inputWidth, context));
            inputField.setId(deviceNameFieldId);

        } else {
            inputField.setWidth(toPixels(((float) (inputWidth * 0.7)), context));
            inputField.setId(authCodeFieldId);
            // This adds the single shared requestCodeButton, so the else branch may run only once
            // per PhoneAuthView; adding a view that already has a parent throws
            // IllegalStateException.
            Button requestCodeButton = styleRequestButton(this.requestCodeButton);
            inputRow.addView(requestCodeButton);
        }
        // 设置回调函数
        inputField.setOnFocusChangeListener(listener);

        return inputRow;
    }

    /**
     * 说明信息
     */
    private LinearLayout createInstructionRow(Context context,
                                              TextView instructionText) {
        // The instruction text is inputWidth plus labelWidth wide, which equals contentWidth up to
        // rounding, for example 456 + 114 = 570.
        LinearLayout instructionRow = new LinearLayout(context);

        LayoutParams rowParams =
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        instructionRow.setLayoutParams(rowParams);
        instructionRow.setGravity(Gravity.CENTER_HORIZONTAL);
        instructionRow.setPadding(10, 2, 10, 2);

        // 使用instruction text view
        instructionText.setWidth(toPixels(inputWidth + labelWidth, context));
        instructionText.setBackgroundColor(Color.WHITE);
        instructionText.setTextColor(0xff51606c);
        instructionText.setTextSize(largeTextSize);
        instructionText.setText("  请输入您的手机号码，设备名称，短信授权码进行设备授权。");
        instructionRow.addView(this.instructionText);

        return instructionRow;
    }

    private void computeLayoutSizes(int layoutWidth) {
        // Widths up to 700 use 95% of the width with an 80/20 input/label split, and wider ones
        // use 90% with a 70/30 split. For example, 600 gives content 570, input 456, label 114 and
        // buttons 228 by 57, while 1000 gives 900, 630, 270 and 360 by 90.
        if (layoutWidth <= 700) {
            contentWidth = (int) (layoutWidth * 0.95);
            inputWidth = (int) (contentWidth * 0.80);
            labelWidth = (int) (contentWidth * 0.20);
            buttonWidth = (int) (contentWidth * 0.40);
            buttonHeight = (int) (buttonWidth * 0.25);

        } else {
            contentWidth = (int) (layoutWidth * 0.90);
            inputWidth = (int) (contentWidth * 0.70);
            labelWidth = (int) (contentWidth * 0.30);
            buttonWidth = (int) (contentWidth * 0.40);
            buttonHeight = (int) (buttonWidth * 0.25);
        }
    }

    /**
     * 设置错误view
     */
    private void showError(int color, String message) {
        // Same effect as showMessage, with the arguments in the other order.
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setTextColor(color);
        this.errorText.setText(message);
    }

    /**
     * 设置布局
     */
    private void buildLayout(Context context) {
        LayoutParams rootParams =
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // The rows are added in their vertical order on screen: instruction, input panel, error
        // line, buttons.
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setPadding(0, 20, 0, 0);

        // 1. title row
        LinearLayout instructionLayout = createInstructionRow(context,
                instructionText);
        this.rootLayout.addView(instructionLayout);

        // 2. 输入单元行
        LinearLayout fieldsLayout = createInputForm();
        this.rootLayout.addView(fieldsLayout);

        // 3. 错误信息行
        LinearLayout errorLayout = createErrorRow(context, errorText);
        this.rootLayout.addView(errorLayout);

        // 4. 按钮行
        LinearLayout buttonsLayout = createButtonRow(context);
        this.rootLayout.addView(buttonsLayout);
    }

    /**
     * 设备名称变更确认
     */
    private void confirmDeviceNameChange(final String newDeviceName) {
        // The dialog is only shown here; the answer arrives later through
        // DeviceNameConfirmListener or DeviceNameCancelListener, so the caller does not wait for
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("设备名称将改为 " + newDeviceName + " ,是否确认修改?");
        builder.setPositiveButton("确认", new DeviceNameConfirmListener(this,
                newDeviceName));
        builder.setNegativeButton("取消", new DeviceNameCancelListener(this));
        builder.create().show();
    }

    /**
     * 辅助方法：设置虚线背景
     */
    private Drawable createDashedBackground(int height, int[] colors,
                                            int width, int round) {
        GradientDrawable normalIcon = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors[0],
                colors[1]});
        // The border is drawn dashed, with 4-pixel dashes and 4-pixel gaps. colors needs at least
        // three entries: 0 and 1 for the gradient and 2 for the border.
        normalIcon.setStroke(width, colors[2], 4, 4);
        normalIcon.setShape(GradientDrawable.RECTANGLE);
        normalIcon.setCornerRadii(new float[]{round, round, round, round,
                round, round, round, round});

        StateListDrawable drawable = new StateListDrawable();

        // There is a single catch-all state, so pressed and focused look the same as normal.
        drawable.addState(new int[]{}, normalIcon);
        return drawable;
    }

    /**
     * 设置button 行
     */
    private LinearLayout createButtonRow(Context context) {
        // The row holds confirm, a spacer and cancel at 0.4, 0.2 and 0.4 of contentWidth, for
        // example 228 + 114 + 228 = 570.
        LinearLayout row = new LinearLayout(context);
        LayoutParams rowParams =
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(15, 10, 15, 10);

        // 设置确定按鈕
        confirmButton.setPadding(2, 2, 2, 2);
        confirmButton.setText(confirmText);
        confirmButton.setTextSize(largeTextSize);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setWidth(toPixels(buttonWidth, context));
        confirmButton.setHeight(buttonHeight);

        // The confirm button starts disabled and grey until a code can be entered.
        disableButton(confirmButton);
        confirmButton.setClickable(false);
        confirmButton.setTextColor(Color.GRAY);

        confirmButton.setId(confirmButtonId);
        row.addView(confirmButton);

        // 设置中间空白
        TextView space = new TextView(context);
        space.setWidth((int) (contentWidth * 0.20));
        row.addView(space);

        // 设置取消按鈕
        cancelButton = new Button(context);
        // cancelButton is created only in this method, not in createViews, so bindListeners must
        // not run before buildLayout.
        cancelButton.setPadding(2, 2, 2, 2);
        cancelButton.setText(cancelText);
        cancelButton.setTextSize(largeTextSize);
        cancelButton.setWidth(toPixels(buttonWidth, context));
        cancelButton.setHeight(buttonHeight);
        // Cancel is enabled at once, and no method of this class disables it.
        enableButton(cancelButton);
        cancelButton.setId(cancelButtonId);
        row.addView(cancelButton);

        // 对整行进行背景设置
        row.setBackgroundDrawable(createRoundRectDrawable(0, 0, 20, 20,
                0xFFe2e0db));

        return row;
    }

    /**
     * 布局错误信息行
     */
    private LinearLayout createErrorRow(Context context, TextView errorText) {
        // The error line has the same width as the instruction text, is one line high and stays
        // hidden until a message is shown.
        LinearLayout row = new LinearLayout(context);
        LayoutParams rowParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.setPadding(5, 10, 5, 10);

        // 设置错误信息
        errorText.setWidth(toPixels(inputWidth + labelWidth, context));
        errorText.setSingleLine();
        errorText.setBackgroundColor(Color.WHITE);
        errorText.setTextColor(0xff51606c);
        errorText.setTextSize(smallTextSize);
        errorText.setVisibility(TextView.GONE);
        row.addView(this.errorText);

        return row;
    }

    /**
     * 辅助方法：使button可以点击
     */
    private void enableButton(Button button) {
        // Clickability, text colour and background change together, keeping a button's look in
        // step with whether it takes clicks.
        button.setClickable(true);
        button.setTextColor(Color.WHITE);
        applyNormalBackground(button);
    }

    /**
     * 辅助方法：使button不可点击
     */
    private void disableButton(Button button) {
        button.setClickable(false);
        button.setTextColor(Color.GRAY);
        applyDimmedBackground(button);
    }

    /**
     * 辅助方法：设置active style
     */
    private void applyActiveStyle(Button button) {
        // Six colours, as createPressableBackground requires; the corner radius is 1 here, against
        // 5 for the normal buttons.
        int[] colors = new int[]{0xffffe9ab, 0xffffca52, 0xffada9a4,
                0xfffce8ae, 0xfffcb359, 0xffa8b6ca};
        button.setBackgroundDrawable(createPressableBackground(button.getHeight(),
                colors, 2, 1));
        button.setClickable(true);
    }

    /**
     * 辅助方法：设置inactive style
     */
    private void applyInactiveStyle(Button button) {
        // Dashed, non-pressable background used for the request button while it is off.
        int[] colors = new int[]{0xfffce8ae, 0x0ffce8ae, 0xffa8b6ca};
        button.setBackgroundDrawable(createDashedBackground(button.getHeight(),
                colors, 2, 1));
        button.setClickable(false);
    }

    /**
     * 辅助方法：设置正常使用button样式
     */
    private void applyNormalBackground(Button button) {
        // Normal look for the confirm and cancel buttons, with a corner radius of 5.
        int[] colors = new int[]{0xff94a5c0, 0xff647991, 0xffa8b6ca,
                0xfffce8ae, 0xfffcb359, 0xffa8b6ca};
        button.setBackgroundDrawable(createPressableBackground(button.getHeight(),
                colors, 2, 5));
    }

    /**
     * 辅助方法：设置背景失效样式
     */
    private void applyDimmedBackground(Button button) {
        // Only three colours are needed, because createDashedBackground reads entries 0 to 2.
        int[] colors = new int[]{0xffc4ceda, 0xffc4ceda, 0xffa8b6ca};
        button.setBackgroundDrawable(createDashedBackground(button.getHeight(),
                colors, 2, 5));
    }

    /**
     * 创建views
     */
    private void createViews() {
        // Views are only created here; buildLayout later wires them into rows. deviceNameInput is
        // seeded with the resolved deviceName, which is why the constructor sets that name first.
        rootLayout = new LinearLayout(context);
        phoneInput = new AutoCompleteTextView(context);

        deviceNameInput = new EditText(context);
        deviceNameInput.setText(deviceName);

        authCodeInput = new EditText(context);

        errorText = new TextView(context);

        instructionText = new TextView(context);

        requestCodeButton = new Button(context);

        confirmButton = new Button(context);
        // Starts unclickable; a later setOnClickListener call would make it clickable again, which
        // is why bindListeners resets it.
        confirmButton.setClickable(false);

    }

    /**
     * 整合输入view
     */
    private LinearLayout createInputForm() {
        // The panel is contentWidth wide and holds the three input rows in vertical order, on a
        // background with a 1-pixel black border and corner radius 2.
        LinearLayout panel = new LinearLayout(context);
        LayoutParams inputParams = new LayoutParams(
                contentWidth, LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(inputParams);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(2, 10, 2, 10);

        // 布局3行
        LinearLayout phoneRow = createInputRow(context, phoneInput, phoneLabel);
        panel.addView(phoneRow);

        LinearLayout deviceNameRow = createInputRow(context, deviceNameInput, deviceNameLabel);
        panel.addView(deviceNameRow);

        LinearLayout authCodeRow = createInputRow(context, authCodeInput, authCodeLabel);
        panel.addView(authCodeRow);

        panel.setBackgroundDrawable(createInputBackground());

        return panel;
    }

    private Animation createShakeAnimation() {
        // Moves up to 10 pixels along x; CycleInterpolator(5) repeats a sine wave five times
        // within 500 ms, so the field shakes back and forth every 100 ms.
        TranslateAnimation translate = new TranslateAnimation(0, 10, 0, 0);
        translate.setDuration(500);
        translate.setInterpolator(new CycleInterpolator(5));
        return translate;
    }

    /**
     * 辅助方法: 设置 input 背景
     */
    private Drawable createInputBackground() {
        // Both gradient colours are equal, so the fill is flat.
        int[] colors = new int[]{0xffedebe9, 0xffedebe9};
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors[0], colors[1]});
        background.setStroke(1, Color.BLACK);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadii(new float[]{2, 2, 2, 2, 2, 2, 2, 2});

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{}, background);

        return drawable;
    }

    /**
     * 校验手机号码
     */
    public int validatePhone() {
        // Returns 503 for empty input, 504 when PhoneValidator accepts the number and 502
        // otherwise; validateInputs treats only 504 as valid.
        String phone = phoneInput.getText().toString();
        phone.trim();
        int msgCode;

        if (phone.equals("")) {
            // Empty input shakes the field and shows a red message, but leaves the text colour as
            // it was.
            phoneInput.startAnimation(createShakeAnimation());
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setTextColor(Color.RED);
            this.errorText.setText("手机号码不能为空，请输入手机号码！");
            this.errorText.append("\n");

            msgCode = 503;

        } else if (PhoneValidator.isValidPhone(phone)) { // 校验是否为手机号码
            // A valid number hides the error line and restores the normal text colour that the
            // invalid branch turns red.
            this.errorText.setVisibility(View.GONE);
            phoneInput.setTextColor(0xff51606c);
            msgCode = 504;

        } else {
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setTextColor(Color.RED);
            this.errorText.setText("您输入的手机号码错误，请核对后再次输入!");
            this.errorText.append("\n");
            this.phoneInput.setTextColor(Color.RED);
            phoneInput.startAnimation(createShakeAnimation());
            msgCode = 502;
        }

        return msgCode;
    }

    /**
     * 校验设备名称
     */
    private int validateDeviceName() {
        // Always returns 506, so validateInputs never stops here. A changed name only opens the
        // confirmation dialog, and the request goes on with whatever text the field holds.
        int msgCode = 506;
        String newDeviceName = deviceNameInput.getText().toString();
        newDeviceName.trim();
        if (!newDeviceName.equals(deviceName)) {
            confirmDeviceNameChange(newDeviceName);
        }
        return msgCode;
    }

    /**
     * 校验授权码
     */
    protected Boolean validateAuthCode() {
        Boolean isValid;
        String authCode = authCodeInput.getText().toString();
        // The code is trimmed before the empty check, so input made only of spaces counts as
        // empty.
        authCode = authCode.trim();

        if (authCode.equals("")) {
            showError(Color.RED, "授权码不能为空，请输入短信授权码，或者重新申请短信授权码");
            authCodeInput.startAnimation(createShakeAnimation());
            isValid = false;
        } else {
            // Success also shows a green progress line, since submitAuthorization follows at once
            // in AuthEventHandler.
            showError(Color.GREEN, "正在发送授权请求，请稍后.....");
            isValid = true;
        }

        return isValid;
    }

    /**
     * 校验输入
     */
    protected Boolean validateInputs() {

        // The phone is checked first, and the device name only if the phone passes; on success,
        // focus moves to the auth code field.
        boolean isValidPhone = ((validatePhone() == 504));

        if (!isValidPhone) {
            return isValidPhone;
        }

        boolean isValidDeviceName = (validateDeviceName() == 506);

        if (!isValidDeviceName) {
            return isValidDeviceName;
        }
        focusAuthCodeInput();
        return true;
    }


    /**
     * 输入综合校验失败
     */
    public void resetAfterFailure() {
        // Lets the user ask for a new code and blocks confirming until prepareAuthCodeEntry runs
        // again.
        enableRequestButton();
        disableButton(confirmButton);
    }

    /**
     * 屏蔽错误信息
     */
    public void hideError() {
        // Guards against errorText not yet having been created.
        if (this.errorText != null) {
            this.errorText.setVisibility(View.GONE);
        }
    }

    /**
     * 根据手机授权码结果提示消息
     */
    public void showMessage(String msg, int color) {
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setTextColor(color);
        this.errorText.setText(msg);
    }

    /**
     * 获取设备名称
     */
    public String getDeviceNameText() {
        // Returns the field's current text, untrimmed; this text, not deviceName, is what
        // requestSmsCode sends.
        return deviceNameInput.getText().toString();
    }

    /**
     * 获取手机号码
     */
    public String getPhoneText() {
        // Returns the text untrimmed, as typed; both SDK calls in AuthEventHandler send it.
        return phoneInput.getText().toString();
    }

    /**
     * 获取验证码
     */
    public String getAuthCodeText() {
        return authCodeInput.getText().toString();
    }

    /**
     * 设置 authCode 文本域可编辑
     */
    protected void prepareAuthCodeEntry() {
        // Focus is cleared from the other two fields before the auth code field requests it.
        phoneInput.clearFocus();
        deviceNameInput.clearFocus();

        authCodeInput.requestFocus();
        authCodeInput.setFocusable(true);
        enableButton(confirmButton);
    }

    /**
     * 获取验证码 view 焦点
     */
    protected void refocusAuthCode() {
        focusAuthCodeInput();
    }

    /**
     * 获取验证码 (button)
     */
    public void enableRequestButton() {
        // Called from styleRequestButton during layout and from resetAfterFailure after a failed
        // request.
        requestCodeButton.setClickable(true);
        applyActiveStyle(requestCodeButton);
    }

    /**
     * 失效 获取验证码（ button)
     */
    public void disableRequestButton() {
        // Dashed style and no clicks until enableRequestButton is called again.
        requestCodeButton.setClickable(false);
        applyInactiveStyle(requestCodeButton);
    }

    /**
     * 获取手机号码view 焦点
     */
    protected void focusPhoneInput() {
        // Each focus helper clears the other two fields and requests focus on one; the order of
        // calls differs, but the end state is the same.
        authCodeInput.clearFocus();
        deviceNameInput.clearFocus();

        phoneInput.requestFocus();
    }

    /**
     * 获取设备名称 view 焦点
     */
    protected void focusDeviceNameInput() {
        authCodeInput.clearFocus();
        deviceNameInput.requestFocus();

        phoneInput.clearFocus();
    }

    /**
     * 获取验证码 view 焦点
     */
    protected void focusAuthCodeInput() {
        authCodeInput.requestFocus();

        deviceNameInput.clearFocus();

        phoneInput.clearFocus();
    }

    /**
     * 获取根视图
     */
    public LinearLayout getRootLayout() {
        // Returns the vertical root built in the constructor, for the caller to place.
        return this.rootLayout;
    }

    /**
     * 绑定事件监听
     */
    protected void bindListeners(AuthEventHandler listener) {
        // 手机号码 view 事件处理
        phoneInput.setOnClickListener(listener);
        // One AuthEventHandler serves clicks and focus changes on all three fields, replacing the
        // AuthCallback listeners that createInputRow and styleRequestButton attached.
        phoneInput.setOnFocusChangeListener(listener);

        // 设备名称 view 事件处理
        deviceNameInput.setOnClickListener(listener);
        deviceNameInput.setOnFocusChangeListener(listener);

        // 验证码 view 事件处理
        authCodeInput.setOnClickListener(listener);
        authCodeInput.setOnFocusChangeListener(listener);

        // 获取验证码按钮的事件处理
        requestCodeButton.setOnClickListener(listener);

        // 取消button点击
        cancelButton.setOnClickListener(listener);

        // 确定button点击
        confirmButton.setOnClickListener(listener);
        // setOnClickListener makes a view clickable, so the confirm button is made unclickable
        // again to stay disabled until prepareAuthCodeEntry.
        confirmButton.setClickable(false);
    }

    /**
     * 手机号码view焦点监听
     */
    protected void validatePhoneOnFocusLost(Boolean hasFocus) {
        // Validates only when focus leaves the phone field, so an empty or wrong number shows its
        // error right away.
        if (hasFocus == false) {
            validatePhone();
        }
    }
}
