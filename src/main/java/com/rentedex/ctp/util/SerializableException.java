/*
 * Exception type that SerializableUtil throws to wrap serialization failures; its constructors
 * only pass a message or cause on to BusinessException.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.exceptions.BusinessException;

class SerializableException extends BusinessException {

    private static final long serialVersionUID = 746043407276528260L;

    public SerializableException() {
        super();
    }

    public SerializableException(String message){
        super(message);
    }

    public SerializableException(Throwable cause){
        super(cause);
    }
}
