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
 * 邮件发送观察者
 */
public class EmailPandaObserver implements PandaObserver {

	private static final Log log = CtpLogFactory.getLog(EmailPandaObserver.class);

	/**
	 * 邮件发送示例，不设置收件邮箱，仅记录日志
	 *
	 * @param urlModel  url模型
	 * @param ruleModel 规则模型
	 */
	@Override
	public void doPandaOpt(AbstractUrlModel urlModel, AbstractRuleModel ruleModel) {
		// Neither argument is read, so null models pass through without effect.
		log.info("start send email...");
		log.info("end send email...");
	}
}
