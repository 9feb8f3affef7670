package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Inner;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Cache keyed by index id within a named group. Both ids and values must be Serializable, and it
 * inherits the no-check mode switches.
 */
public interface IndexCacheMap<K extends Serializable, I extends Serializable> extends NoCheckCacheMap {

    /**
     * group key
     *
     * @return String
     */
    String getGroup();

    /**
     * 获取缓存项名称
     *
     * @return String
     */
    String getName();

    I get(K index_id);

    /**
     * 获取对象信息
     *
     * @param index_id
     * @param fromLocal
     *
     * @return I
     */
    I get(K index_id, boolean fromLocal);

    /**
     * 获取对象信息
     *
     * @param index_id
     *
     * @return Map
     */
    Map<K, I> getValues(K... index_id);

    void put(K index_id, I value_object);

    /**
     * 刷新索引
     *
     * @param index_ids
     */
    void updateKeys(K... index_ids);

    /**
     * 清空缓存
     */
    void updateEmpty();

    boolean containsKey(K key_acl);

    /**
     * 批量判断是否已缓存
     *
     * @param keys
     *
     * @return Map
     */
    Map<K, Boolean> containsKeys(K... keys);

    Set<K> keySet();

    Map<K, I> toMap();

    Collection<I> values();

    /**
     * Returns a cache map so the call can be chained after creation.
     */
    IndexCacheMap setAutoNoCheckRange(NoCheckRange noCheckRange);

    boolean isAutoRefresh();

    L2IndexCacheMapLoader_Inner getCacheMapLoader();

    /**
     * Reports whether the initial load has been marked done through finishInitData.
     */
    boolean hasInitedData();

    void finishInitData();
}
