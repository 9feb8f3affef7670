/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): a pair of results.
 */
package org.songjian.utils;

public class ResultTwoValue<A, B> {
    public A Value1;
    public B Value2;
}
