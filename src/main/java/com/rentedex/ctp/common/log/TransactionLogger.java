/*
 * A singleton that passes debug, info, warn and error calls to the commons-logging Log named
 * "transaction".
 */
package com.rentedex.ctp.common.log;

import org.apache.commons.logging.Log;

public class TransactionLogger {

    /**
     * Set once by the private constructor; only the shared instance ever exists, so there is one
     * such Log.
     */
    private Log logTransaction;
    private static TransactionLogger instance = new TransactionLogger();

    private TransactionLogger(){
    	logTransaction = CtpLogFactory.getLog("transaction");
    }
    
    public static TransactionLogger getInstance(){
        return instance;
    }
    
    public boolean isDebugEnabled(){
        return logTransaction.isDebugEnabled();
    }
    
    public void debug(Object message) {
        logTransaction.debug(message);
    }

    public void debug(Object message, Throwable t) {
        logTransaction.debug(message, t);
    }

    public void info(Object message) {
        logTransaction.info(message);
    }

    public void info(Object message, Throwable t) {
        logTransaction.info(message, t);
    }

    public void warn(Object message) {
        logTransaction.warn(message);
    }

    public void warn(Object message, Throwable t) {
        logTransaction.warn(message, t);
    }

    public void error(Object message) {
        logTransaction.error(message);
    }

    public void error(Object message, Throwable t) {
        logTransaction.error(message, t);
    }
    
}
