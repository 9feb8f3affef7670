/*
 * Supplies an algorithm implementation, allowing creation to throw CoderException.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.common.encrypt.CoderException;

@FunctionalInterface
public interface SupplierExtend<T> {
	/**
	 * 返回算法实现类
	 */
	T get() throws CoderException;
}
