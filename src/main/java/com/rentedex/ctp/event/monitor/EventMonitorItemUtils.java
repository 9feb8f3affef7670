/*
 * Static monitoring hooks called around event dispatch. They record listener run times, waits for
 * business transaction commits and per-event incidents as EventMonitorItem entries in an
 * EventMonitorStore. Shared state lives in static Guava caches keyed by event uuid, or by listener
 * uuid then event uuid; entries expire an hour after they are written. The caches' loaders return
 * -1 or Optional.empty, so a miss reads as "nothing recorded". setThreadPoolExecutor must run
 * before endPie, because endPileUp reads the dispatcher pool's queue from the store.
 * addEventStartTime pairs with longTime, and pile-up tracking uses pieFlag, eventNameSet and
 * restartEvent, processed on a single background executor.
 */
package com.rentedex.ctp.event.monitor;

import com.alibaba.ttl.spi.TtlWrapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.event.Listener;
import com.rentedex.ctp.event.retry.EventCallbackExecutor;
import com.rentedex.ctp.event.serialize.EventSerialize;
import com.rentedex.ctp.event.serialize.EventStore;
import com.rentedex.ctp.event.serialize.EventStoreSQLLitImpl;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.rentedex.ctp.util.concurrent.RentedexExecutorService;
import com.rentedex.ctp.util.concurrent.micrometer.TimedThreadPoolExecutor;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

/**
 * 监控工具类 提供各种注入方法
 */
public class EventMonitorItemUtils {

    private static final Log logger = CtpLogFactory.getLog(EventMonitorItemUtils.class);
    /**长时间运行事件*/
    public static final Long longTimeEvent = TimeUnit.SECONDS.toMillis(10);

    /**
     * Threshold for longTimeTx, 10,000 ms; a wait must be strictly longer to be reported.
     */
    public static final Long tXLongTime = TimeUnit.SECONDS.toMillis(10);

    /**事件开始执行时间*/
    public static Map<Long,LoadingCache<Long,Long>> eventStartTime = new ConcurrentHashMap<>();

    /**业务事务开始挂起时间*/
    public static LoadingCache<Long,Long> tXStartTime = CacheBuilder.newBuilder().expireAfterWrite(1,TimeUnit.HOURS).maximumSize(65535 + 1).build(
            new CacheLoader<Long, Long>() {
                @Override
                public Long load(Long key) throws Exception {
                    // -1 marks an event with no recorded suspend time. longTimeTx reads this value
                    // and skips the event.
                    return -1L;
                }
            }
    );

    /**堆积记录的事件*/
    public static LoadingCache<Long, Optional<Event>> restartEvent = CacheBuilder.newBuilder().expireAfterWrite(1,TimeUnit.HOURS).maximumSize(65535 + 1).build(
            new CacheLoader<Long, Optional<Event>>() {
                @Override
                public Optional<Event> load(Long key) throws Exception {
                    // An empty Optional marks a uuid with no recorded event.
                    return Optional.empty();
                }
            }
    );

    /**执行中的监听器*/
    public static LoadingCache<Long, Optional<Listener>> executeListener = CacheBuilder.newBuilder().expireAfterWrite(1,TimeUnit.HOURS).maximumSize(65535 + 1).build(
            new CacheLoader<Long, Optional<Listener>>() {
                @Override
                public Optional<Listener> load(Long key) throws Exception {
                    return Optional.empty();
                }
            }
    );

    /**等待同步回调监听器 (未执行的同步回调监听器)*/
    public static LoadingCache<Long, Optional<Listener>> waitSyncExecuteListener = CacheBuilder.newBuilder().expireAfterWrite(1,TimeUnit.HOURS).maximumSize(65535 + 1).build(
            new CacheLoader<Long, Optional<Listener>>() {
                @Override
                public Optional<Listener> load(Long key) throws Exception {
                    return Optional.empty();
                }
            }
    );

    /**未提交的业务事务事件*/
    public static LoadingCache<Long, Optional<Event>> txUnCommit = CacheBuilder.newBuilder().expireAfterWrite(1,TimeUnit.HOURS).maximumSize(65535 + 1).build(
            new CacheLoader<Long, Optional<Event>>() {
                @Override
                public Optional<Event> load(Long key) throws Exception {
                    return Optional.empty();
                }
            }
    );


    /**堆积的事件名称*/
    public static Set<String> eventNameSet = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**是否堆积标识*/
    public static AtomicBoolean pieFlag = new AtomicBoolean(false);

