/*
 * Runs one scenario firing on its own thread. The rule is asked once whether it accepts the
 * context, and only then are the executions run in list order. A BusinessException from an
 * execution is logged and the next one still runs. One from the rule is logged and nothing runs.
 * Other exceptions are not caught and end the thread.
 */
package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class RuleExecuteThread extends Thread {

	/** 缺省的日志输出 */
	private final static Log LOG = LogFactory.getLog(RuleExecuteThread.class);

	/** 规则 */
	private Rule rule;

	/** 上下文 */
	private Context ctx;

	/** 执行 */
	private List<Execution> executions;

	/**
	 * 
	 * 创建一个新的实例 RuleExecuteThread.
	 * 
	 * @param rule
	 * @param ctx
	 * @param executions
	 */
	public RuleExecuteThread(Rule rule, Context ctx,
			List<Execution> executions) {
		this.rule = rule;
		this.ctx = ctx;
		this.executions = executions;
	}

	@Override
	public void run() {
		try {
			if (rule.accept(ctx)) {
				for (Execution e : executions) {
					try {
						e.execute(ctx);
					} catch (BusinessException e1) {
						LOG.error(
								"规则" + e.toString() + "执行出错："
										+ e1.getLocalizedMessage(), e1);
					}
				}
			} else {
				LOG.debug("规则校验未通过，跳过：" + this.rule + " " + this.ctx);
			}
		} catch (BusinessException e) {
			LOG.error(e.getLocalizedMessage() + this.rule + " " + this.ctx + " ", e);
		}
	}
}
