/*
 * A strategy for deriving a string key from a seed string.
 */
package com.rentedex.ctp.report.engine.util;

public interface KeyGenerator {

    String generateKey(String seed);
}
