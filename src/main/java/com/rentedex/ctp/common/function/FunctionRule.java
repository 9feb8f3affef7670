/*
 * Holds a formula scope category and an output type as private fields.
 */
package com.rentedex.ctp.common.function;

public class FunctionRule {
	
	/*公式范围*/
	private String category;
	/*输出类型*/
	private String outputType;

}
