package com.zentezo.vending.ui;

import android.graphics.Bitmap;

import com.zentezo.vending.copyright.CopyrightDeclaration;

import mm.vending.OnPurchaseListener;

public class ViewConfig {

	private boolean dismissed = false;
	/**
	 * Defaults to 1 until setStyle is called, and no value is checked here.
	 */
	private int style = 1;
	private Bitmap icon;
	private CopyrightDeclaration request;
	private String title;
	private String message;
	/**
	 * The only public field, which callers read and write directly with no accessor.
	 */
	public boolean active = false;
	/**
	 * confirmEnabled, resultFlag and failed are boxed Booleans that start as true, false and
	 * false. Their setters accept null, after which the getters return null.
	 */
	private Boolean confirmEnabled = true;
	private boolean cancelEnabled = true;
	private String positiveText;

	private Boolean resultFlag = false;
	private Boolean failed = false;

	public Boolean getFailed() {
		return failed;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setRequest(CopyrightDeclaration request) {
		this.request = request;
	}

	public void setFailed(Boolean failed) {
		this.failed = failed;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setListener(OnPurchaseListener listener) {
		this.listener = listener;
	}

	public void setCancelEnabled(boolean cancelEnabled) {
		this.cancelEnabled = cancelEnabled;
	}

	public Boolean getResultFlag() {
		return resultFlag;
	}

	public void setResultFlag(Boolean resultFlag) {
		this.resultFlag = resultFlag;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setConfirmEnabled(Boolean confirmEnabled) {
		this.confirmEnabled = confirmEnabled;
	}

	public void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}

	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	public boolean getCancelEnabled() {
		return cancelEnabled;
	}

	public CopyrightDeclaration getRequest() {
		return request;
	}

	public void setNegativeText(String negativeText) {
		this.negativeText = negativeText;
	}

	public OnPurchaseListener getListener() {
		return listener;
	}

	public boolean getCancelable() {
		return cancelable;
	}

	private String negativeText;

	private OnPurchaseListener listener;

	/**
	 * Unlike cancelEnabled, which starts true, cancelable has no initializer and so starts false.
	 */
	private boolean cancelable;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public boolean getDismissed() {
		return dismissed;
	}

	public int getStyle() {
		return style;
	}

	public String getPositiveText() {
		return positiveText;
	}

	public String getNegativeText() {
		return negativeText;
	}

	public Boolean getConfirmEnabled() {
		return confirmEnabled;
	}

}
