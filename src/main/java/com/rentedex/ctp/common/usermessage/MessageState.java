package com.rentedex.ctp.common.usermessage;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How many new messages each user has, kept on every server: a change made here is sent to the
 * other servers of the cluster (MessageStateUpdate), which apply it with setSendMessageState.
 */
public class MessageState {

	private static final MessageState INSTANCE = new MessageState();

	private final Map<Long, Integer> states = new ConcurrentHashMap<Long, Integer>();

	private MessageState() {
	}

	public static MessageState getInstance() {
		return INSTANCE;
	}

	/** Sets the user's count here and on the other servers. */
	public void setHasMessageState(Long userId, Integer count) {
		setSendMessageState(userId, count);
		if (userId != null && count != null) {
			Map<Long, Integer> data = new HashMap<Long, Integer>();
			data.put(userId, count);
			NotificationManager.getInstance().send(NotificationType.MessageStateUpdate, data);
		}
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
