/*
 * Reports the current and peak online user numbers returned by OnlineRecorder's static
 * getOnlineUserNumber4ALL and getPeakOnlineUserNumber4ALL, stored as strings under
 * Const.OnlineUserHealthEnum keys.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.login.online.OnlineRecorder;

public class OnlineUserHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		builder.withDetail(Const.OnlineUserHealthEnum.Online_Users.getKey(), OnlineRecorder.getOnlineUserNumber4ALL()+"")
		.withDetail(Const.OnlineUserHealthEnum.Peak_Online_Users.getKey(), OnlineRecorder.getPeakOnlineUserNumber4ALL()+"");
		
	}

}
