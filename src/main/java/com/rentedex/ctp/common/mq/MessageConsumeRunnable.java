/*
 * Wraps one message and its receiver as a Runnable so processing can run on another thread; run
 * logs both, then calls process.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

public class MessageConsumeRunnable implements Runnable {
	private static final Log logger=CtpLogFactory.getLog(MessageConsumeRunnable.class);
	private MessageReceiver messageReceiver;
	private Message message;
	
	public MessageConsumeRunnable(MessageReceiver messageReceiver,Message message){
		this.messageReceiver=messageReceiver;
		this.message=message;
	}
	@Override
	public void run() {
		// toString is called on both fields, so neither may be null.
		logger.info("触发消费线程：messageReceiver="+this.messageReceiver.toString()+";message="+this.message.toString());
		this.messageReceiver.process(this.message);
	}
}
