package com.rentedex.ctp.common.usermessage;

import com.rentedex.ctp.common.usermessage.pipeline.MessagePipeline;

import java.util.Set;

/**
 * Decides whether a message of an application goes out through a pipeline (the user's settings
 * for that kind of message are configValue).
 */
public interface UserMessageFilter {

	/** Whether the message may go through pl. */
	public boolean doFilter(MessagePipeline pl, int messageCategory, Set<String> configValue, Object... args);

	/** The application (ApplicationCategoryEnum key) whose messages it filters. */
	public Integer getAppCategoryId();
}
