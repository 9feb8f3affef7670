/*
 * Serializable cache loader whose load supplies the whole set of elements at once.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Set;

public interface SetDataLoader<E extends Serializable> extends Serializable, CacheLoader {

    /**
     * 加载集合数据
     *
     * @return
     */
    Set<E> load();


}
