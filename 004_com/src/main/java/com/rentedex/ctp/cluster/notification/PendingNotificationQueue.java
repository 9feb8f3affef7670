/*
 * Holds cluster messages that NotificationManager parks under type -100 until handle is called,
 * then passes each one to the handler registered for its own type. handle closes the queue, and
 * enabled is never set back to true, so messages offered after the first handle call are dropped.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotificationServiceFactory;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationHandler;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationService;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PendingNotificationQueue {
	private static final Log log = LogFactory
			.getLog(PendingNotificationQueue.class);

	private final static PendingNotificationQueue INSTANCE = new PendingNotificationQueue();

	private Queue<CNotification> queue;
	private boolean enabled;
	private PendingNotificationQueue() {
	    this.queue=new ConcurrentLinkedQueue<CNotification>();
	    this.enabled=true;
	}

	public final static PendingNotificationQueue getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized with the flag change in handle, so an offer either lands before the queue
	 * closes or is discarded.
	 */
	synchronized void offer(CNotification notification) {
	    if(!this.enabled){
	        return;
	    }
		log.debug(new StringBuilder("加入延迟处理队列:")
		.append(notification)
		.toString());
		
		
		this.queue.offer(notification);
	}
	public void handle(){
	    synchronized (this) {
	        this.enabled=false;
	    }
	    log.debug("开始处理队列中的通知。");
	    CNotification notification=null;
	    final ICNotificationService service = CNotificationServiceFactory.getCNotificationService();
	    // Polls until the queue is empty; an exception from one handler is logged and the loop
	    // moves on to the next message.
	    do{
	        try{
	        notification=this.queue.poll();
            if(notification==null){
	            return;
            }
	        int type=notification.getType();
            final ICNotificationHandler handler = service.getHandler(type);
            if (handler != null) {
                log.debug(new StringBuilder("处理:")
                .append(notification)
                .toString());
                handler.handler(notification);
                
            }else{
                // Messages with no registered handler are logged and discarded.
                log.warn(new StringBuilder("没有注册Handler:")
                .append(type)
                .toString());
            }
	        }catch(Throwable e){
	        	log.error(e.getMessage(), e);
	        }
	    }while(notification!=null);
	}

}
