/*
 * Declares only a no-argument constructor that calls Object's constructor.
 */
package com.rentedex.ctp.common.taglibs.functions;

/**
 * 标签库中使用的公共方法
 */
public class UserFunctions {
	public UserFunctions() {
		super();
	}

}
