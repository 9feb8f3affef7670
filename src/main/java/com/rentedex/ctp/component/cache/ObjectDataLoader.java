/*
 * Cache loader that produces a single serializable value through load().
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;

public interface ObjectDataLoader<V extends Serializable> extends CacheLoader {

    V load();

}
