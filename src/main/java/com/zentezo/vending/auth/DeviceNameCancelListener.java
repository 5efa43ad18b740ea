/*
 * Negative-button handler of the device-name dialog: it puts the stored deviceName back into the
 * field, discarding the typed name, then closes the dialog.
 */
package com.zentezo.vending.auth;

import android.content.DialogInterface;

class DeviceNameCancelListener implements DialogInterface.OnClickListener {
    final PhoneAuthView authView;

    DeviceNameCancelListener(PhoneAuthView authView) {
        this.authView = authView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.authView.deviceNameInput.setText(this.authView.deviceName);
        dialog.dismiss();

    }
}
