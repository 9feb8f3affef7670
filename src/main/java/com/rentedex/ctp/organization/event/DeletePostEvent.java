package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgPost;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class DeletePostEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgPost post;

	public DeletePostEvent(Object source) {
		super(source);
	}

	public V3xOrgPost getPost() {
		return post;
	}

	public void setPost(V3xOrgPost post) {
		this.post = post;
	}
}
