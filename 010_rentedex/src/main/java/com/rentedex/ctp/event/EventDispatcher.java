/*
 * Dispatches in-process events to their registered listeners and, in distributed mode, publishes
 * them through RedisHandler. The three fire methods look up listeners ordered by getListeners,
 * then either dispatch at once or register a Spring transaction synchronization that dispatches
 * when the transaction completes. Sync listeners run on the caller's thread, and async ones go to
 * a shared executor. Every step records state in the EventMonitorItemUtils caches (fire time,
 * pending sync listeners, queued events, uncommitted events), which a task read once a minute
 * logs. A per-thread flag set by stopDispatching and cleared by continueDispatching suppresses the
 * distributed publish.
 */
package com.rentedex.ctp.event;

import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.addEventStartTime;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.eventCommon;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.eventFireTime;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.longTime;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.longTimeTx;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.pieFlag;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.restartEvent;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.tXStartTime;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.txUnCommit;
import static com.rentedex.ctp.event.monitor.EventMonitorItemUtils.waitSyncExecuteListener;

import com.alibaba.ttl.spi.TtlWrapper;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.event.ListenEventAnnotationAware.AnnotationReflectListener;
import com.rentedex.ctp.event.monitor.EventMonitorItemEnum;
import com.rentedex.ctp.event.monitor.EventMonitorItemUtils;
import com.rentedex.ctp.event.monitor.EventMonitorStore;
import com.rentedex.ctp.event.retry.EventCallbackExecutor;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.rentedex.ctp.util.concurrent.RentedexExecutorService;
import com.rentedex.ctp.util.concurrent.micrometer.TimedThreadPoolExecutor;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.springframework.transaction.support.CtpCleanupTransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * <p> 事件派发类
 */
public class EventDispatcher {

    private static final Log logger = CtpLogFactory.getLog(EventDispatcher.class);

    /**
     * Separate logger named "performance" that gets the SlowSyncEventListener warnings from the
     * sync execution paths.
     */
    private static final Log performanceLogger = CtpLogFactory.getLog("performance");

    /**
     * A sync listener taking longer than this (200 ms) triggers a slow-listener warning on the
     * performance logger.
     */
    public static final Long syncTimeLimit = TimeUnit.MILLISECONDS.toMillis(200L);

    /**
     * Five seconds expressed in milliseconds, so 5000.
     */
    public static final Long asyncTimeLimit = TimeUnit.SECONDS.toMillis(5);

    /**
     * Per-thread switch read by senDistributedEvent. A null or false value allows the distributed
     * publish, and true suppresses it.
     */
    private static final ThreadLocal<Boolean> stopDispatching = new ThreadLocal<>();
    /**
     * event线程池
     */
    private static final ExecutorService eventDispatcherExecutors;

