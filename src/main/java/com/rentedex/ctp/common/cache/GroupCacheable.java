package com.rentedex.ctp.common.cache;

/**
 * 缓存基本接口
 *
 */
public interface GroupCacheable {

    /**
     * 缓存分组
     * @return String
     */
    String getGroup();
    
    /**
     * 缓存名称
     * @return String
     */
    String getName();
    
    /**
     * 缓存数据量
     * @return int
     */
    int size();

    /**
     * 是否为空
     * @return boolean
     */
    boolean isEmpty();
    
    /**
     * 清空数据
     */
    void clear();
    
    /**
     * 缓存统计对象
     * @return CacheStatistics
     */
    CacheStatistics getStatistics();
    
    /**
     * 从缓存中心加载数据
     */
    void loadFromCacheCenter();
    
}
