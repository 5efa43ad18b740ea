/*
 * Parsed query reply that adds a randNum value to NetworkResponse.
 */
package com.zentezo.vending.query;

import com.zentezo.vending.billing.NetworkResponse;

public class QueryResponse extends NetworkResponse {
	private String randNum;

	public void setRandNum(String num) {
		randNum = num;
	}
}
