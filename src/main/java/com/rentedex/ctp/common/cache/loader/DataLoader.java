package com.rentedex.ctp.common.cache.loader;

import java.io.Serializable;

/**
 *
 * CacheMap 缓存使用的数据加载
 *
 */
public interface DataLoader<K extends Serializable> {

    /**
     * 全量更新数据
     */
    public void load();

    /**
     * 加载并更新Key对应的数据
     */
    public void load(K k);

}
