/*
 * Deprecated callback that supplies one serializable object to cache through load().
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;

/**
 * 在某个方法里初始化对象，想将这个对象缓存起来，可以采用本接口
 */
@Deprecated
public interface ObjectBindDataLoader<V extends Serializable> extends Serializable {

    public V load();
}
