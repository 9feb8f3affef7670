package com.rentedex.ctp.common.usermessage.event;

import com.rentedex.ctp.common.usermessage.pipeline.Message;
import com.rentedex.ctp.event.Event;

/**
 * 一批消息经推送通道发出（PushMobileMessagePipeline 发出）：事件源为通道，另带这批消息；由监听者送到移动端。
 */
public class MessageSentEvent extends Event {
	private static final long serialVersionUID = 1L;

	private transient Message[] message;

	public MessageSentEvent(Object source) {
		super(source);
	}

	public Message[] getMessage() {
		return message;
	}

	public void setMessage(Message[] message) {
		this.message = message;
	}
}
