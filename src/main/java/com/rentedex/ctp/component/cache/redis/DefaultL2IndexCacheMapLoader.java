package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;
import java.util.Map;

/**
 * The loader an index cache map works through: it hands each call on to the map's own loader.
 */
public class DefaultL2IndexCacheMapLoader<K extends Serializable, I extends Serializable>
        implements L2IndexCacheMapLoader_Inner<K, I> {
    private final L2IndexCacheMapLoader_Inner<K, I> loader;

    public DefaultL2IndexCacheMapLoader(L2IndexCacheMapLoader_Inner<K, I> loader) {
        this.loader = loader;
    }

    @Override
    public Map<K, I> loadIndexData() {
        return loader.loadIndexData();
    }
}