    static {
        // The pool settings are registered under the name "EventDispatcher" before the pool is
        // fetched under that same name.
        ExecutorServiceFactory.setThreadNum("EventDispatcher", 5, 100);
        // 2<<15 is 65536, the queue size registered for this pool.
        ExecutorServiceFactory.setqueueSize("EventDispatcher", 2<<15);
        eventDispatcherExecutors = ExecutorServiceFactory.getCachedThreadPool("EventDispatcher");
        // Gives the monitor utilities the same executor, so asyncExecute can read its queue size
        // through getEventMonitorStore.
        EventMonitorItemUtils.setThreadPoolExecutor(eventDispatcherExecutors);
        // Status logger that first runs one minute after class load and then one minute after each
        // run ends. It reports pool counters and the contents of the monitor caches.
        ExecutorServiceFactory.getDefaultScheduledThreadPool().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // These casts assume the factory returned a RentedexExecutorService wrapping a
                // TtlWrapper around a TimedThreadPoolExecutor. Any other pool type throws here on
                // every run.
                ExecutorService es = ((RentedexExecutorService)eventDispatcherExecutors).getExecutorService();
                ThreadPoolExecutor tp = ((TimedThreadPoolExecutor)((TtlWrapper)es).unwrap()).getDelegate();
                // An idle pool with an empty queue logs nothing, so only busy or backed-up minutes
                // produce output.
                if (tp.getActiveCount() == 0 && tp.getQueue().size() == 0) {
                }else {
                    logger.info(String.format("event thread activeCount: %d, poolSize: %d, queueSize: %d, eventCount: %d",
                            tp.getActiveCount(), tp.getPoolSize(), tp.getQueue().size(), eventCount.get()));
                    // Listeners whose execution has not completed, keyed by a Long id. Each value
                    // is an Optional, unwrapped with get() for the log line.
                    ConcurrentMap<Long, Optional<Listener>> executeListenerMap = EventMonitorItemUtils.executeListener.asMap();
                    executeListenerMap.forEach((uuid, listener) -> {
                        logger.info("wait execute complete listener: " + listener.get());
                    });
                    // 事务提交后同步执行的listener列表，如果正在执行，打印信息
                    ConcurrentMap<Long, Optional<Listener>> waitSyncExecuteListenerMap = EventMonitorItemUtils.waitSyncExecuteListener.asMap();
                    // The sync listeners queued by the fire methods before they run.
                    waitSyncExecuteListenerMap.forEach((uuid, listener) -> {
                        logger.info("wait execute complete listener: " + listener.get());
                    });
                    // Events handed to the executor by asyncExecute and still present in the
                    // restartEvent cache.
                    ConcurrentMap<Long, Optional<Event>> restartEventMap = EventMonitorItemUtils.restartEvent.asMap();
                    Map<String, Integer> countEvent = new HashMap<>();
                    restartEventMap.forEach((uuid, event) -> {
                        // The events are grouped by class name for a compact log. For example,
                        // three pending events of one class and one of another give a map with
                        // counts 3 and 1.
                        Integer count = countEvent.getOrDefault(event.get().getClass().getName(), 0);
                        countEvent.put(event.get().getClass().getName(), ++count);
                    });
                    if (countEvent.size() > 0) {
                        logger.info("wait execute events: " + JSONUtil.toJSONString(countEvent));
                    }

                    ConcurrentMap<Long, Optional<Event>> txUnCommitEventMap = EventMonitorItemUtils.txUnCommit.asMap();
                    // The map is reused for the second count, so it must be cleared first or the
                    // earlier totals would be added in.
                    countEvent.clear();
                    txUnCommitEventMap.forEach((uuid, event) -> {
                        Integer count = countEvent.getOrDefault(event.get().getClass().getName(), 0);
                        countEvent.put(event.get().getClass().getName(), ++count);
                    });
                    if (countEvent.size() > 0) {
                        logger.info("wait tx commit events: " + JSONUtil.toJSONString(countEvent));
                    }
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * Counts every successful submit in asyncExecute and is never decremented here, so it is a
     * running total rather than a queue depth.
     */
    public static AtomicLong eventCount = new AtomicLong(0);

    /**
     * 仅处理事务内发布事件, 如果事务提交失败则不会处理
     */
    private static final class CtpWithExceptionTransactionSynchronizationAdapter
            extends CtpCleanupTransactionSynchronizationAdapter {

        /**
         * The async listeners held back until commit, the event they receive, and whether the
         * distributed publish was deferred to commit.
         */
        private final List<Listener> afterCommits;

        private final Event event;

        private final AtomicBoolean dispatchAfterCommit;

        private CtpWithExceptionTransactionSynchronizationAdapter(List<Listener> afterCommits, Event event,
                                                                  AtomicBoolean dispatchAfterCommit) {
            this.afterCommits = afterCommits;
            this.event = event;
            this.dispatchAfterCommit = dispatchAfterCommit;
        }

        @Override
        public void afterCompletionOnCleanup(int status) {
            // Overwrites the commit time set earlier with the actual completion time, for both
            // commit and rollback.
            event.setTxCommitTime(new Date().getTime());
            if (CollectionUtils.isNotEmpty(afterCommits)) {
                // Only the first listener is passed, so one timing entry is recorded for the whole
                // group. An empty list skips it, which avoids get(0) failing.
                longTimeTx(afterCommits.get(0), event);
            }
            // The event leaves the uncommitted cache on any outcome, so rolled-back events do not
            // linger in the monitor output.
            txUnCommit.invalidate(event.getUuid());
            super.afterCompletionOnCleanup(status);
            // Listeners run only on commit. Any other status, including an unknown one, is treated
            // as a rollback.
            if (TransactionSynchronization.STATUS_COMMITTED == status) {
                debug("transaction commit, fire event [event：", event);
                for (Listener listener : afterCommits) {
                    asyncExecute(event, listener);
                }
                // True only if fireEventWithException deferred the publish. In that case the
                // publish happens here, after commit, and a rollback suppresses it.
                if (dispatchAfterCommit.get()) {
                    senDistributedEvent(event);
                }
            }else {
                // On rollback the deferred listeners never run, and only a txRollBack monitor item
                // is recorded.
                eventCommon(event, EventMonitorItemEnum.txRollBack, null, null);
            }
        }
    };

    /**
     * (事务提交后执行的监听)触发事件, 在事务提交后执行
     */
    private static final class CtpAfterCommitTransactionSynchronizationAdapter
            extends CtpCleanupTransactionSynchronizationAdapter {

        /**
         * The full listener list from fireEventAfterCommit, both sync and async, all deferred
         * until completion.
         */
        private final Event event;
        private final List<Listener> listeners;

        private CtpAfterCommitTransactionSynchronizationAdapter(Event event, List<Listener> listeners) {
            this.event = event;
            this.listeners = listeners;
        }

        @Override
        public void afterCompletionOnCleanup(int status) {
            // Follows the same completion bookkeeping as the other adapters before dispatching.
            event.setTxCommitTime(new Date().getTime());
            if (CollectionUtils.isNotEmpty(listeners)) {
                longTimeTx(listeners.get(0), event);
            }
            txUnCommit.invalidate(event.getUuid());
            super.afterCompletionOnCleanup(status);
            if (TransactionSynchronization.STATUS_COMMITTED == status) {
                debug("transaction commit, fire event [event：", event);
                // 整个算一个等待组, 等待完成
                listeners.forEach(listener -> {
                    if (!listener.async()) {
                        waitSyncExecuteListener.put(listener.getUuid(), Optional.of(listener));
                    }
                });

                for (Listener listener : listeners) {
                    addEventStartTime(listener, event);
                    // Disabled listeners are skipped but still get a start time recorded in the
                    // line above.
                    if (!listener.isEnabled()) {
                        logger.info("listener[" + listener + "] is disabled，no trigger event["
                                + event + "]");
                        continue;
                    }
                    if (listener.async()) {
                        asyncExecute(event, listener);
                    }else {
                        // Sync listeners run on the thread that invokes this completion callback,
                        // and syncExecute catches their failures so that later listeners still
                        // run.
                        syncExecute(event, listener);
                    }
                }
                // Here the publish is always attempted after commit, unlike the other adapters,
                // which check dispatchAfterCommit.
                senDistributedEvent(event);
            }else {
                eventCommon(event, EventMonitorItemEnum.txRollBack, null, null);
            }
        }
    };

    /**
     * 触发事件, 会在当前就开启的事务提交后执行
     */
    private static final class CtpTransactionSynchronizationAdapter
            extends CtpCleanupTransactionSynchronizationAdapter {

        /**
         * Set by fireEvent when at least one async listener was deferred. The distributed publish
         * then waits for commit.
         */
        private final AtomicBoolean dispatchAfterCommit;

        private final List<Listener> afterCommits;

        private final Event event;

        private CtpTransactionSynchronizationAdapter(AtomicBoolean dispatchAfterCommit,
                                                     List<Listener> afterCommits, Event event) {
            this.dispatchAfterCommit = dispatchAfterCommit;
            this.afterCommits = afterCommits;
            this.event = event;
        }

        /**
         * Performs the same steps as the adapter used by fireEventWithException: completion
         * bookkeeping, then the async listeners on commit, or a rollback record.
         */
        @Override
        public void afterCompletionOnCleanup(int status) {
            event.setTxCommitTime(new Date().getTime());
            if (CollectionUtils.isNotEmpty(afterCommits)) {
                longTimeTx(afterCommits.get(0), event);
            }
            txUnCommit.invalidate(event.getUuid());
            super.afterCompletionOnCleanup(status);
            if (TransactionSynchronization.STATUS_COMMITTED == status) {
                debug("transaction commit, fire event [event：", event);
                for (Listener listener : afterCommits) {
                    asyncExecute(event, listener);
                }
                if (dispatchAfterCommit.get()) {
                    senDistributedEvent(event);
                }
            }else {
                eventCommon(event, EventMonitorItemEnum.txRollBack, null, null);
            }
        }
    }


    /**
     * 触发事件, 同步监听立即执行, 异步监听在当前事务提交后执行
     */
    public static final void fireEvent(Event event) {
        // The three fire methods all begin the same way: stamp the fire time, record it in the
        // monitor cache, and resolve the ordered listeners.
        event.setFireTime(new Date().getTime());
        logger.info("fireEvent event: " + event);
        eventFireTime.put(event.getUuid(), Optional.of(new Date()));
        List<Listener> listeners = getListeners(event);
        // With no listeners the method records noListener and returns, so no distributed publish
        // happens either.
        if (CollectionUtils.isEmpty(listeners)) {
            eventCommon(event, EventMonitorItemEnum.noListener, null, null);
            return;
        }
        // The count is set to the number of listeners resolved, including disabled ones that will
        // be skipped.
        event.getCount().set(listeners.size());
        event.listeners = listeners;
        EventCallbackExecutor.waitCallback(event, listeners.size());

        // 判断当前线程是否存在事务
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            tXStartTime.put(event.getUuid(), System.currentTimeMillis());
            AtomicBoolean dispatchAfterCommit = new AtomicBoolean(false);
            List<Listener> afterCommits = Lists.newArrayList();
            // This provisional commit time is overwritten by the adapter when the transaction
            // completes.
            event.setTxCommitTime(new Date().getTime());
            // 整个算一个等待组, 等待完成
            listeners.forEach(listener -> {
                if (!listener.async()) {
                    waitSyncExecuteListener.put(listener.getUuid(), Optional.of(listener));
                }
            });

            // In a transaction, sync listeners run now, inside the transaction, and async ones are
            // collected. A failing sync listener is logged and does not stop the loop.
            for (Listener listener : listeners) {
                addEventStartTime(listener, event);
                if (!listener.isEnabled()) {
                    logger.info("listener[" + listener + "] is disabled, no trigger event["
                            + event + "]");
                    continue;
                }
                // 如果当前监听是异步的，记录此监听放入集合，后期统一进行异步事务
                if (listener.async()) {
                    afterCommits.add(listener);
                    dispatchAfterCommit.set(true);
                }
                // 如果当前监听是同步的，立即执行
                else {
                    syncExecute(event, listener);
                }
            }
            // The synchronization is registered only when async listeners exist. With only sync
            // listeners nothing waits for commit.
            if (CollectionUtils.isNotEmpty(afterCommits)) {
                txUnCommit.put(event.getUuid(), Optional.of(event));
                // 事务提交后，如果有异步方式消息，根据消息创建异步任务执行
                TransactionSynchronizationManager.registerSynchronization(
                        new CtpTransactionSynchronizationAdapter(dispatchAfterCommit, afterCommits, event));
            }
            // The publish happens now only if nothing was deferred, so a pure-sync event is
            // published even if the transaction later rolls back.
            if (!dispatchAfterCommit.get()) {
                senDistributedEvent(event);
            }
        }else {// 无事务执行
            // No transaction: every listener is dispatched at once, async ones to the executor and
            // sync ones inline.
            nonTransactionExecute(event, listeners);
        }
    }

    /**
     * 检测当前线程上是否有事务，如果有，在事务提交后触发事件
     */
    public static final void fireEventAfterCommit(Event event) {
        // Unlike fireEvent, this defers every listener, sync included, until the transaction
        // commits.
        event.setFireTime(new Date().getTime());
        logger.info("fireEventAfterCommit event: " + event);
        eventFireTime.put(event.getUuid(), Optional.of(new Date()));
        List<Listener> listeners = getListeners(event);
        if (CollectionUtils.isEmpty(listeners)) {
            eventCommon(event, EventMonitorItemEnum.noListener, null, null);
            return;
        }
        event.getCount().set(listeners.size());
        event.listeners = listeners;
        EventCallbackExecutor.waitCallback(event, listeners.size());
        // Without a transaction it behaves exactly like fireEvent's non-transactional branch.
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            tXStartTime.put(event.getUuid(), System.currentTimeMillis());
            // The event is marked uncommitted for the monitor until the adapter's completion
            // callback removes it.
            txUnCommit.put(event.getUuid(), Optional.of(event));
            TransactionSynchronizationManager.registerSynchronization(
                    new CtpAfterCommitTransactionSynchronizationAdapter(event, listeners));
        }else {// 无事务执行
            nonTransactionExecute(event, listeners);
        }
    }

