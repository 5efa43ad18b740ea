/*
 * Holds the DEBUGGING flag that gates BrandBoostLog's non-error output.
 */
package com.oblario.brandboost.util;

public interface Config {

    boolean DEBUGGING = false;
}
