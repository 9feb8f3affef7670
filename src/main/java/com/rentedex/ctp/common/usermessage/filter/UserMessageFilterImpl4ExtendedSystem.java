/*
 * Decides whether a message passes for extended systems. With no config set it follows the
 * pipeline's default; otherwise it passes only when the set contains "ALL".
 */
package com.rentedex.ctp.common.usermessage.filter;

import com.rentedex.ctp.common.usermessage.UserMessageFilter;
import com.rentedex.ctp.common.usermessage.pipeline.MessagePipeline;

import java.util.Set;

public class UserMessageFilterImpl4ExtendedSystem implements UserMessageFilter {

	@Override
	public boolean doFilter(MessagePipeline pl, int messageCategory, Set<String> configValue,Object... args) {

		if(configValue == null){
			return pl.isDefaultSend();
		}

		return configValue.contains("ALL");
	}

	public Integer getAppCategoryId() {
		return 0;
	}

}