    /**
     * Only the non-transactional path propagates a sync listener's exception. Inside a transaction
     * the failure is logged, recorded and swallowed. The exception also aborts the loop, so later
     * listeners and the distributed publish are skipped.
     */
    public static final void fireEventWithException(Event event) throws Throwable {
        event.setFireTime(new Date().getTime());
        logger.info("fireEventWithException event: " + event);
        eventFireTime.put(event.getUuid(), Optional.of(new Date()));
        List<Listener> listeners = getListeners(event);
        if (CollectionUtils.isEmpty(listeners)) {
            eventCommon(event, EventMonitorItemEnum.noListener, null, null);
            return;
        }
        event.getCount().set(listeners.size());
        event.listeners = listeners;
        EventCallbackExecutor.waitCallback(event, listeners.size());
        // 判断当前线程是否存在事务
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            tXStartTime.put(event.getUuid(), System.currentTimeMillis());
            AtomicBoolean dispatchAfterCommit = new AtomicBoolean(false);
            List<Listener> afterCommits = Lists.newArrayList();
            // 整个算一个等待组, 等待完成
            listeners.forEach(listener -> {
                if (!listener.async()) {
                    waitSyncExecuteListener.put(listener.getUuid(), Optional.of(listener));
                }
            });

            for (Listener listener : listeners) {
                addEventStartTime(listener, event);
                if (!listener.isEnabled()) {
                    logger.info("listener[" + listener + "] is disabled, no trigger event["
                            + event + "]");
                    continue;
                }
                if (listener.async()) {
                    // For an async listener the immediately mode only produces a log message, and
                    // the listener is still deferred to commit.
                    if (EventTriggerMode.immediately.equals(listener.getMode())) {
                        debug("listener[", listener,
                                "@async=true,mode=immediately]ignore mode attribute");
                    }
                    afterCommits.add(listener);
                    dispatchAfterCommit.set(true);
                }else {
                    // The sync call is written out here, not delegated to syncExecute, because it
                    // uses the two-argument handle.
                    long startTime = System.currentTimeMillis();
                    try {
                        debug("execute sync event start, [listener=", listener, "], event=", event);
                        listener.handle(event, false);
                        debug("execute sync event end, [listener=", listener, "], event=", event);
                    }catch (Throwable t) {
                        eventCommon(event, EventMonitorItemEnum.executeError, listener, new Date(startTime));
                        logger.error("execute sync event error!", t);
                    }finally {
                        long times = System.currentTimeMillis() - startTime;
                        if (times > syncTimeLimit) {
                            performanceLogger.warn("SlowSyncEventListener, times : " + times + "ms, listenerInfo : " +
                                    listener + ", eventInfo : " + event.toString());
                        }
                        longTime(event, listener);
                    }
                }
            }
            // The adapter here is CtpWithExceptionTransactionSynchronizationAdapter, which runs
            // only the async listeners after commit.
            if (CollectionUtils.isNotEmpty(afterCommits)) {
                // 事务提交后异步执行监听
                txUnCommit.put(event.getUuid(), Optional.of(event));
                TransactionSynchronizationManager.registerSynchronization(
                        new CtpWithExceptionTransactionSynchronizationAdapter(afterCommits, event,
                                dispatchAfterCommit));
            }
            if (!dispatchAfterCommit.get()) {
                senDistributedEvent(event);
            }
        }else {// 无事务执行
            // The non-transactional path rethrows the first sync listener failure to the caller.
            nonTransactionExecuteWithException(event, listeners);
        }
    }

    /**
     * 发布分布式事件
     */
    private static void senDistributedEvent(Event event) {
        // 分布式模式且单次事件未被禁止派发时，广播事件
        if (!(SystemEnvironment.isDistributedMode() && (stopDispatching.get() == null || !stopDispatching.get()))) {
            // Nothing is published outside distributed mode, or when stopDispatching() was called
            // on this thread and continueDispatching() has not yet run.
            return;
        }
        RedisHandler.pubRentedexEvent(event);
    }

    /**
     * Annotation-based listeners come first, sorted by ascending order. All other listeners follow
     * in registry order. For example, annotation orders 3, 1, 2 become 1, 2, 3, followed by the
     * rest.
     */
    private static List<Listener> getListeners(Event event) {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        List<Listener> listeners = registry.getListener(event.getClass());
        List<AnnotationReflectListener> annoListeners = Lists.newArrayList();
        List<Listener> otherListenrs = Lists.newArrayList();
        for (Listener listener : listeners) {
            if (listener instanceof AnnotationReflectListener) {
                annoListeners.add((AnnotationReflectListener)listener);
            }else {
                otherListenrs.add(listener);
            }
        }
        // Collections.sort is stable, so annotation listeners with equal order keep their registry
        // order.
        Collections.sort(annoListeners, new Comparator<AnnotationReflectListener>() {

            @Override
            public int compare(AnnotationReflectListener o1, AnnotationReflectListener o2) {
                return o1.getOrder() - o2.getOrder();
            }

        });
        // The capacity equals the registry list size, because the two partitions together hold
        // exactly those listeners.
        List<Listener> list = Lists.newArrayListWithCapacity(listeners.size());
        list.addAll(annoListeners);
        list.addAll(otherListenrs);
        return list;
    }

    /**
     * An instance method, unlike the rest of the class. It returns whatever the registry reports
     * for all event names.
     */
    public Map<String, List<Listener>> getAllListener() {
        return ListenerRegistry.getInstance().getAllListener();
    }

    /**
     * Each listener is marked notInTx first. A sync failure is already caught inside syncExecute,
     * so this catch handles exceptions from asyncExecute or the monitor calls, and the loop
     * continues with the next listener.
     */
    private static void nonTransactionExecute(Event event, List<Listener> listeners) {
        event.setTxCommitTime(new Date().getTime());
        // 整个算一个等待组, 等待完成
        listeners.forEach(listener -> {
            if (!listener.async()) {
                waitSyncExecuteListener.put(listener.getUuid(), Optional.of(listener));
            }
        });
        for (Listener listener : listeners) {
            // The same start time is used for the notInTx record and for any error record in the
            // catch block below.
            Date startTime = new Date();
            eventCommon(event, EventMonitorItemEnum.notInTx, listener, startTime);
            addEventStartTime(listener, event);
            try {
                if (listener.async()) {
                    asyncExecute(event, listener);
                }else {
                    syncExecute(event, listener);
                }
            }catch (Throwable e) {
                eventCommon(event, EventMonitorItemEnum.executeError, listener, startTime);
                logger.error("nonTransactionExecute: ", e);
            }

        }
        senDistributedEvent(event);
    }

    /**
     * The setup matches nonTransactionExecute, except that the first sync failure escapes the loop
     * and the final publish is skipped.
     */
    private static void nonTransactionExecuteWithException(Event event, List<Listener> listeners) throws Throwable {
        event.setTxCommitTime(new Date().getTime());
        // 整个算一个等待组, 等待完成
        listeners.forEach(listener -> {
            if (!listener.async()) {
                waitSyncExecuteListener.put(listener.getUuid(), Optional.of(listener));
            }
        });
        for (Listener listener : listeners) {
            eventCommon(event, EventMonitorItemEnum.notInTx, listener, null);
            addEventStartTime(listener, event);
            if (listener.async()) {
                asyncExecute(event, listener);
            }else {
                // This call can throw out of the loop, leaving the rest of the listeners
                // unexecuted.
                syncExecuteWithException(event, listener);
            }
        }
        senDistributedEvent(event);
    }

    /**
     * A listener failure is caught and recorded, so the caller continues with the next listener.
     * The elapsed time is measured after the catch, so failures are timed too.
     */
    private static void syncExecute(Event event, Listener listener) {
        long startTime = System.currentTimeMillis();
        debug("execute sync event start, [listener=", listener, "], event=", event);
        try {
            listener.handle(event);
        }catch (Throwable t) {
            eventCommon(event, EventMonitorItemEnum.executeError, listener, new Date(startTime));
            logger.error("execute sync event error!", t);
        }
        debug("execute sync event end, [listener=", listener, "], event=", event);
        long times = System.currentTimeMillis() - startTime;
        if (times > syncTimeLimit) {
            performanceLogger.warn("SlowSyncEventListener, times : " + times + "ms, listenerInfo : " +
                    listener + ", eventInfo : " + event.toString());
        }
        longTime(event, listener);
    }

    /**
     * Records and logs a failure, then rethrows it. The finally block still does the timing and
     * longTime bookkeeping.
     */
    private static void syncExecuteWithException(Event event, Listener listener) throws Throwable {
        long startTime = System.currentTimeMillis();
        debug("execute sync event start, [listener=", listener, "], event=", event);
        try {
            listener.handle(event, false);
        }catch (Throwable t) {
            eventCommon(event, EventMonitorItemEnum.executeError, listener, new Date(startTime));
            logger.error("execute sync event error!", t);
            throw t;
        }finally {
            debug("execute sync event end, [listener=", listener, "], event=", event);
            long times = System.currentTimeMillis() - startTime;
            if (times > syncTimeLimit) {
                performanceLogger.warn("SlowSyncEventListener, times : " + times + "ms, listenerInfo : " +
                        listener + ", eventInfo : " + event.toString());
            }
            longTime(event, listener);
        }
    }

    /**
     * A rejected submit is the only case handled here. The event is then removed from restartEvent
     * and recorded as threadQueueBlockLossEvent, and the listener never runs.
     */
    private static void asyncExecute(Event event, Listener listener) {
        debug("submit async event[listener=", listener, "], event=", event, "start");
        try {
            FireEventThread task = new FireEventThread(event, listener);
            EventMonitorStore eventMonitorStore = EventMonitorItemUtils.getEventMonitorStore();
            // The queue size is read before taking the lock, so the value can be slightly stale
            // when it is checked.
            int size = eventMonitorStore.getThreadPoolExecutor().getQueue().size();
            // Locking on pieFlag means that only one thread flips it, so the pile-up start time
            // and its log line happen once per pile-up. Nothing in this file resets the flag to
            // false.
            synchronized (pieFlag) {
                if (size > 0 && !pieFlag.get()) {
                    eventMonitorStore.setStartTime(new Date());
                    pieFlag.set(true);
                    logger.info("eventMonitor start pile up!");
                }
            }
            // The event enters restartEvent before submission, so it is already present when the
            // task starts.
            restartEvent.put(event.getUuid(), Optional.of(event));
            eventDispatcherExecutors.submit(task);
            // The counter increments only after submit returns, so rejected tasks are not counted.
            eventCount.incrementAndGet();
        }catch (RejectedExecutionException e) {
            restartEvent.invalidate(event.getUuid());
            eventCommon(event, EventMonitorItemEnum.threadQueueBlockLossEvent, null, null);
            logger.error("ThreadPool and BlockingQueue full, this event: " + event
                    + ", listener: " + listener + " will be loss");
        }
    }


    /**
     * Concatenates the parts with no separator and logs them at info level, not debug level.
     */
    private static void debug(Object... msg) {
        logger.info(Joiner.on("").join(msg));
    }

    /**
     * The listener is stored in the registry for this event type. getListeners reads from that
     * registry at fire time.
     */
    public static final void register(Class<? extends Event> eventType, Listener listener) {
        debug("register event listener, event: ", eventType, ", listener: ", listener);
        ListenerRegistry.getInstance().register(eventType, listener);
    }

    /**
     * The trigger mode defaults to immediately.
     */
    public static final void register(Class<? extends Event> event, String beanName, String methodName, boolean async) {
        register(event, beanName, methodName, async, EventTriggerMode.immediately);
    }

    /**
     * Wraps a bean name and method name in an AnnotationReflectListener. Any exception during
     * construction or registration is logged and swallowed, so a bad registration only leaves the
     * listener out.
     */
    public static final void register(Class<? extends Event> event, String beanName, String methodName, boolean async,
                                      EventTriggerMode mode) {
        try {
            AnnotationReflectListener listener = new AnnotationReflectListener(beanName, methodName, event);
            listener.async(async);
            listener.setMode(mode);
            register(event, listener);
        }catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * This affects only the distributed publish on the current thread. Local listeners still run.
     */
    public static void stopDispatching() {
        stopDispatching.set(true);
    }

    /**
     * remove() clears the thread-local value, so a pooled thread does not keep suppressing
     * publishes after this call.
     */
    public static void continueDispatching() {
        stopDispatching.remove();
    }
}
