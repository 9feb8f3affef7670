/*
 * Fires events either at once or after the current Spring transaction commits. When a real
 * transaction is active, fireEvent registers a synchronization whose afterCommit hook runs the
 * listeners registered for the event's class; without one it hands the event straight to
 * EventDispatcher. Its logger writes under EventDispatcher's name.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

class TransactionAwareEventDispatcher {
	private static final Log logger = CtpLogFactory.getLog(EventDispatcher.class);

	public static void fireEvent(final Event event) {
		logger.error("eventCanonicalName======"+event.getClass().getCanonicalName());
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			logger.error("有事务，注册"+event.getClass().getCanonicalName());
			TransactionSynchronizationManager.registerSynchronization(
					new TransactionSynchronizationAdapter() {
						@Override
						public void afterCommit() {
							logger.info("事务提交，触发"+event.getClass().getCanonicalName());
							// mute is true and skipAfterCommit false here, so listeners in any
							// mode run, not only afterCommit ones.
							TransactionAwareEventDispatcher.afterCommit(event, true, false);
						}
					});
		} else {
			logger.error("无事务，直接触发"+event.getClass().getCanonicalName());
			//如果没有事务，直接执行
			EventDispatcher.fireEvent(event);
		}
	}

	// package 专用，执行在后触发的监听
	public static void afterCommit(Event event, boolean mute, boolean skipAfterCommit) {
		List<Listener> listeners = ListenerRegistry.getInstance().getListener(event.getClass());
		for(Listener listener : listeners) {
			if(listener.getMode() != EventTriggerMode.afterCommit) {
				// 非 afterCommit 模式的监听，skipAfterCommit 时本次不执行
				logger.error("模式 ！= afterCommit，跳过："+event.getClass().getCanonicalName()+listener);
				if(skipAfterCommit) {
					continue;
				}
			}
			// Each listener's failure is caught and logged so the listeners after it still run.
			try {
				logger.error("执行事务提交后的监听："+event.getClass().getCanonicalName()+listener);
				listener.handle(event, mute);
			} catch(Throwable e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}
}
