package com.rentedex.ctp.services;

import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.oainterface.common.OAInterfaceException;

/**
 * Checks the token a service call carries and makes it the current one (ServiceManager).
 */
public final class ServiceTokenCheck {

    private ServiceTokenCheck() {
    }

    /** Throws error 12005 when the token is blank, unknown or expired. */
    public static void active(String token) throws OAInterfaceException {
        ServiceManager.getInstance().activeToken(token);
    }
}
