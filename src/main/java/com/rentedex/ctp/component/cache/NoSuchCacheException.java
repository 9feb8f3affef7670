/*
 * Unchecked exception for operating on a cache that does not exist; the constructors pass message
 * and cause to RuntimeException.
 */
package com.rentedex.ctp.component.cache;

/**
 * 运行时操作不存在的缓存, 不检查异常
 */
public class NoSuchCacheException extends RuntimeException {

    private static final long serialVersionUID = 4843468180258670220L;

    public NoSuchCacheException() {
    }

    public NoSuchCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchCacheException(String message) {
        super(message);
    }

    public NoSuchCacheException(Throwable cause) {
        super(cause);
    }

}
