/*
 * Holds one cache's expiry settings and turns them into the numbers callers use: a fixed expiry
 * plus precision, or -1 when entries should not expire. The three-argument constructor keeps the
 * default for each null argument, so with no overrides expiry is 300 seconds and precision 10
 * seconds. getPrecision and getExpireAddPrecision both read the stored precision but differ: one
 * draws a random value below it, the other adds it whole.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;

import org.apache.commons.lang3.RandomUtils;

public class CacheConfiguration implements Serializable {
    // 最长过期分片时间，单位是秒
    private Long precision = 10L;
    // 过期时间, 单位是秒
    private Long expire = 300L;
    /**
     * None of the expiry methods read this; only the deprecated constructor and the setter change
     * it.
     */
    private int capacity = 0;
    private CacheAlgorithm algorithm = CacheAlgorithm.DEFAULT_EXPIRE;

    public enum CacheAlgorithm {
        UNLINIMITED, DEFAULT_EXPIRE;
    }

    public CacheConfiguration() {
        super();
    }

    /**
     * @param algorithm
     *            缓存算法
     * @param expire
     *            过期时间
     * @param precision
     *            过期分片时间
     */
    public CacheConfiguration(CacheAlgorithm algorithm, Long expire, Long precision) {
        if (algorithm != null) {
            this.algorithm = algorithm;
        }
        if (expire != null) {
            this.expire = expire;
        }
        if (precision != null) {
            this.precision = precision;
        }
    }

    /**
     * 标注已过时
     * 
     * @param capacity
     * @param algorithm
     */
    @Deprecated
    public CacheConfiguration(int capacity, CacheAlgorithm algorithm) {
        super();
        this.capacity = capacity;
        this.algorithm = algorithm;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public CacheAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(CacheAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public Long getPrecision() {
        // Returns a new random value from 0 up to but not including the stored precision on each
        // call, not the stored value itself; with the default of 10 this is 0 to 9.
        return RandomUtils.nextLong(0, precision);
    }

    public void setPrecision(Long precision) {
        this.precision = precision;
    }

    public Long getExpireAddPrecision() {
        // With the defaults, DEFAULT_EXPIRE gives 300 + 10 = 310; UNLINIMITED, and a null
        // algorithm left by the deprecated constructor, both give -1.
        if (algorithm == CacheAlgorithm.UNLINIMITED) {
            return -1L;
        } else if (algorithm == CacheAlgorithm.DEFAULT_EXPIRE) {
            return expire + precision;
        } else {
            return -1L;
        }
    }

    public Long getExpire() {
        return expire;
    }

    public void setExpire(Long expire) {
        this.expire = expire;
    }

}
