/*
 * Callback contract for receiving one message, passed as a string.
 */
package com.rentedex.ctp.common.config;

public interface MessageListener {
	/**
	 * 接收消息
	 * 
	 * @param subscriber
	 */

	public void onMessage(String subscriber);

}
