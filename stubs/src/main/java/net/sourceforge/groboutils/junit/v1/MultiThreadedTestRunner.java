/*
 * Replacement written for this build of an unavailable outside library (a multi-threaded test
 * helper): runs each TestRunnable in its own thread, waits for all, and throws the first failure.
 */
package net.sourceforge.groboutils.junit.v1;

public class MultiThreadedTestRunner {
    private final TestRunnable[] runnables;

    public MultiThreadedTestRunner(TestRunnable[] runnables) {
        this.runnables = runnables.clone();
    }

    public void runTestRunnables() throws Throwable {
        runTestRunnables(0L);
    }

    /** Waits at most timeout ms in all (0: no limit); a thread still running then is a failure. */
    public void runTestRunnables(long timeout) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        Thread[] threads = new Thread[runnables.length];
        for (int i = 0; i < runnables.length; i++) {
            final TestRunnable r = runnables[i];
            threads[i] = new Thread(new Runnable() {
                public void run() {
                    try {
                        r.runTest();
                    } catch (Throwable t) {
                        synchronized (failure) {
                            if (failure[0] == null) {
                                failure[0] = t;
                            }
                        }
                    }
                }
            });
            threads[i].start();
        }
        long end = timeout > 0 ? System.currentTimeMillis() + timeout : 0L;
        for (Thread t : threads) {
            if (end == 0L) {
                t.join();
            } else {
                t.join(Math.max(1L, end - System.currentTimeMillis()));
                if (t.isAlive()) {
                    for (Thread other : threads) {
                        other.interrupt();
                    }
                    throw new IllegalStateException("test threads did not end within " + timeout + " ms");
                }
            }
        }
        synchronized (failure) {
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    }
}
