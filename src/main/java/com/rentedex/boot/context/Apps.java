package com.rentedex.boot.context;

import org.springframework.context.ApplicationContext;

import com.rentedex.ctp.common.AppContext;

/**
 * Entry to the running application for extension packages: the Spring context the program started.
 */
public final class Apps {

    private Apps() {
    }

    public static ApplicationContext getApplicationContext() {
        return AppContext.getApplicationContext();
    }
}
