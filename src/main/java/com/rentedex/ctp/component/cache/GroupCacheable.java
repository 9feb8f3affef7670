package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.common.constants.SystemProperties;

import java.io.Serializable;

/**
 * isCacheDisabled is read once, when this interface is initialized. Only the exact value "true"
 * disables caching, so "TRUE" or " true" does not, and a missing property counts as "false".
 */
public interface GroupCacheable extends Serializable {

    /**
     * 缓存组标识
     *
     * @return 缓存组标识; never null
     */
    public String getGroup();

    /**
     * 缓存对象名称
     *
     * @return 缓存对象名称; never null
     */
    public String getName();

    /**
     * 缓存对象名称
     * <p>
     * fullName = getGroup() + "." + getName()
     *
     * @return
     */
    public String getFullName();

    /**
     * 缓存的记录数
     *
     * @return 缓存的记录数
     */
    @Deprecated
    public int size();

    /**
     * 缓存对象是否为空
     *
     * @return boolean
     */
    public boolean isEmpty();

    /**
     * 清除缓存对象
     */
    public void clear();

    /**
     * 获取缓存的统计信息, 开发者和管理员可以清楚的了解缓存对象的使用情况
     *
     * @see {@link CacheStatistics}
     */
    public CacheStatistics getStatistics();

    /**
     * 当前缓存是否允许通过API接口远程进行刷新
     *
     * @return true = 允许通过API接口远程进行刷新,
     * false = 不允许通过API接口远程进行刷新.
     */
    public boolean allowRedisFlush();

    /**
     * 是否需要在集群模式中保持一致性
     *
     * @return true = 需要保持一致性.
     * false = 不需要保持一致性
     */
    public boolean needConsistent();

    /**
     * 是否禁用缓存, 由系统属性 ctp.cache.disabled 控制
     */
    public static final boolean isCacheDisabled
            = SystemProperties.getInstance().getProperty("ctp.cache.disabled", "false").equals("true");
}
