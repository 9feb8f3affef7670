/*
 * Entry points for events and Redis notifications that arrive from other cluster nodes. Each one
 * suspends rebroadcasting on the current thread while it handles the message, then restores it in
 * a finally block.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.cache.redis.RedisNotification;
import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

public class DistributedEventHandler {

    
    private static final Log logger = CtpLogFactory.getLog(DistributedEventHandler.class);

    public DistributedEventHandler() {    	
    }

    public void fireEvent(Event event) {
    	try {
    		if (logger.isDebugEnabled()) {
                logger.debug("--- 收到分布式事件：" + event);
    		}
            // Sets the thread-local flag that makes senDistributedEvent skip the Redis publish;
            // without it, a received event would be rebroadcast and bounce between nodes. Local
            // listeners still run.
            EventDispatcher.stopDispatching();//关闭事件分发，否则会在广播上再死循环
            EventDispatcher.fireEvent(event);
        }finally {
            // Clears the flag even if a listener throws, so later events fired on this thread are
            // published again.
            EventDispatcher.continueDispatching();
        }
    }

    /**
     *
     * 处理来自Redis的分布式通知
     */
    public void handleRedisNotification(RedisNotification notification){
        try {
        	if (logger.isDebugEnabled()) {
                logger.warn("--- 收到分布式消息通知：" + notification);
        	}
            // Cache read-only mode and dispatch are suspended while the notification is applied,
            // and both are restored in the finally block even if handling fails.
            RedisHandler.stopCacheReadOnly();
            RedisHandler.stopDispatch();
            RedisHandler.handleNotify(notification);
        } finally {
            RedisHandler.recoverCacheReadonly();
            RedisHandler.continueDispatch();
        }
    }
}
