/*
 * Cache loader for key-value data; implementors override load, loadBatch or both, since the
 * default versions throw UnsupportedOperationException.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface MapDataLoader<K extends Serializable, V extends Serializable> extends CacheLoader {

    /**
     * 获取单值，固件方式提供数据
     *
     * @param k 需要获取数据的key
     * @return
     */
    default V load(K k) {
        throw new UnsupportedOperationException();
    }

    /**
     * 批量获取值，请传递key批量获取
     *
     * @param keys
     * @return
     */
    default Map<K, V> loadBatch(Collection<K> keys) {
        throw new UnsupportedOperationException();
    }

    /**
     * Default second-level cache size of 1000, for loaders that don't override it.
     */
    default int getL2CacheSize() {
        return 1000;
    }
}