    /**事件开始被监听执行时间*/
    public static LoadingCache<Long, Optional<Date>> eventFireTime = CacheBuilder.newBuilder().expireAfterWrite(1,TimeUnit.HOURS).maximumSize(65535 + 1).build(
            new CacheLoader<Long, Optional<Date>>() {
                // An empty Optional means no fire time is known; the recording methods then fall
                // back to a start time.
                @Override
                public Optional<Date> load(Long key) throws Exception {
                    return Optional.empty();
                }
            }
    );
    /**
     * Both beans are looked up when the class is initialized. setThreadPoolExecutor substitutes
     * in-memory or SQLite implementations when a lookup gave null.
     */
    private static EventMonitorStore eventMonitorStore = (EventMonitorStore) AppContext.getBean("eventMonitorStore");
    private static EventStore eventStore = (EventStore) AppContext.getBean("eventStore");


    static {
        // This block runs before the executor field below is initialized, because static
        // initializers run in textual order, so the pool is built with these thread and queue
        // settings.
        ExecutorServiceFactory.setThreadNum("EventStore",1,1);
        ExecutorServiceFactory.setqueueSize("EventStore",1);
    }

    /**EventStore 执行器，拒绝的任务直接丢弃*/
    private static final ExecutorService eventStoreExecutor = ExecutorServiceFactory.getFixedThreadPool("EventStore", new RejectedExecutionHandler() {
        // Empty body: a rejected endPileUp is not retried, and a later endPie call checks the
        // queue again.
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

        }
    });

    /**设置线程池信息*/
    public static void setThreadPoolExecutor( ExecutorService eventDispatcherExecutors){
        try {
            // Expects RentedexExecutorService around a TtlWrapper around TimedThreadPoolExecutor.
            // Any other shape throws ClassCastException, which is only logged, and no pool is set.
            ExecutorService es = ((RentedexExecutorService) eventDispatcherExecutors).getExecutorService();

            // The unwrapped ThreadPoolExecutor is the pool whose queue size endPileUp uses to
            // detect that a pile-up has ended.
            ThreadPoolExecutor threadPoolExecutor = ((TimedThreadPoolExecutor)((TtlWrapper) es).unwrap()).getDelegate();
            if (eventMonitorStore == null){
                // The fallback store is registered in AppContext so that later bean lookups get
                // the same instance.
                eventMonitorStore = new EventMonitorStoreMemImpl();
                AppContext.setBean("eventMonitorStore",eventMonitorStore);
            }
            // After this call, eventMonitorStore.getThreadPoolExecutor() returns the dispatcher
            // pool.
            eventMonitorStore.setThreadPoolExecutor(threadPoolExecutor);
            if (eventStore == null){
                eventStore = new EventStoreSQLLitImpl();
                AppContext.setBean("eventStore",eventStore);
            }
        } catch (Exception e) {
            // A failure here leaves the store without a pool, and later endPileUp calls then fail
            // inside their own catch.
            logger.error("setThreadPoolExecutor error!", e);
        }
    }


    /**触发结束堆积事件*/
    public static void endPie(){
        // Runs the check on the one-thread EventStore executor, off the caller's thread, so
        // repeated calls while one is queued are rejected.
        eventStoreExecutor.execute(()->{
            endPileUp();
        });
    }

    /**结束堆积*/
    private static void endPileUp() {
        try {

            // Snapshot of the dispatcher queue length; 0 means the backlog has drained.
            int size = eventMonitorStore.getThreadPoolExecutor().getQueue().size();
            // Set only by the call that switches pieFlag off, so exactly that call writes the
            // end-of-pile-up record.
            AtomicBoolean isPie = new AtomicBoolean(false);
            // Locking pieFlag makes the read-and-reset atomic. For example, with pieFlag true and
            // size 0, pieFlag becomes false and isPie true; with size 3, both stay unchanged.
            synchronized (pieFlag){
                if (pieFlag.get() && size == 0){
                    pieFlag.set(false);
                    isPie.set(true);
                }
            }


            // Entered while a pile-up is ongoing (pieFlag still true) or has just ended (isPie);
            // otherwise the call does nothing.
            if (pieFlag.get() || isPie.get()){ // 堆积提示
                logger.info("event in pile up! size: " + size);
                // Groups the cached restart events by simpleName and keeps only the keys, giving
                // the distinct event names involved in the pile-up.
                Set<String> keys = restartEvent.asMap().values().stream().map(Optional::get).collect(Collectors.groupingBy(Event::simpleName)).keySet();
                if (CollectionUtils.isNotEmpty(keys)){
                    eventNameSet.addAll(keys);
                }
                if (isPie.get()){
                    eventMonitorStore.setEndTime(new Date());
                    // With no collected names no record is written, and the names and fire times
                    // are not reset.
                    if (!eventNameSet.isEmpty()) {
                        EventMonitorItem eventMonitorItem = new EventMonitorItem();
                        eventMonitorItem.setItem(EventMonitorItemEnum.pieInfo);
                        eventMonitorItem.setEventName(eventNameSet.toString());
                        eventMonitorItem.setCount(1L);
                        // Duration in milliseconds. A start at 10:00:00.000 and an end at
                        // 10:00:05.000 give 5000. This relies on the store's start time having
                        // been set when the pile-up began.
                        eventMonitorItem.setUseTime(eventMonitorStore.getEndTime().getTime() - eventMonitorStore.getStartTime().getTime());
                        eventMonitorItem.setStartTime(eventMonitorStore.getStartTime());
                        eventMonitorItem.setEndTime(eventMonitorStore.getEndTime());
                        logger.info("event end pile up! info: "+ JSONUtil.toJSONString(eventMonitorItem));

                        // Appends to the store's existing list, or starts a new one, then writes
                        // it back through setPieList.
                        if (eventMonitorStore.getPieList() != null ){
                            List<EventMonitorItem> pieList = eventMonitorStore.getPieList();
                            pieList.add(eventMonitorItem);
                            eventMonitorStore.setPieList(pieList);
                        }else{
                            List<EventMonitorItem> pieList = new ArrayList<>();
                            pieList.add(eventMonitorItem);
                            eventMonitorStore.setPieList(pieList);
                        }
                        // The reset happens only after the record is built from eventNameSet, so
                        // the next pile-up starts with an empty name set and no stale fire times
                        // before retry events are reloaded.
                        eventNameSet.clear();
                        eventFireTime.invalidateAll();
                        eventStore.reloadRetryEvent();
                    }
                }

            }

        } catch (Exception e) {
            logger.error("endPie error!", e);
        }
    }

    /**记录长时间运行事件*/
    public static void longTime(Event event, Listener listener) {
        try {
            Long longtime = 0L;
            // No per-listener cache exists if addEventStartTime was never called for this
            // listener; then nothing is measured.
            if (eventStartTime.get(listener.getUuid()) != null){
                // A miss loads -1, so startTime is -1 rather than null when no start was recorded
                // for this event.
                Long startTime = eventStartTime.get(listener.getUuid()).get(event.getUuid());
                // Invalidated right after reading, so a second call for the same listener and
                // event finds -1 and does not report again.
                eventStartTime.get(listener.getUuid()).invalidate(event.getUuid());
                if (startTime != null){
                    if (startTime != -1L){
                        // Elapsed time: a start of 1000 and a current time of 13000 give 12000,
                        // which exceeds 10000, so a longTime item is recorded.
                        longtime = System.currentTimeMillis() - startTime;

                        if (longtime > longTimeEvent){
                            logger.info("longTime event: "+event + " listener: "+ listener + " useTime: " + longtime);

                            EventMonitorItem eventMonitorItem = new EventMonitorItem();
                            eventMonitorItem.setItem(EventMonitorItemEnum.longTime);
                            eventMonitorItem.setCount(1L);
                            eventMonitorItem.setEventName(event.simpleName());
                            eventMonitorItem.setUseTime(longtime);
                            eventMonitorItem.setListenerName(Objects.toString(listener,""));
                            eventMonitorItem.setStartTime(new Date(startTime));
                            // Start plus elapsed time equals the current time that was used for
                            // the measurement.
                            eventMonitorItem.setEndTime(new Date(startTime + longtime));
                            Optional<Date> date = eventFireTime.get(event.getUuid());
                            // Uses the recorded fire time if one exists, else the listener start
                            // time.
                            eventMonitorItem.setFireTime((date.isPresent()? date.get() : new Date(startTime)));
                            eventMonitorStore.add(eventMonitorItem);
                        }

                    }
                }
            }

        } catch (Exception e) {
            logger.error("longTime error!", e);
        } finally {
            // Runs even if recording failed; the event is cleared only once its count is zero.
            if (event.getCount().get() == 0){
                event.clear();
            }
        }
    }
    /**记录长时间等待事务提交的事件*/
    public static void longTimeTx(Listener listener,Event event) {
        try {
            // The suspend time is put into tXStartTime before this call; -1 comes back when none
            // was recorded.
            Long startTime = tXStartTime.get(event.getUuid());
            // Removed after reading so the same wait is reported at most once.
            tXStartTime.invalidate(event.getUuid());
            if (startTime != null){
                if (startTime != -1L) {
                    Long longtimeTx = System.currentTimeMillis() - startTime;

                    // Strictly longer than 10,000 ms; a wait of exactly 10,000 ms is not recorded.
                    if (longtimeTx > tXLongTime) {
                        logger.info("longTimeTx event: "+event + " listener: "+ listener + " useTime: " + longtimeTx);
                        EventMonitorItem eventMonitorItem = new EventMonitorItem();
                        eventMonitorItem.setItem(EventMonitorItemEnum.longTxWait);
                        eventMonitorItem.setCount(1L);
                        eventMonitorItem.setEventName(event.simpleName());
                        eventMonitorItem.setUseTime(longtimeTx);
                        eventMonitorItem.setListenerName(Objects.toString(listener,""));
                        eventMonitorItem.setStartTime(new Date(startTime));
                        eventMonitorItem.setEndTime(new Date(startTime + longtimeTx));
                        Optional<Date> date = eventFireTime.get(event.getUuid());
                        eventMonitorItem.setFireTime((date.isPresent()? date.get() : new Date(startTime)));
                        eventMonitorStore.add(eventMonitorItem);
                    }


                }
            }
        } catch (Exception e) {
            logger.error("longTimeTx error!", e);
        }
    }

    /**事件监听管理*/
    public static void eventCommon(Event event, EventMonitorItemEnum eventMonitorItemEnum,Listener listener,Date startTime){
        try {
            logger.info(eventMonitorItemEnum.name()+ " event: "+ event + " listener: "+ listener);
            EventMonitorItem eventMonitorItem = new EventMonitorItem();
            eventMonitorItem.setItem(eventMonitorItemEnum);
            eventMonitorItem.setCount(1L);
            eventMonitorItem.setEventName(event.simpleName());
            if (listener != null ){
                eventMonitorItem.setListenerName(Objects.toString(listener,""));
            }

            Optional<Date> date = eventFireTime.get(event.getUuid());

            // A null start time means the incident started now; start and end then differ only by
            // the time between the two calls.
            eventMonitorItem.setStartTime((startTime == null? new Date() : startTime));
            // The fire time falls back to the start time chosen above when none was recorded.
            eventMonitorItem.setFireTime((date.isPresent()? date.get() : eventMonitorItem.getStartTime()));
            eventMonitorItem.setEndTime(new Date());
            eventMonitorStore.add(eventMonitorItem);

            // Every type except notInTx also triggers the event's callback with these fixed
            // arguments.
            if (!EventMonitorItemEnum.notInTx.equals(eventMonitorItemEnum)){
                EventCallbackExecutor.fireCallback(event,1,true);
            }
            // Only queue-full losses are persisted, and only for events that implement
            // EventSerialize.
            if (EventMonitorItemEnum.threadQueueBlockLossEvent.equals(eventMonitorItemEnum)){
                if (event instanceof EventSerialize) {
                    eventStore.save((EventSerialize)event);
                }
            }
        } catch (Exception e) {
            logger.error("eventCommon error!", e);
        }
    }

    /**事件开始执行 记录开始时间*/
    public static void addEventStartTime(Listener listener,Event event) {
        logger.debug("eventStartTime put the event: "+ event + " listener: "+ listener);
        // One start-time cache per listener, created lazily, holding up to 10,000 events each.
        LoadingCache<Long,Long> map = eventStartTime.get(listener.getUuid());
        if (map == null){
            map = CacheBuilder.newBuilder().expireAfterWrite(1,TimeUnit.HOURS).maximumSize(10000).build(
                    new CacheLoader<Long, Long>() {
                        @Override
                        public Long load(Long key) throws Exception {
                            return -1L;
                        }
                    }
            );
            // putIfAbsent settles a race between two threads: the losing thread adopts the
            // winner's cache, so no start times are split across two caches.
            LoadingCache<Long,Long> existing = eventStartTime.putIfAbsent(listener.getUuid(),map);
            if (existing != null){
                map = existing;
            }
        }
        // A later call for the same event overwrites the earlier start time, so longTime measures
        // from the most recent start.
        map.put(event.getUuid(),System.currentTimeMillis());
    }


    public static EventMonitorStore getEventMonitorStore() {
        return eventMonitorStore;
    }
}
