package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Gate for a scenario; its executions run only when accept returns true.
 */
public interface Rule {

	/**
	 * 
	 * <pre>
	 * 是否接受此规则的约束
	 * 
	 * @param ctx
	 * @return
	 * @throws BusinessException
	 * </pre>
	 */
	boolean accept(Context ctx) throws BusinessException;
}
