package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Deprecated loader that serves single or batch values locally and is told its owning cache
 * through bindCache.
 */
@Deprecated
public interface MapBindDataLoader<K extends Serializable, V extends Serializable> extends Serializable{
    /**
     * 获取单值，固件方式提供数据
     *  
     * @param k 需要获取数据的key
     * @return
     */
    public V loadLocal(K k);
    
    /**
     * 批量获取值，请传递key批量获取
     *
     * @param keys 
     * @return 
     */
    public Map<K, V> loadLocal(Collection<K> keys);
    
    /**
     * 绑定缓存
     *  
     * @param cacheable 缓存模块
     */
    public void bindCache(GroupCacheable cacheable);
}
