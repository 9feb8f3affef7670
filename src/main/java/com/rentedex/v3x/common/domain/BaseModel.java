package com.rentedex.v3x.common.domain;

import com.rentedex.ctp.util.UUIDLong;

import java.io.Serializable;

/**
 * Base of the older persistent objects: a Long id, given a new unique value by setIdIfNew.
 */
public abstract class BaseModel implements Serializable {

	private static final long serialVersionUID = -8264196532409771862L;

	protected Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** Gives the object a new id when it has none yet. */
	public void setIdIfNew() {
		if (id == null || id.longValue() == 0 || id.longValue() == -1) {
			id = UUIDLong.longUUID();
		}
	}
}
