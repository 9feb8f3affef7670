package com.rentedex.ctp.component.cache;

/**
 * 用户自定义加载器接口
 */
public interface CacheLoader {
}
