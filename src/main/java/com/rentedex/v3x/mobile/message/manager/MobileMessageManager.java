package com.rentedex.v3x.mobile.message.manager;

import java.util.Date;
import java.util.List;

/**
 * Text messages (SMS) to the members' mobile phones.
 */
public interface MobileMessageManager {

	/** Whether the members of the unit accountId may be sent text messages. */
	public boolean isAccountOfCanUseSMS(Long accountId);

	/**
	 * Sends content, from senderId for the application app (ApplicationCategoryEnum key), to the
	 * mobile phones of the members receiverIds; false when it was not sent.
	 */
	public boolean sendMobileMessage(int app, String content, Long senderId, Date time, List<Long> receiverIds);
}
