/*
 * Base aspect context that holds the source name, source type and user fixed at construction,
 * leaving the parameter lookups to subclasses. getSourceUserId returns -1 when no user was given.
 */
package com.rentedex.ctp.common.aspect;

import com.rentedex.ctp.common.authenticate.domain.User;

public abstract class AbstractAspectContext implements AspectContext {

	private final String sourceName;
	private final SourceType sourceType;
	private final User user;
	
	public AbstractAspectContext(String sourceName, SourceType sourceType, User user) {
		this.sourceName = sourceName;
		this.sourceType = sourceType;
		this.user = user;
	}
	
	@Override
	public String getSourceName() {
		return this.sourceName;
	}

	@Override
	public SourceType getSourceType() {
		return this.sourceType;
	}

	@Override
	public long getSourceUserId() {
		return this.user == null ? -1L : this.user.getId();
	}

}
