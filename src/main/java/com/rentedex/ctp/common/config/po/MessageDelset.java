package com.rentedex.ctp.common.config.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * The message clean-up setting: how many messages (messageCount) and how many days of messages
 * (messageDay) are kept. PerformanceConfigManagerImpl takes them as the first values of
 * message.count and message.day.
 */
public class MessageDelset extends BasePO {

	private static final long serialVersionUID = 1L;

	private long messageCount;

	private long messageDay;

	public long getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(long messageCount) {
		this.messageCount = messageCount;
	}

	public long getMessageDay() {
		return messageDay;
	}

	public void setMessageDay(long messageDay) {
		this.messageDay = messageDay;
	}
}
