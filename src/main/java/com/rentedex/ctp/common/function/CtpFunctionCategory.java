package com.rentedex.ctp.common.function;

import com.rentedex.ctp.util.annotation.FunctionCategory;

/**
 * 公式函数的分类：@FunctionCategory 注解的类。
 */
public class CtpFunctionCategory {
	private final String name;
	private final int inputCount;
	private final Class<?> returnType;

	public CtpFunctionCategory(FunctionCategory category) {
		this.name = category.name();
		this.inputCount = category.inputCount();
		this.returnType = category.returnType();
	}

	public String getName() {
		return name;
	}

	public int getInputCount() {
		return inputCount;
	}

	public Class<?> getReturnType() {
		return returnType;
	}
}
