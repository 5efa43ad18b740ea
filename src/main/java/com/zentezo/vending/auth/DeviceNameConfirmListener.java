/*
 * Positive-button handler of the device-name dialog: it saves the proposed name as
 * PhoneAuthView.deviceName, so later validateDeviceName calls compare against it, then shows the
 * name in the field and closes the dialog.
 */
package com.zentezo.vending.auth;

import android.content.DialogInterface;

/**
 * 确认修改设备名称
 */
class DeviceNameConfirmListener implements DialogInterface.OnClickListener {
    final PhoneAuthView authView;
    private final String deviceName;

    DeviceNameConfirmListener(PhoneAuthView authView, String deviceName) {
        this.authView = authView;
        this.deviceName = deviceName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.authView.deviceName = deviceName;
        this.authView.deviceNameInput.setText(this.authView.deviceName);
        dialog.dismiss();
    }
}
