/*
 * Static dispatcher. It looks up the listeners for an event's class, runs synchronous ones on the
 * calling thread and asynchronous ones on a bounded pool, then publishes the event to Redis when
 * in distributed mode. Inside an active Spring transaction, async listeners are deferred to
 * afterCommit. If any are deferred the publish is deferred too; otherwise it happens at once.
 * fireEventAfterCommit defers everything, and fireEventWithException lets a sync listener's
 * exception escape. A thread-local flag set by stopDispatching suppresses only the Redis publish.
 */
package com.rentedex.ctp.event;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.ListenEventAnnotationAware.AnnotationReflectListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * <p/>
 * Title: 事件分发器，负责按事件类型进行分发处理
 */
public class EventDispatcher {

	private static final Log logger = CtpLogFactory.getLog(EventDispatcher.class);
	//是否需要停止分发，如果监听处理的时候需要再次抛事件，但不希望再次分发
	private static final ThreadLocal<Boolean> stopDispatching = new ThreadLocal<Boolean>();
	
	/**
	 * Holds 10 core and 20 maximum threads and a queue of 1000. When all of these are full,
	 * CallerRunsPolicy runs the task on the firing thread, so an async listener then runs
	 * synchronously instead of being dropped. Threads are named ASYN_EVENT1, ASYN_EVENT2, and so
	 * on.
	 */
	private static final ExecutorService asynEventExecutors = new ThreadPoolExecutor(10, 20, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(1000),
			new ThreadFactory() {
				private AtomicInteger threadNum = new AtomicInteger(0);
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, "ASYN_EVENT"
							+ threadNum.incrementAndGet() );
				}
			}, new ThreadPoolExecutor.CallerRunsPolicy());

	/**
	 * fire事件，事件触发后会根据事件是否异步进行区分处理
	 * 
	 * @param event
	 */
	public static final void fireEvent(final Event event){
		final List<Listener> listeners = getListeners(event);
			
		// An empty list is only logged; execution continues and the event is still published.
		if (CollectionUtils.isEmpty(listeners)) {
			log("没有注册事件监听器：" + event);
		}
		//事务存在
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			// Mutable holder captured by the anonymous synchronization below, which reads it at
			// commit time.
			final AtomicBoolean dispatchAfterCommit = new AtomicBoolean(false);
			final List<Listener> afterCommits = Lists.newArrayList();
			for (Listener listener : listeners) {
				if (!listener.isEnabled()) {
					logger.info("事件:[" + event.getClass() + "]" + "的监听器["
							+ listener + "]已被停用，不再触发...");
					continue;
				}
				//异步
				if (listener.async()) {
					//supports模式,事务存在，当事务提交后执行
					if (EventTriggerMode.immediately.equals(listener.getMode())) {
						log("监听器[" + listener
								+ "@async=true,mode=immediately]忽略mode属性");
						//immediately，事务存在，当事务提交后执行
						//这两种情况都在事务提交后执行，合并不做区分
					}
					afterCommits.add(listener);
					dispatchAfterCommit.set(true);
				} else {
					//同步的直接执行
					syncExecute(event, listener);
				}
			}

			// Registered even when afterCommits is empty, in which case afterCommit does nothing.
			// afterCommit runs only on commit, so after a rollback the deferred listeners and the
			// publish are skipped.
			TransactionSynchronizationManager
					.registerSynchronization(new TransactionSynchronizationAdapter() {
						public void afterCommit() {
							for (Listener listener : afterCommits) {
								asyncExecute(event, listener);
							}
							//是否分发事件，如果事件分发，由于afterCommit是在事务提交后执行的，这里分发就是事务提交后分发
							if(dispatchAfterCommit.get())
								senDistributedEvent(event);
						};
					});
			//如果没有事务提交后执行的监听，直接分发事件
			if(!dispatchAfterCommit.get())
				senDistributedEvent(event);
		} else {
			nonTransactionExecute(event, listeners);
		}
	}

	/**
	 * 
	 * 把执行操作放入事务提交后执行
	 * 
	 * @param event
	 */
	public static final void fireEventAfterCommit(final Event event){
		final List<Listener> listeners = getListeners(event);
		if (CollectionUtils.isEmpty(listeners)) {
			log("没有注册事件监听器：" + event);
		}
		if (TransactionSynchronizationManager.isActualTransactionActive()) {

			// Nothing runs before commit, and the enabled check happens at commit time; after a
			// rollback neither listeners nor the publish run.
			TransactionSynchronizationManager
					.registerSynchronization(new TransactionSynchronizationAdapter() {
						public void afterCommit() {
							for (Listener listener : listeners) {
								if (!listener.isEnabled()) {
									logger.info("事件:[" + event.getClass() + "]"
											+ "的监听器[" + listener + "]已被停用，不再触发...");
									continue;
								}
								log("事务提交后执行[事件："
										+ event + "],[监听器:" + listener + "]");
								if (listener.async()) {
									asyncExecute(event, listener);
								} else {
									syncExecute(event, listener);
								}
							}
							// In this path the publish always follows the listener loop, subject
							// to the thread-local flag of the committing thread.
							senDistributedEvent(event);
						}
					});
		} else {
			nonTransactionExecute(event, listeners);
		}
	}


	public static final void fireEventWithException(final Event event) throws Throwable{

		final List<Listener> listeners = getListeners(event);

		if (CollectionUtils.isEmpty(listeners)) {
			log("没有注册事件监听器：" + event);
		}
		// 事务存在
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			final AtomicBoolean dispatchAfterCommit = new AtomicBoolean(false);
			final List<Listener> afterCommits = Lists.newArrayList();
			for (Listener listener : listeners) {
				if (!listener.isEnabled()) {
					logger.info("事件:[" + event.getClass() + "]" + "的监听器["
							+ listener + "]已被停用，不再触发...");
					continue;
				}
				// 异步
				if (listener.async()) {
					// supports模式,事务存在，当事务提交后执行
					if (EventTriggerMode.immediately.equals(listener.getMode())) {
						log("监听器[" + listener
								+ "@async=true,mode=immediately]忽略mode属性");
						// immediately，事务存在，当事务提交后执行
						// 这两种情况都在事务提交后执行，合并不做区分
					}
					afterCommits.add(listener);
					dispatchAfterCommit.set(true);
				} else {
					log("同步执行[listener=" + listener + "], 事件=" + event + "开始:");
					// Called directly rather than through syncExecute, so a Throwable propagates
					// to the caller. It also skips the remaining listeners, the synchronization
					// registration and the publish.
					listener.handle(event, false);
					log("同步执行[listener=" + listener + "], 事件=" + event + "成功!");
				}
			}

			TransactionSynchronizationManager
					.registerSynchronization(new TransactionSynchronizationAdapter() {
						public void afterCommit() {
							for (Listener listener : afterCommits) {
								asyncExecute(event, listener);
							}
							//是否分发事件，如果事件分发，由于afterCommit是在事务提交后执行的，这里分发就是事务提交后分发
							if (dispatchAfterCommit.get())
								senDistributedEvent(event);
						};
					});
			//如果没有事务提交后执行的监听，直接分发事件
			if (!dispatchAfterCommit.get())
				senDistributedEvent(event);

		} else {
			nonTransactionExecute(event, listeners);
		}
	}

	/**
	 * 分发系统事件
	 * 
	 * @param event
	 */
	private static void senDistributedEvent(Event event){

		// 集群环境需要广播到其他节点
		// 如果已停用，则不分发
		if (SystemEnvironment.isDistributedMode()
				&& (stopDispatching.get() == null || !stopDispatching.get()))
			RedisHandler.pubRentedexEvent(event);
	}

	/**
	 * Listeners from the registry are split in two: AnnotationReflectListener instances sorted by
	 * ascending getOrder, followed by all others in registry order. For example, annotated orders
	 * 5 and 1 plus one plain listener give 1, 5, then the plain one.
	 */
	private static List<Listener> getListeners(Event event){
		ListenerRegistry registry = ListenerRegistry.getInstance();
		List<Listener> listeners = registry.getListener(event.getClass());
		
		List<AnnotationReflectListener> annoListeners = Lists.newArrayList();
		List<Listener> otherListenrs = Lists.newArrayList();
		for (Listener listener : listeners) {
			if(listener instanceof AnnotationReflectListener){
				annoListeners.add((AnnotationReflectListener) listener);
			}else{
				otherListenrs.add(listener);
			}
		}
		Collections.sort(annoListeners, new Comparator<AnnotationReflectListener>(){
			@Override
			public int compare(AnnotationReflectListener o1, AnnotationReflectListener o2) {
				return o1.getOrder()-o2.getOrder();
			}
		});
		
		List<Listener> list = Lists.newArrayListWithCapacity(listeners.size());
		list.addAll(annoListeners);
		list.addAll(otherListenrs);
		
		return list;
		
	}
	
	/**
	 * 获得事件及其对应的所有监听器信息
	 * 
	 * @return
	 */
	public Map<String, List<Listener>> getAllListener(){
		return ListenerRegistry.getInstance().getAllListener();
	}

	private static void nonTransactionExecute(Event event, List<Listener> listeners){
		for (Listener listener : listeners) {
			// Any Throwable from dispatching one listener is discarded, so the remaining listeners
			// still run and the event is still published.
			try {
				if (listener.async()) {
					asyncExecute(event, listener);
				} else {
					syncExecute(event, listener);
				}
			} catch (Throwable e) {

			}
		}
		//非事务环境中，都直接执行
		senDistributedEvent(event);
	}

	/**
	 * Listener exceptions are logged and not rethrown; the closing log line is written either way.
	 */
	private static void syncExecute(Event event, Listener listener){
		log("同步执行[listener=" + listener + "], 事件=" + event + "开始:");
		try {
			listener.handle(event);
		} catch (Throwable t) {
			logger.error("--- 执行时间监听出错", t);
		}
		log("同步执行[listener=" + listener + "], 事件=" + event + "成功!");
	}

	private static void asyncExecute(Event event, Listener listener){
		log("异步执行[listener=" + listener + "], 事件=" + event + "开始:");
		// The Future from submit is discarded, so nothing thrown inside the task is reported back
		// here.
		FireEventThread task = new FireEventThread(event, listener);
		asynEventExecutors.submit(task);
	}

	private static void log(String msg){
		// Messages go out at info level when debug is enabled or the environment is dev.
		if (logger.isDebugEnabled() || SystemEnvironment.isDev()) {
			logger.info(msg);
		}
	}

	/**
	 * 注册监听器，如果监听器是异步的，则最后通过mode决定是事务提交后执行，还是立即执行
	 * @param eventType
	 * @param listener
	 */
	public static final void register(Class<? extends Event> eventType,
			Listener listener){
		if (logger.isDebugEnabled()) {
			logger.debug("注册事件监听：" + eventType + ":" + listener);
		}
		ListenerRegistry.getInstance().register(eventType, listener);
	}
	/**
	 * 注册监听器到Bean的方法，注册过程会有反射的开销
	 * 
	 * @param event
	 * @param beanName
	 * @param methodName
	 * @param async
	 */
	public static final void register(Class<? extends Event> event,
			String beanName, String methodName, boolean async){
		// Defaults the mode to immediately; inside a transaction, async listeners are deferred
		// regardless of mode.
		EventDispatcher.register(event, beanName, methodName, async,
				EventTriggerMode.immediately);
	}
	/**
	 * 
	 * 注册监听器到Bean的方法
	 * @param event
	 * @param beanName
	 * @param methodName
	 * @param async
	 * @param mode
	 */
	public static final void register(Class<? extends Event> event,
			String beanName, String methodName, boolean async,
			EventTriggerMode mode){
		// Errors building the reflective listener are logged, and the listener is then not
		// registered; nothing is thrown to the caller.
		try {
			AnnotationReflectListener listener = new AnnotationReflectListener(beanName, methodName, event);
			listener.async(async);
			listener.setMode(mode);
			register(event, listener);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	public static void stopDispatching(){
		stopDispatching.set(true);
	}
	
	public static void continueDispatching(){
		// remove rather than set(false), so the thread's ThreadLocal entry is cleared entirely.
		stopDispatching.remove();
	}

}
