/*
 * Behaves as differDate in its checks and translation, but reports the name "differDateByWorkDay".
 */
package com.rentedex.ctp.workflow.util.functions;

public class DifferDateByWorkDay extends DifferDate {
	public static final String functionName = "differDateByWorkDay";
	@Override
	public String getFunctionName() {
		return functionName;
	}

}
