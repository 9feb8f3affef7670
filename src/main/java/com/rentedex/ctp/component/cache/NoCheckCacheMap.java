/*
 * Extends a group cache with calls that pause, start or stop no-check mode.
 */
package com.rentedex.ctp.component.cache;

/**
 * 支持免检查模式的缓存接口
 */
public interface NoCheckCacheMap extends GroupCacheable {

    void pauseNoCheckOnce();

    void startNoCheckMode(NoCheckRange noCheckRange);

    void stopNoCheckMode(NoCheckRange noCheckRange);
}
