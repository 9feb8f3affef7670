/*
 * One startup step; StartupTaskManager creates listed implementations and calls run.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface StartupTask {
    /**
     * runs.
     */
    public void run() throws BusinessException;
}
