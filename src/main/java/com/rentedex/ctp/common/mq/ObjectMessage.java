package com.rentedex.ctp.common.mq;

import java.io.Serializable;

/**
 * A message that carries a serializable object.
 */
public class ObjectMessage extends Message {

	private final Serializable object;

	public ObjectMessage(Serializable object) {
		this.object = object;
	}

	public Serializable getObject() {
		return object;
	}

	@Override
	public String toString() {
		return "ObjectMessage[" + getChannel() + "." + getKey() + "]";
	}
}
