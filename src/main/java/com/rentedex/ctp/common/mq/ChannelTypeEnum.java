package com.rentedex.ctp.common.mq;

/**
 * The kind of channel a message goes through: a queue (one consumer takes each message) or a topic
 * (every subscriber gets it).
 */
public enum ChannelTypeEnum {
	QUEUE,
	TOPIC
}
