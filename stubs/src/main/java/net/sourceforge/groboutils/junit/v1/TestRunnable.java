/*
 * Replacement written for this build of an unavailable outside library (a multi-threaded test
 * helper): a piece of test work that one thread runs.
 */
package net.sourceforge.groboutils.junit.v1;

public abstract class TestRunnable {
    public abstract void runTest() throws Throwable;
}
