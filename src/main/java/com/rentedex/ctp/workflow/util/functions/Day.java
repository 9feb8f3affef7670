/*
 * Condition function "day", which reuses Year's behavior and changes only the reported function
 * name.
 */
package com.rentedex.ctp.workflow.util.functions;

public class Day extends Year {
	private static final String functionName = "day";

	@Override
	public String getFunctionName() {
		return functionName;
	}

}
