package com.rentedex.v3x.mobile.message.manager;

import com.rentedex.ctp.common.AppContext;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the text message (SMS) service: text messages go out through an outside SMS gateway
 * behind the "sms" plug-in, which this program does not contain. Without the licensed plug-in no
 * unit may send text messages; with it, a message is only logged, since no gateway is connected,
 * and reported as not sent.
 */
public class MobileMessageManagerImpl implements MobileMessageManager {

	private static final Log log = LogFactory.getLog(MobileMessageManagerImpl.class);

	@Override
	public boolean isAccountOfCanUseSMS(Long accountId) {
		return AppContext.hasPlugin("sms");
	}

	@Override
	public boolean sendMobileMessage(int app, String content, Long senderId, Date time, List<Long> receiverIds) {
		if (!isAccountOfCanUseSMS(null)) {
			return false;
		}
		log.info("短信未发送（未连接短信网关）: app=" + app + ", sender=" + senderId + ", receivers=" + receiverIds);
		return false;
	}
}
