package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * A named rule with its bound executions; start evaluates the rule against a context.
 */
public interface Scenario {

	/**
	 * 
	 * <pre>
	 * 绑定执行
	 * 
	 * @param e
	 * </pre>
	 */
	void bind(Execution e);

	/**
	 * 
	 * <pre>
	 * 执行
	 * 
	 * @param ctx
	 * @throws BusinessException
	 * </pre>
	 */
	void start(Context ctx) throws BusinessException;

	/**
	 * 
	 * <pre>
	 * 取场景名称
	 * 
	 * @return
	 * </pre>
	 */
	String getName();

}
