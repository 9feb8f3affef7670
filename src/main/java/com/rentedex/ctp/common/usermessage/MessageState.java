package com.rentedex.ctp.common.usermessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How many new messages each user has, kept on every server. Servers of a cluster pass their
 * changes on as MessageStateUpdate notifications, which the others apply with setSendMessageState;
 * the notification types of this build have no MessageStateUpdate, so setHasMessageState sets the
 * count of this server only.
 */
public class MessageState {

	private static final MessageState INSTANCE = new MessageState();

	private final Map<Long, Integer> states = new ConcurrentHashMap<Long, Integer>();

	private MessageState() {
	}

	public static MessageState getInstance() {
		return INSTANCE;
	}

	/** Sets the user's count (a message arrived or was read). */
	public void setHasMessageState(Long userId, Integer count) {
		setSendMessageState(userId, count);
	}

	/** Sets the user's count here only (as another server sent it). */
	public void setSendMessageState(Long userId, Integer count) {
		if (userId == null) {
			return;
		}
		if (count == null) {
			states.remove(userId);
		} else {
			states.put(userId, count);
		}
	}
}
