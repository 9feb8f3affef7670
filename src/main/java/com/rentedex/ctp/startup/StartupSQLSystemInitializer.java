/*
 * Runs StartupSQLTask once during system initialization.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.AbstractSystemInitializer;

public class StartupSQLSystemInitializer extends AbstractSystemInitializer{

    @Override
    public int getSortOrder() {
        // Evaluates to 1001 - 2002 = -1001.
        return 1001-2002;
    }

    @Override
    public void initialize() {
        StartupSQLTask sqlTask = new StartupSQLTask();
        try {
            sqlTask.run();
        } catch (com.rentedex.ctp.common.exceptions.BusinessException e) {
            // Rethrows the business failure as an unchecked exception, keeping the original as its
            // cause.
            throw new IllegalStateException(e);
        }
    }

}
