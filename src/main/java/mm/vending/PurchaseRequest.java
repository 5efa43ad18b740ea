/*
 * Holds the order parameters for one purchase or license check on top of PurchaseInfo. The pay
 * code is stored through setServerUrl, and PurchaseTask reads it back with getServerUrl.
 */
package mm.vending;

import com.zentezo.vending.billing.PurchaseInfo;
import com.zentezo.vending.copyright.CopyrightDeclaration;

public class PurchaseRequest extends PurchaseInfo {
    private boolean licenseCheck = false;
    /**
     * Defaults to 1, but the constructor always overwrites it; it may be 0 for license checks,
     * which order accepts.
     */
    private int orderCount = 1;
    private CopyrightDeclaration channel;
    private Purchase purchase;

    public PurchaseRequest(String payCode, boolean licenseCheck,
	    int orderCount, OnPurchaseListener listener) {
	this.setServerUrl(payCode);
	this.licenseCheck = licenseCheck;
	this.setListener(listener);
	this.orderCount = orderCount;
    }

    public void setChannel(CopyrightDeclaration info) {
	channel = info;
    }

    public void setPurchase(Purchase purchase) {
	this.purchase = purchase;
    }

    public boolean isLicenseCheck() {
	return this.licenseCheck;
    }

    public int getOrderCount() {
	return this.orderCount;
    }

    public CopyrightDeclaration getChannel() {
	return this.channel;
    }
}
