/*
 * Keeps outgoing sensor messages in one FIFO list per send interval key, reached through a single
 * shared instance. Producers add to the list from getIntervalQ and consumers take batches with
 * popQ.
 */
package com.rentedex.ctp.plugin.sensor.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 消息队列管理对象
 *
 */
public class MessageQueue {
	private static MessageQueue mq = new MessageQueue();
	private Map<String, LinkedList<String[]>> queue = new HashMap<String, LinkedList<String[]>>();
	
	
	public Map<String, LinkedList<String[]>> getQueue() {
		return queue;
	}
	
	/**
	 * 根据发送间隔获取消息队列
	 * @param sInterval
	 * @return 返回当前空间间隔的队列数据
	 */
	public LinkedList<String[]> getIntervalQ(String sInterval){
		// Creates an empty list on first access, so callers never receive null and the key stays
		// in the map afterwards.
		if(queue.get(sInterval) == null){
			queue.put(sInterval, new LinkedList<String[]>());
		}
		
		return queue.get(sInterval);
	}
	/**
	 * 一次性获取最大数量的10条发送信息
	 * @param sinterval
	 * @return
	 */
	public List<String[]> popQ(String sinterval){
		LinkedList<String[]> llist = getIntervalQ(sinterval);
		// Batches are capped at 10: a queue of 4 yields 4, a queue of 15 yields 10 and leaves 5;
		// an empty queue yields an empty list.
		int cnt = Math.min(llist.size(), 10);
		List<String[]> ret = new ArrayList<String[]>();
		for (int i = 0; i < cnt; i++) {
			ret.add(llist.pop());
		}
		
		return ret;
	}
	
	public static MessageQueue getInstance(){
		return mq;
	}
}
