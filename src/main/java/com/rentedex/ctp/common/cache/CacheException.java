/*
 * An unchecked cache exception that adds no fields or constructors.
 */
package com.rentedex.ctp.common.cache;

/**
 * 缓存异常
 */
@Deprecated
public class CacheException extends RuntimeException {

    private static final long serialVersionUID = -8086427768751965053L;

}
