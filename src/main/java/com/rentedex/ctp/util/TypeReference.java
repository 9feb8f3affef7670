package com.rentedex.ctp.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 取得带泛型参数的类型：new TypeReference&lt;List&lt;Foo&gt;&gt;() {}.getType()。
 */
public abstract class TypeReference<T> {
	private final Type type;

	protected TypeReference() {
		Type superClass = getClass().getGenericSuperclass();
		if (!(superClass instanceof ParameterizedType)) {
			throw new IllegalArgumentException("TypeReference must be created with a type argument");
		}
		this.type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
