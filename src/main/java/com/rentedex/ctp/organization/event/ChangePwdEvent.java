package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

/**
 * Fired by the organisation manager; the listeners read the changed entities and the client
 * (user agent) of the user who made the change.
 */
public class ChangePwdEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgMember member;
	private Constants.login_useragent_from userAgentFromEnum;

	public ChangePwdEvent(Object source) {
		super(source);
		User user = AppContext.getCurrentUser();
		if (user != null) {
			this.userAgentFromEnum = user.getUserAgentFromEnum();
		}
	}

	public V3xOrgMember getMember() {
		return member;
	}

	public void setMember(V3xOrgMember member) {
		this.member = member;
	}

	public Constants.login_useragent_from getUserAgentFromEnum() {
		return userAgentFromEnum;
	}
}
