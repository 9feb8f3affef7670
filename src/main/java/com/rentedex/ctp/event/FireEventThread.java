/*
 * Pairs an event with the listener that should handle it, so the pair can be queued and run later
 * on another thread. run calls the listener's one-argument handle between a start log line and an
 * end log line.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

public class FireEventThread implements Runnable {
    private static final Log logger = CtpLogFactory.getLog(FireEventThread.class);
        private Event event;
        private Listener listener;

        public FireEventThread(Event event) {
            this.event = event;
        }
        public FireEventThread(Event event, Listener listener) {
            this(event);
            this.listener = listener;
        }

        public Event getEvent() {
            return event;
        }
        public Listener getListener() {
            return listener;
        }
        public void run() {
            log("异步执行[listener=]"+listener+", 事件="+event+"开始:");
            listener.handle(event);
            log("异步执行[listener=]"+listener+", 事件="+event+"结束.");
        }

        private void log(String msg) {
            // The log lines go out at info level when debug is enabled or the system runs in dev
            // mode.
            if(logger.isDebugEnabled() || SystemEnvironment.isDev()) {
                logger.info(msg);
            }
        }
    }
