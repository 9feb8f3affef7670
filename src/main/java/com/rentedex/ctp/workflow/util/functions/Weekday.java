/*
 * The weekday function: the date-field check and translation of Year, under another name.
 */
package com.rentedex.ctp.workflow.util.functions;

public class Weekday extends Year{
	private static final String functionName = "weekday";

	@Override
	public String getFunctionName() {
		return functionName;
	}
}
