/*
 * Static shortcut returning a constant's value by key from the ConstDefCacheManager singleton,
 * which loads itself on first use.
 */
package com.rentedex.ctp.common.constdef;

import com.rentedex.ctp.common.constdef.cache.ConstDefCacheManager;

public final class ConstDefUtil {

	/**
	 * 根据共享常量的Key获取到常量值
	 * 
	 * @param constKey 常量key
	 * @return 常量的值
	 */
	public static final String getConstDefValue(String constKey) {
		return ConstDefCacheManager.getInstance().getConstDefValue(constKey);
	}

}
