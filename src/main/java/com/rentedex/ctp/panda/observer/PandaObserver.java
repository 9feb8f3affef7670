/*
 * Callback contract for observers that PandaSubject notifies with a URL model and a rule model.
 */
package com.rentedex.ctp.panda.observer;

import com.rentedex.ctp.panda.model.AbstractRuleModel;
import com.rentedex.ctp.panda.model.AbstractUrlModel;

/**
 * 观察者抽象
 */
public interface PandaObserver {
	void doPandaOpt(AbstractUrlModel urlModel, AbstractRuleModel ruleModel);
}
