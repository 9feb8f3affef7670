/*
 * Unchecked exception for a cache used before it is created; the four constructors only forward
 * message and cause to RuntimeException and add no state.
 */
package com.rentedex.ctp.component.cache;

/**
 * 描述: Cache还没有创建就被使用。
 */
public class CacheNotExistException extends RuntimeException {

    /**
     * A fixed id keeps serialized instances readable after changes to the class.
     */
    private static final long serialVersionUID = -2559888551317860284L;

    public CacheNotExistException() {
        super();
    }

    public CacheNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public CacheNotExistException(String message) {
        super(message);
    }

    public CacheNotExistException(Throwable cause) {
        super(cause);
    }


}
