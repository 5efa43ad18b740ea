package com.zentezo.vending.billing;

import mm.vending.OnPurchaseListener.StatusCode;

public interface NetworkTask {

    String sendRequest(final NetworkRequest request);

    /**
     * Handles the response of a request.
     *
     * @return true if this task handled the response; otherwise the chain
     *         moves on to the next task
     */
    Boolean process(final NetworkRequest request, final String responseData);

    /**
     * Read by BillingChain after every process call, whether or not the task handled the response.
     */
    StatusCode getStatus();

    NetworkResponse getResponse();

}
