package com.rentedex.ctp.component.cache.serialize;

/**
 * A value read from Redis that cannot be turned back into an object (or one that cannot be
 * written).
 */
public class SerializerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SerializerException(String message, Throwable cause) {
        super(message, cause);
    }
}
