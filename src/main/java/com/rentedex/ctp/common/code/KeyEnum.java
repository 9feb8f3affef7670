/*
 * Gives an enum an int key, which EnumsConfigLoader exports under each constant's name.
 */
package com.rentedex.ctp.common.code;

/**
 * 需要Key的枚举定义继承该接口
 *
 */
public interface KeyEnum {

	int getKey();
}
