/*
 * Wraps each id and payload in a ThreadRequest and holds it in a CTPBlockQueue. add and get are
 * synchronized on the instance, and get polls instead of waiting, so ThreadPort waits on its own
 * semaphore before it calls get.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.queue.CTPBlockQueue;

/**
 * 线程间交互的队列
 *
 */
public class ExChangeQueue { 
    private CTPBlockQueue<ThreadRequest> queue= new CTPBlockQueue<ThreadRequest>();
    public ExChangeQueue(){
      
    }
    public synchronized void add(String id, Object data) {
		ThreadRequest body = new ThreadRequest(id, data);
		queue.add(body);
	}
    public synchronized ThreadRequest get() {
        return queue.poll();
	}
}
