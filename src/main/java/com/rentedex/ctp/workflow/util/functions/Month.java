/*
 * The month function: the date-field check and translation of Year, under another name.
 */
package com.rentedex.ctp.workflow.util.functions;

public class Month extends Year {
	private static final String functionName = "month";

	@Override
	public String getFunctionName() {
		return functionName;
	}
}
