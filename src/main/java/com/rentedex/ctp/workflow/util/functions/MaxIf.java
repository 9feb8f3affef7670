/*
 * The maxif function: SumIf's parameters, validation and translation, under another name.
 */
package com.rentedex.ctp.workflow.util.functions;

/**
 * 对满足条件的字段值求最大值
 */
public class MaxIf extends SumIf {
	private static final String functionName = "maxif";

	@Override
	public String getFunctionName() {
		return functionName;
	}
}
