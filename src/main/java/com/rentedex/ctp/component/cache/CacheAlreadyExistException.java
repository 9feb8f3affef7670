/*
 * Unchecked exception for a cache of one kind being set up twice; its four constructors only
 * forward message and cause to RuntimeException, so it carries no extra state.
 */
package com.rentedex.ctp.component.cache;

/**
 * 描述: 同一种cache已经被创建, 一般情况下发生这个exception说明一个bug.
 * 修复方法: 删除多余的对同一种cache的设置
 */
public class CacheAlreadyExistException extends RuntimeException {
    /**
     * A fixed id keeps serialized instances readable after changes to the class.
     */
    private static final long serialVersionUID = -5145522877865741894L;

    public CacheAlreadyExistException() {
        super();
    }

    public CacheAlreadyExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public CacheAlreadyExistException(String message) {
        super(message);
    }

    public CacheAlreadyExistException(Throwable cause) {
        super(cause);
    }

}
