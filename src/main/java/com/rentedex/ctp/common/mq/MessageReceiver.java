package com.rentedex.ctp.common.mq;

/**
 * Handles the messages of a channel that it subscribed to (Consummer.subscribe).
 */
public abstract class MessageReceiver {

	public abstract void process(Message message);
}
