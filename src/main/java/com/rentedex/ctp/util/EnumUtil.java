/*
 * Scans an enum class's constants for the one with the given ordinal, returning null if none
 * matches or the class is no enum.
 */
package com.rentedex.ctp.util;

public class EnumUtil {
	/**
	 * 从枚举类中根据序号获取一个枚举对象
	 * @param enumClass
	 * @param ordinal
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static <T extends Enum> T getEnumByOrdinal(Class<T> enumClass, int ordinal){
		T[] ts = enumClass.getEnumConstants();
		if(ts == null){
			return null;
		}
		for (T t : ts) {
			if(t.ordinal() == ordinal){
				return t;
			}
		}
		
		return null;
	}
}
