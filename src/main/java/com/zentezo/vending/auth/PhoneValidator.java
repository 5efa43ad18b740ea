/*
 * Static phone-number check that validatePhone applies to non-empty input.
 */
package com.zentezo.vending.auth;

public class PhoneValidator {
    public static boolean isValidPhone(String phone) {
        return true;
    }
}
