/*
 * A package-private unchecked exception that carries no message or cause.
 */
package com.rentedex.ctp.report.engine.util;

class OneEqualsOneException extends RuntimeException {

    private static final long serialVersionUID = -575445849705611884L;
    
    public OneEqualsOneException() {
        
    }

}
