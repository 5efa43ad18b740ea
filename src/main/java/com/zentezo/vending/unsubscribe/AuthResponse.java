/*
 * An unsubscribe response that adds the randNum value to the return code of its base type.
 */
package com.zentezo.vending.unsubscribe;

import com.zentezo.vending.billing.NetworkResponse;

/**
 * 退订响应内部类
 *
 */
public class AuthResponse extends NetworkResponse {

	private String randNum;

	public void setRandNum(String randNum) {
		this.randNum = randNum;
	}

}
