package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * One action run by a scenario after its rule accepts the context.
 */
public interface Execution {

	/**
	 * 
	 * <pre>
	 * 取得执行名称
	 * 
	 * @return
	 * </pre>
	 */
	String getName();

	/**
	 * 
	 * <pre>
	 * 执行此执行
	 * 
	 * @param ctx
	 * </pre>
	 */
	void execute(Context ctx) throws BusinessException;

}
