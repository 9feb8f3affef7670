package com.rentedex.ctp.common.mq;

/**
 * How a received message is acknowledged: on receipt, or by the receiver (Message.acknowledge).
 */
public enum MessageAckTypeEnum {
	AUTO_ACK,
	MANUAL_ACK
}
