/*
 * The min function: the checks and translation of Max, under another name.
 */
package com.rentedex.ctp.workflow.util.functions;

public class Min extends Max{
	private static final String functionName = "min";

	@Override
	public String getFunctionName() {
		return functionName;
	}
}
