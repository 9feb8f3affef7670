/*
 * When notified, writes a start log line and an end log line and does nothing else with the URL or
 * rule model it receives.
 */
package com.rentedex.ctp.panda.observer;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.panda.model.AbstractRuleModel;
import com.rentedex.ctp.panda.model.AbstractUrlModel;

import org.apache.commons.logging.Log;

/**
 * 手机消息发送观察者
 */
public class PhonePandaObserver implements PandaObserver {

	private static final Log log = CtpLogFactory.getLog(PhonePandaObserver.class);

	/**
	 * 手机消息发送示例，不设置收件手机号，仅记录日志
	 *
	 * @param urlModel  url模型
	 * @param ruleModel 规则模型
	 */
	@Override
	public void doPandaOpt(AbstractUrlModel urlModel, AbstractRuleModel ruleModel) {
		// Neither argument is read, so null models pass through without effect.
		log.info("start send phone...");
		log.info("end send phone...");
	}
}
