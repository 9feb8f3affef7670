package com.rentedex.ctp.common.cache;

import java.io.Serializable;

/**
 * AbstractCacheFactory always creates these with its default Global configuration.
 */
public interface CacheObject <E extends Serializable> extends GroupCacheable {

	/**
	 * 设置
	 * @param value
	 */
	void set(E value);
	
	/**
	 * 获得
	 * @return
	 */
	E get();
	
	
	void notifyUpdate();
	
}
