/*
 * Passes a request and its response data to each handler in the order they were added, and stops
 * at the first handler that reports it handled them. It keeps that handler's response and status
 * for callers to read.
 */
package com.zentezo.vending.billing;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mm.vending.OnPurchaseListener.StatusCode;

public class BillingChain {

	private List handlers = new LinkedList();
	private NetworkResponse response;
	private StatusCode status = StatusCode.AUTH_SUCCEED;

	public Boolean process(NetworkRequest request, String responseData) {
		Boolean result = false;
		Iterator iterator = handlers.iterator();
		while (iterator.hasNext()) {
			NetworkTask task = (NetworkTask) iterator.next();
			Boolean processFlag = task.process(request, responseData);
			// These fields are copied on every iteration, so when no handler succeeds they hold
			// the last handler's values. With no handlers they keep their previous values, which
			// start as null and AUTH_SUCCEED.
			response = task.getResponse();
			status = task.getStatus();
			if (processFlag) {
				result = true;
				break;
			}
		}
		return result;
	}

	public StatusCode getStatus() {
		return status;
	}

	public void addHandler(NetworkTask task) {
		handlers.add(task);
	}

	public NetworkResponse getResponse() {
		return response;
	}

}
