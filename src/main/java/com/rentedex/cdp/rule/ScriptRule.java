/*
 * Rule whose decision is a script evaluated against the context's properties. Only a result equal
 * to Boolean.TRUE accepts; any other value, such as null or the string true, rejects. Any error
 * during evaluation is logged and also rejects, so accept never throws.
 */
package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.script.ScriptEvaluator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScriptRule implements Rule {

	/** 缺省的日志输出 */
	private static final Log LOG = LogFactory.getLog(ScriptRule.class);

	/** 脚本 */
	private final String script;

	/**
	 * 
	 * 创建一个新的实例 ScriptRule.
	 * 
	 * @param script
	 */
	public ScriptRule(String script) {
		this.script = script;
	}

	@Override
	public String toString() {
		return "ScriptRule [script=" + script + "]";
	}

	@Override
	public boolean accept(Context ctx) {
		try {
			Object result = ScriptEvaluator.getInstance().eval(this.script,
					ctx.getProperties());
			return Boolean.TRUE.equals(result);
		} catch (Throwable e) {
			LOG.error(e.getLocalizedMessage(), e);
			return false;
		}
	}

}
