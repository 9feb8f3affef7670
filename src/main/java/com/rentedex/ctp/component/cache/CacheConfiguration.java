/*
 * Holds per-cache expiry settings: an algorithm, a base expire value and a precision used as
 * random jitter. Its getters derive either a random offset or the full expiry from these values.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;

import org.apache.commons.lang3.RandomUtils;

/**
 * 缓存配置相关类信息
 */
public class CacheConfiguration implements Serializable {

	private Long precision = 10L;//10秒钟 

	/**
	 * 259200 = 3 × 86400, which is three days when read as seconds, in line with the 10-second
	 * precision note above.
	 */
	private Long expire = 259200L;
		
    public static enum CacheAlgorithm {
        UNLINIMITED, DEFAULT_EXPIRE;
    }

    public CacheConfiguration() {
    }
    
    /**
     * 提供默认方法构建缓存
     * @param algorithm
     * @param expire
     * @param precision
     */
    public CacheConfiguration(CacheAlgorithm algorithm,Long expire,Long precision) {
    	// Null arguments keep the field defaults, so new CacheConfiguration(null, 600L, null)
    	// keeps DEFAULT_EXPIRE and precision 10.
    	if(algorithm!=null) {
    		this.algorithm = algorithm;
    	}
    	if(expire!=null) {
    		this.expire = expire;
    	}
    	if(precision!=null) {
    		this.precision = precision;
    	}
    }
    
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

    /**
     * 默认0
     */
    private int capacity = 0;
    /**
     * 默认使用过期策略
     */
    private CacheAlgorithm algorithm = CacheAlgorithm.DEFAULT_EXPIRE;

    /**
     * 返回0到精度之间的随机值
     */
    public Long getPrecision() {
        // nextLong(0, precision) excludes the upper bound, so with precision 10 this returns a
        // value from 0 to 9; precision must not be negative.
        return RandomUtils.nextLong(0, precision);
    }

    /**
     * 处理精度，为随机
     * 
     * @param precision
     */
    public void setPrecision(Long precision) {
        this.precision = precision;
    }

    
    public Long getExpireAddPrecision() {
    	// Uses the raw precision, not the random value, so the defaults give 259200 + 10 = 259210,
    	// while UNLINIMITED or a null algorithm gives -1.
    	if(this.algorithm==CacheAlgorithm.UNLINIMITED) {
    		return -1L;
    	}else if(this.algorithm==CacheAlgorithm.DEFAULT_EXPIRE) {
    		return this.expire+this.precision;
    	}else {
    		return -1L;
    	}
    }

    public Long getExpire() {
        return expire;
    }

    /**
     * 默认过期时间， 默认3天
     * @param expire 过期时间
     */
    public void setExpire(Long expire) {
        this.expire = expire;
    }
  
}
