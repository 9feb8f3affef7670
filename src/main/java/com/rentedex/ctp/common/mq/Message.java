/*
 * Base message holding routing data (channel type, TOPIC unless set, channel name and key) plus
 * the underlying JMS message used for acknowledgement.
 */
package com.rentedex.ctp.common.mq;

import javax.jms.JMSException;

public abstract class Message {
	private ChannelTypeEnum channelTypeEnum=ChannelTypeEnum.TOPIC;//Producer生产消息的Channel类型
	private String channel;//Producer生产消息的SubjectName
	private String key;//Producer生产消息的Key
	private javax.jms.Message originMsg;
	
	public ChannelTypeEnum getChannelTypeEnum(){
		return this.channelTypeEnum;
	}
	public void setChannelTypeEnum(ChannelTypeEnum channelTypeEnum){
		this.channelTypeEnum = channelTypeEnum;
	}
	public String getChannel(){
		return channel;
	}
	public void setChannel(String channel){
		this.channel=channel;
	}
	public String getKey(){
		return this.key;
	}
	public void setKey(String key){
		this.key=key;
	}
	public javax.jms.Message getOriginMsg() {
		return originMsg;
	}
	public void setOriginMsg(javax.jms.Message originMsg) {
		this.originMsg = originMsg;
	}
	/**
	 * Does nothing when no JMS message is attached; otherwise it acknowledges that message, as a
	 * client-acknowledge session requires.
	 */
	public void acknowledge() throws JMSException{
		if(this.originMsg!=null){
			this.originMsg.acknowledge();
		}
	}
}
