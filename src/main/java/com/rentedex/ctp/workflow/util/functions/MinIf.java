/*
 * The minif function: SumIf's checks and translation, under another name.
 */
package com.rentedex.ctp.workflow.util.functions;

public class MinIf extends SumIf {
	private static final String functionName = "minif";

	@Override
	public String getFunctionName() {
		return functionName;
	}
}
