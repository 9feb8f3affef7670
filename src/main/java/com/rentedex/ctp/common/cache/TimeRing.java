/*
 * Declares a collection whose entries each carry an expiration set when added.
 */
package com.rentedex.ctp.common.cache;

import java.io.Serializable;

/**
 * 带过期时间的数据集合
 */
public interface TimeRing<E extends Serializable> {

    boolean isExist(E e);
    
    boolean add(E e, long expiration);
    
    void clear();
    
}
