/*
 * Binds one rule to an ordered list of executions under a name. Each start call creates and starts
 * a new RuleExecuteThread with the rule, the caller's context and this list. The caller returns at
 * once, and several firings may run at the same time.
 */
package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.thread.ThreadManager;
import com.rentedex.ctp.thread.ThreadPort;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ScenarioImpl implements Scenario {
	@Override
	public String toString() {
		return "ScenarioImpl [rule=" + rule + ", name=" + name
				+ ", executions=" + executions + "]";
	}

	/** 日志输出 */
	private static final Log LOG = LogFactory.getLog(ScenarioImpl.class);

	/** 规则 */
	protected final Rule rule;

	/** 场景名称 */
	protected final String name;

	/**
	 * 
	 * 创建一个新的实例 ScenarioImpl.
	 * 
	 * @param name
	 * @param rule
	 */
	public ScenarioImpl(String name, Rule rule) {
		this.name = name;
		this.rule = rule;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/** 执行 */
	private List<Execution> executions = new CopyOnWriteArrayList<Execution>();

	@Override
	public void start(final Context ctx) throws BusinessException {
		ThreadPort port = ThreadManager.getInstance().getPort(
				RuleRuntime.THREAD_NAME);
		try {
			// The live list is passed; its copy-on-write iterator means an execution bound while a
			// thread is looping is not seen by that loop.
			Thread thread = new RuleExecuteThread(rule, ctx, executions);
			thread.setName("Rule-"+ThreadPort.getId());
			thread.start();
		} catch (Throwable e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void bind(Execution execution) {
		this.executions.add(execution);
	}
}
