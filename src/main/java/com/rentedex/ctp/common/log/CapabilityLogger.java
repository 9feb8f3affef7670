/*
 * A singleton that passes debug, info, warn and error calls to the commons-logging Log named
 * "capability".
 */
package com.rentedex.ctp.common.log;

import org.apache.commons.logging.Log;

/**
 * 分级系统的日志输出类
 *
 */
public class CapabilityLogger {
    
    /**
     * Static, but assigned by the private constructor, which runs once when instance is created at
     * class load.
     */
    private static Log logCapability;
    /**
     * Declared after logCapability, which has no initializer of its own, so the constructor's
     * assignment is not overwritten later.
     */
    private static CapabilityLogger instance = new CapabilityLogger();

    private CapabilityLogger(){
        logCapability = CtpLogFactory.getLog("capability");
    }
    
    public static CapabilityLogger getInstance(){
        return instance;
    }
    
    public boolean isDebugEnabled(){
        return logCapability.isDebugEnabled();
    }
    
    public void debug(Object message) {
        logCapability.debug(message);
    }

    public void debug(Object message, Throwable t) {
        logCapability.debug(message, t);
    }

    public void info(Object message) {
        logCapability.info(message);
    }

    public void info(Object message, Throwable t) {
        logCapability.info(message, t);
    }

    public void warn(Object message) {
        logCapability.warn(message);
    }

    public void warn(Object message, Throwable t) {
        logCapability.warn(message, t);
    }

    public void error(Object message) {
    	logCapability.error(message);
    }

    public void error(Object message, Throwable t) {
    	logCapability.error(message, t);
    }

}
