/*
 * Checks an online manager's online list over and over, pausing a fixed period between checks, and
 * is meant to run on its own thread.
 */
package com.rentedex.ctp.login.online;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OnlineChecker
implements Runnable {
    private static final Log log = LogFactory.getLog(OnlineChecker.class);
    private OnlineManagerImpl manager;
    /**
     * Pause between checks in milliseconds, passed to Thread.sleep; the one-argument constructor
     * keeps this 60000 default.
     */
    private Long period = 60000L;

    public OnlineChecker(OnlineManagerImpl manager) {
        this.manager = manager;
    }

    public OnlineChecker(OnlineManagerImpl manager, Long period) {
        this.manager = manager;
        this.period = period;
    }

    @Override
    public void run() {
        // Runs until the thread is interrupted while sleeping between checks; it then restores
        // the interrupt flag and returns.
        while (true) {
            try {
                this.manager.checkOnlineList();
            }
            catch (Exception e) {
                // A failed check is logged and the loop carries on to the next pause, so one
                // failure does not end later checks.
                log.error(e.getLocalizedMessage(), e);
            }
            try {
                Thread.sleep(this.period);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }
}
