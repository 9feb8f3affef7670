/*
 * Spring component that keeps monitor statistics in memory, with one EventMonitorItemValue per
 * enum constant created in init. init also starts a background thread that polls every second
 * until the system property serverStatus is "on". It then replays saved loss items into the
 * counters, empties the loss store and asks the event store to reload retry events. listThreadPool
 * builds a snapshot of the injected executor, plus the pie list if one is set. destroy records,
 * per event class, how many events remain in restartEvent and txUnCommit as loss items, then saves
 * those events that are EventSerialize.
 */
package com.rentedex.ctp.event.monitor;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.event.serialize.EventSerialize;
import com.rentedex.ctp.event.serialize.EventStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EventMonitorStoreMemImpl implements EventMonitorStore{
    
    private static Log logger = CtpLogFactory.getLog(EventMonitorStoreMemImpl.class);
    
    @Autowired
    private EventLossStore eventLossStore;
    
    @Autowired
    private EventStore eventStore;
    
    /**
     * Must be set through setThreadPoolExecutor before listThreadPool or destroy, since both
     * dereference it directly.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    private Date startTime;
    private Date endTime;
    private List<EventMonitorItem> pieList;
    
    /**
     * Filled in init with one value per enum constant; add logs an error for any enum not found
     * here.
     */
    private Map<EventMonitorItemEnum, EventMonitorItemValue> items = new ConcurrentHashMap<>();
    
    @Override
    @PostConstruct
    public void init() {
    	for(EventMonitorItemEnum item : EventMonitorItemEnum.values()) {
    		EventMonitorItemValue val = new EventMonitorItemValue();
    		val.setItemEnum(item);
    		items.put(item, val);
    	}
    	
    	// The wait runs on its own thread, so init returns at once and the replay happens only
    	// after serverStatus reads "on".
    	new Thread(()->{
    		while(!"on".equals(SystemProperties.getInstance().getProperty("serverStatus"))) {
    			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop keeps polling.
					logger.error("", e);
				}
    		}
    		
    		List<EventMonitorItem> list = eventLossStore.list();
    		for(EventMonitorItem item : list) {
    			// Replayed items go through add, so type-0 counts saved at shutdown are summed
    			// back into the totals.
    			add(item);
    		}
    		
    		// 清空loss event
    		eventLossStore.removeAll();
    		
    		// Retry events are reloaded only after the loss items have been replayed and the loss
    		// store emptied.
    		eventStore.reloadRetryEvent();
    	}).start();
    }

	@Override
	public void add(EventMonitorItem item) {
		if(item == null) return;
		// 累加统计
		EventMonitorItemValue val = items.get(item.getItem());
		if(val != null) {
			val.add(item);
		} else {
			logger.error("指标不存在" + item.getItem().getName());
		}
	}

    @Override
    public List<EventMonitorItem> get(EventMonitorItemEnum item) {
        EventMonitorItemValue itemValue = items.get(item);
        // An unknown enum yields an empty list, not null.
        if(itemValue ==  null) {
            return new ArrayList<>();
        }
        // The values are copied, so callers get a snapshot rather than a live view of the map.
        return new ArrayList<>(itemValue.getItemMap().values());
    }

    @Override
    public List<EventMonitorItem> list() {
        List<EventMonitorItem> itemList = new ArrayList<>();
        // Flattens every enum's per-key items into one list; the order follows map iteration and
        // is not fixed.
        for(EventMonitorItemValue itemValue: items.values()) {
            itemList.addAll(itemValue.getItemMap().values());
        }
        return itemList;
        
    }

	@Override
	public List<EventMonitorItem> listThreadPool() {
		threadPoolExecutor.getQueue();
		int activeCount = threadPoolExecutor.getActiveCount();
		int size = threadPoolExecutor.getQueue().size();
		int threadAvailable;
		int threadMax;
		// Once active threads exceed the core size, availability is measured against the maximum
		// size: with core 10 and max 20, 12 active gives 8 available and max 20, while 6 active
		// gives 4 available and max 10.
		if (activeCount > threadPoolExecutor.getCorePoolSize()) {
			threadAvailable = threadPoolExecutor.getMaximumPoolSize() - activeCount;
			threadMax = threadPoolExecutor.getMaximumPoolSize();
		} else {
			threadAvailable = threadPoolExecutor.getCorePoolSize() - activeCount;
			threadMax = threadPoolExecutor.getCorePoolSize();
		}

		EventMonitorItem threadAvailables = new EventMonitorItem(EventMonitorItemEnum.threadAvailable, threadAvailable);
		EventMonitorItem activeCounts = new EventMonitorItem(EventMonitorItemEnum.threadRunning, activeCount);
		EventMonitorItem sizes = new EventMonitorItem(EventMonitorItemEnum.threadQueueSize, size);
		EventMonitorItem threadMaxs = new EventMonitorItem(EventMonitorItemEnum.threadMax, threadMax);

		List<EventMonitorItem> eventMonitorItems = new LinkedList<>();
		eventMonitorItems.add(threadAvailables);
		eventMonitorItems.add(activeCounts);
		eventMonitorItems.add(sizes);
		eventMonitorItems.add(threadMaxs);

		// The pie list is appended together with a pieCount item holding its size, so 3 pie items
		// add 4 entries.
		if (getPieList() != null && !getPieList().isEmpty()) {
			List<EventMonitorItem> pieList = getPieList();
			eventMonitorItems.addAll(pieList);
			long pieCount = pieList.size();
			EventMonitorItem eventMonitorItem = new EventMonitorItem();
			eventMonitorItem.setItem(EventMonitorItemEnum.pieCount);
			eventMonitorItem.setCount(pieCount);
			eventMonitorItem.setEventName("pieCount");
			eventMonitorItems.add(eventMonitorItem);
		}


		return eventMonitorItems;
	}
    
	@Override
    public ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPoolExecutor;
	}

	@Override
	public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor) {
		this.threadPoolExecutor = threadPoolExecutor;
	}
	
	@Override
	public void destroy() {
		// This local list shadows the items field and collects only the loss items written below.
		List<EventMonitorItem> items = new ArrayList<>();
		
		logger.info("destroy method of eventMonitorStore");
		int size = threadPoolExecutor.getQueue().size();
		logger.info("queue size:" + size);
		// Groups pending events by concrete class, so one loss item is written for each class in
		// each source.
		Map<? extends Class<? extends Event> , List<Event>> restartEvents =
				EventMonitorItemUtils.restartEvent.asMap()
		.values()
		.stream()
		.map(Optional::get)
		.collect(Collectors.groupingBy(Event::getClass));


		// 提前提交的事件
		Map<? extends Class<? extends Event>, List<Event>> collect =
				EventMonitorItemUtils.txUnCommit.asMap()
		.values()
		.stream()
		.map(Optional::get)
		.collect(Collectors.groupingBy(Event::getClass));

		String blockQueueStr = "blockQueue";
		String TxUnCommitStr = "TxUnCommit";

		itemAdd(items, restartEvents, blockQueueStr);
		itemAdd(items, collect, TxUnCommitStr);

		// Loss counts are saved before the events themselves; init replays these counts on the
		// next start.
		eventLossStore.saveList(items);

		saveEvent(EventMonitorItemUtils.restartEvent.asMap());
		saveEvent(EventMonitorItemUtils.txUnCommit.asMap());

	}

	private void saveEvent(Map<Long, Optional<Event>> restartEvent) {
		for (Optional<Event> event : restartEvent.values()) {
			// Only EventSerialize events are saved here; other events are still counted in the
			// loss items.
			if (event.get() instanceof EventSerialize) {
				eventStore.save((EventSerialize) event.get());
			}
		}
	}

	private void itemAdd(List<EventMonitorItem> items, Map<? extends Class<? extends Event>, List<Event>> restartEvents, String name) {
		for (Class cls : restartEvents.keySet()) {
			// Each class becomes a rebootLossEvent item with its event count, so 5 pending events
			// of one class give a count of 5; name appears only in the log.
			logger.info("restart loss event: " + name + " event name: " + cls.getName() + ", count: "+ restartEvents.get(cls).size() + ", time:" + new Date());
			EventMonitorItem item = new EventMonitorItem();
			item.setItem(EventMonitorItemEnum.rebootLossEvent);
			item.setEventName(cls.getName());
					item.setCount(restartEvents.get(cls).size());
					item.setEndTime(new Date());
			items.add(item);
		}
	}

	public EventLossStore getEventLossStore() {
		return eventLossStore;
	}

	public void setEventLossStore(EventLossStore eventLossStore) {
		this.eventLossStore = eventLossStore;
	}

	public EventStore getEventStore() {
		return eventStore;
	}

	public void setEventStore(EventStore eventStore) {
		this.eventStore = eventStore;
	}

	public Map<EventMonitorItemEnum, EventMonitorItemValue> getItems() {
		return items;
	}

	public void setItems(Map<EventMonitorItemEnum, EventMonitorItemValue> items) {
		this.items = items;
	}

	@Override
	public List<EventMonitorItem> getPieList() {
		return pieList;
	}

	@Override
	public void setPieList(List<EventMonitorItem> pieList) {
		this.pieList = pieList;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
