package com.rentedex.ctp.common.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * Thin wrapper over Commons Logging LogFactory, so loggers are obtained through one place.
 */
public class CtpLogFactory {
    /**
     * Convenience method to derive a name from the specified class and call <code>getLog(String)</code> with that name.
     *
     * @param clazz Class for which a suitable Log name will be derived
     * @exception LogConfigurationException if a suitable <code>Log</code> instance cannot be returned
     */
    public static Log getLog(Class clazz) throws LogConfigurationException {
        return LogFactory.getLog(clazz);
    }

    /**
     * @param className Logical name of the <code>Log</code> instance to be returned (the meaning of this name is only known to the underlying logging implementation that is being wrapped)
     * @exception LogConfigurationException if a suitable <code>Log</code> instance cannot be returned
     */
    public static Log getLog(String className) throws LogConfigurationException {
        // The name need not be a class name. CapabilityLogger and TransactionLogger pass fixed
        // category names such as "capability".
        return LogFactory.getLog(className);
    }
}
