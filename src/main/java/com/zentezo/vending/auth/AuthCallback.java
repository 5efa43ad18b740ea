/*
 * Builds the non-cancelable authorization dialog for a purchase and holds the objects that dialog
 * shares. The constructor stores the context, purchase data, order id and handler, and creates a
 * CountdownHandler of 60 that refers back to this object. createDialog then resolves a device
 * name, builds the PhoneAuthView, and hands the view, countdown, dialog and handler to an
 * AuthEventHandler bound to that view. getView returns null until createDialog has run, and the
 * purchase listener is only stored here for other code to read.
 */
package com.zentezo.vending.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ScrollView;

import com.zentezo.vending.billing.CountdownHandler;
import com.zentezo.vending.billing.PurchaseInfo;
import com.renlelio.wlan.DeviceName;
import com.renlelio.wlan.MMClientSDK_ForPad;

import mm.vending.OnPurchaseListener;

public class AuthCallback implements View.OnClickListener,
        View.OnFocusChangeListener {
    public static int pendingCount = 0;

    public static boolean autoDismiss = true;

    public static boolean cancelled = false;

    private PhoneAuthView view;

    private CountdownHandler countdown;

    private Context context;

    private PurchaseInfo purchaseInfo;

    private ScrollView scrollView;

    private Handler handler;

    private OnPurchaseListener purchaseListener;
    private String orderId;

    private final String authCodeLabel = "获取授权码";
    private final String remainingTimeLabel = "剩余时间";

    public AuthCallback(Context context, PurchaseInfo info,String orderId, Handler handler) {
        this.context = context;
        // The countdown is created once per callback, so every dialog built from this object is
        // given the same timer instance.
        this.countdown = new CountdownHandler(60, this);
        this.handler = handler;
        this.purchaseInfo = info;
        this.orderId =orderId;
    }

    /**
     * Always returns 540 pixels whatever the window width, so the dialog has the same width on
     * every screen.
     */
    private int computeWidth(int windowWidth) {
        return 540;
    }
    
    private Drawable createRoundedBackground(float topLeftRadius,
	    float topRightRadius, float bottomRightRadius,
	    float bottomLefRadius, int color) {
	// RoundRectShape takes eight outer radii, an x and y pair per corner in the order top-left,
	// top-right, bottom-right, bottom-left, so each radius appears twice to get circular corners;
	// the null inset and inner radii give a solid shape.
	RoundRectShape roundRectShape = new RoundRectShape(new float[] {
		topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,

		bottomRightRadius, bottomRightRadius, bottomLefRadius,
		bottomLefRadius }, null, null);
	ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
	drawable.getPaint().setColor(color);

	return drawable;
    }

    public PhoneAuthView getView() {
        return view;
    }

    public void setPurchaseListener(OnPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }
    
    public String getOrderId(){
        return orderId;
    }

    public Dialog createDialog() {
        // The context must be an Activity or this cast throws ClassCastException; the metrics are
        // only passed to computeWidth.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int dialogWidth = computeWidth(dm.widthPixels);
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        
        DeviceName dn = null;
        String deviceName = "";
        // Up to three device-name lookups: only result "7" spends an attempt and tries again, "0"
        // keeps the returned name and stops, and any other result stops with a null name. For
        // example "7", "7", "0" yields the third call's name, while three "7" results leave
        // deviceName null.
        int count = 3;
        while(count>0){
            dn = MMClientSDK_ForPad.getDeviceNameNew_PAD();
            if (dn.getResult().equals("0") ) {
                deviceName = dn.getDeviceName();
                count = 0;
            } else if (dn.getResult().equals("3") || dn.getResult().equals("5")) {
                count=0;
                deviceName=null;
            } else if (dn.getResult().equals("7")) {
                count--;
                deviceName=null;
            } else {
                count=0;
                deviceName=null;
            }
        }
        
        // The view may receive a null device name when the lookup did not return "0".
        view = new PhoneAuthView(context, this, deviceName, dialogWidth);
        final Dialog dialog = new Dialog(context);
        // The event handler gets the same view, countdown, dialog and handler as this callback, so
        // interaction logic and this object work on one set of instances.
        AuthEventHandler actionHandler = new AuthEventHandler(context,
                purchaseInfo, this, view, countdown, dialog, handler);
        view.bindListeners(actionHandler);

        // Window features must be requested before setContentView, so this has to come first;
        // Android throws otherwise.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
        	    createRoundedBackground(20,20,20,20,Color.WHITE));
        scrollView.addView(view.getRootLayout());
        dialog.setContentView(scrollView);
		// The back key cannot close the dialog, so it has to be dismissed from code.
		dialog.setCancelable(false);
        // The layout is set after the content so the window keeps the fixed width and wraps its
        // height.
        dialog.getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    public OnPurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
}
