/*
 * Execution that prints the given context's string form to standard output, for seeing what a
 * scenario received.
 */
package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class ContextDumpExecution implements Execution {

	@Override
	public void execute(Context ctx) throws BusinessException {
		System.out.println(ctx);
	}

	@Override
	public String getName() {
		return "Context输出";
	}

}
