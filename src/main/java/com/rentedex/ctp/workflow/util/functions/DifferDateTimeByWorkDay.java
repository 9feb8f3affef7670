/*
 * Behaves as differDateTime in its checks and translation, but reports the name
 * "differDateTimeByWorkDay".
 */
package com.rentedex.ctp.workflow.util.functions;

public class DifferDateTimeByWorkDay extends DifferDateTime {
	public static final String functionName = "differDateTimeByWorkDay";
	@Override
	public String getFunctionName() {
		return functionName;
	}

}
