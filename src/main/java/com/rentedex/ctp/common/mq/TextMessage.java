package com.rentedex.ctp.common.mq;

/**
 * A message that carries a text.
 */
public class TextMessage extends Message {

	private final String text;

	public TextMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "TextMessage[" + getChannel() + "." + getKey() + "]";
	}
}
