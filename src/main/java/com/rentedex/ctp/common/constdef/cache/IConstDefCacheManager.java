package com.rentedex.ctp.common.constdef.cache;

import com.rentedex.ctp.common.constdef.exception.ConstDefException;
import com.rentedex.ctp.common.po.constdef.ConstDef;

/**
 * Value lookup plus the definition checks that ConstDefCacheManager runs before add and modify.
 */
public interface IConstDefCacheManager {

	/**
	 * 获取常量值
	 * @param constKey 常量key
	 * @return 常量的值
	 */
	public String getConstDefValue(String constKey);
	
	/**
	 *格式化校验常量定义
	 * @param def 常量定义
	 * @throws ConstDefException
	 */
	public void validateFormat(ConstDef def) throws ConstDefException;

}
