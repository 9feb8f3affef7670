package com.rentedex.ctp.component.cache;

/**
 * Scope for no-check mode, passed to NoCheckCacheMap start and stop calls.
 */
public enum NoCheckRange {
    User, // 该用户自有的
    Thread, // 当前请求中的
    All // 任意位置的
}
