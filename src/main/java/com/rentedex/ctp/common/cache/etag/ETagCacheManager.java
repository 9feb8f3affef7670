package com.rentedex.ctp.common.cache.etag;

/**
 * Timestamps are kept per category and key, so a client can tell whether a cached item changed by
 * comparing the ETag it holds.
 */
public interface ETagCacheManager {

    /**
     * 该接口获得缓存的最后一次更新时间，用户通过比较ETag是否一致，确定缓存是否发生变化。
     *
     * @param category 缓存的类别信息
     * @param cacheKey 缓存Key
     */
    public Long getETagDate(String category, String cacheKey);

    /**
     * 更新对应类型，子key缓存时间戳
     *
     * @param category 缓存类型
     * @param key      缓存key
     */
    public void updateETagDate(String category, String key);

    /**
     * 清理某类型下所有的缓存时间戳
     *
     * @param category 缓存分类
     */
    public void clearCategoryETagDate(String category);
}
