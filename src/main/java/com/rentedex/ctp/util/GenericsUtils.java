package com.rentedex.ctp.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 取子类声明的泛型参数，如 class FooDao extends BaseDao&lt;Foo&gt; 中的 Foo。
 */
public final class GenericsUtils {

	private GenericsUtils() {
	}

	/** 第一个泛型参数；父类没有给出时为 Object.class */
	@SuppressWarnings("rawtypes")
	public static Class getGenericClass(Class clazz) {
		for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					return (Class) arg;
				}
				if (arg instanceof ParameterizedType) {
					return (Class) ((ParameterizedType) arg).getRawType();
				}
			}
		}
		return Object.class;
	}
}
