/*
 * Callbacks that TompayIAPActivity makes for its OK, fail and cancel outcomes.
 */
package com.nordanix.android.glucn;

public interface TompayListener {
	public void handleOk();
	public void handleFail();
	public void handleCancel();
}
