/*
 * Carries the fields taken from a billing server reply: an order id, a return code and a check
 * code. The check code is "0" until set, while the order id and return code start as null.
 */
package com.zentezo.vending.billing;

public class NetworkResponse {

    private String orderId;
    private String checkCode = "0";

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(final String checkCode) {
        this.checkCode = checkCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public void setReturnCode(final String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    private String returnCode;

}
