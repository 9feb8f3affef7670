/*
 * Keeps one static, process-wide list of observers and passes each notification to all of them in
 * registration order.
 */
package com.rentedex.ctp.panda.observer;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.panda.model.AbstractRuleModel;
import com.rentedex.ctp.panda.model.AbstractUrlModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;

/**
 * 事件被观察者
 */
public class PandaSubject {
	private static final Log LOGGER = CtpLogFactory.getLog(PandaSubject.class);
	/**
	 * The copy-on-write list lets a notification loop iterate a snapshot while the rule loader
	 * clears and refills the list from another thread.
	 */
	private static List<PandaObserver> pandaObservers = new CopyOnWriteArrayList<>();

	public static void clearPandaObservers() {
		pandaObservers.clear();
	}

	public static void addPandaObserver(PandaObserver pandaObserver) {
		pandaObservers.add(pandaObserver);
	}

	public static void notifyAllObservers(AbstractUrlModel urlModel, AbstractRuleModel ruleModel) {
		for (PandaObserver pandaObserver : pandaObservers) {
			try {
				pandaObserver.doPandaOpt(urlModel, ruleModel);
			} catch (Exception e) {
				LOGGER.error(pandaObserver.getClass() + "通知失败：" +e);
			}
		}
	}
}
