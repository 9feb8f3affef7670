/*
 * Stamps each pushed data map with its type, time and current user, and hands it to the in-memory
 * Queue, whose dispatch thread posts records in batches. It also holds a receiver for a
 * message-queue subscription. That receiver routes map messages to the DataSender registered for
 * their type and acknowledges them manually. Here enabling depends only on the cdp.enabled
 * property, not on CDPAgent's plugin check.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.mq.ChannelTypeEnum;
import com.rentedex.ctp.common.mq.MQHandler;
import com.rentedex.ctp.common.mq.MapMessage;
import com.rentedex.ctp.common.mq.Message;
import com.rentedex.ctp.common.mq.MessageAckTypeEnum;
import com.rentedex.ctp.common.mq.MessageReceiver;
import com.rentedex.ctp.common.mq.ObjectMessage;
import com.rentedex.ctp.common.mq.TextMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.jms.JMSException;

/**
 * 使用消息队列并支持acknowledge的连接器
 */
public class CDPEmbeddedConnector extends AbstractConnector implements Connector {
	protected static final String QUEUE_NAME = "CDP";

    /**
     * Starts the shared Queue thread when enabled. A thread can be started only once, so build
     * only the single instance from CDPAgent.getConnectorInstance.
     */
    public CDPEmbeddedConnector() {
		String enabled = SystemProperties.getInstance().getProperty("cdp.enabled");
        this.isEnabled = "true".equals(enabled);
		if (isEnabled) {
			Queue.getInstance().start();
		}
	}

	/**
	 * 初始化消息队列
	 */
	private void initQueue() {
		MessageReceiver messageReceiver = new MessageReceiver() {
			public void process(Message message) {
				if (message instanceof TextMessage) {
					LOG.debug(Thread.currentThread().getName() + " receive text message (" + message.getKey() + "):" + ((TextMessage) message).getText());
				}

				if (message instanceof ObjectMessage) {
					LOG.debug(Thread.currentThread().getName() + " receive object message(" + message.getKey() + "):" + ((ObjectMessage) message).getObject());
				}
				if (message instanceof MapMessage) {
					HashMap map = ((MapMessage) message).getMapData();
					// A map message without a type field is logged and never acknowledged.
					if(map.containsKey(FIELD_TYPE)) {
						Integer type = (Integer) map.get(FIELD_TYPE);
						//如果type存在注册队列中，选择处理器去处理。
						DataSender dataSender = getDataSender(type);
						try {
							//发送
							dataSender.send(map);
						} catch (BusinessException e) {
							LOG.error("send data error："  + e.getLocalizedMessage(), e);
						}catch (Exception e) {
							LOG.error("send data error："  + e.getLocalizedMessage());
						}finally {
							if (message.getOriginMsg() != null) {
								try {
									message.getOriginMsg().acknowledge();
								} catch (JMSException e) {
									LOG.error(e.getLocalizedMessage(), e);
								}
							}
						}
					}else {
						LOG.error("unkown type,cannot send："  + map);
					}
					LOG.debug(Thread.currentThread().getName() + " receive map message(" + message.getKey() + "):" + map.get("name"));
					
				}
			}

			public void processBatch(List<Message> messages) {
				for (Message msg : messages) {
					process(msg);
				}
			}
		};
		try {
			MQHandler.subscribe(MessageAckTypeEnum.MANUAL_ACK, ChannelTypeEnum.QUEUE, QUEUE_NAME, messageReceiver);
		} catch (BusinessException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void push(int type, HashMap<String, ? extends Serializable> data) {
		if(isEnabled) {
			// createDate is in epoch milliseconds and operator is the current user id; these are
			// the fields the default sender puts in its query string.
			HashMap record = new HashMap();
			record.put(FIELD_TYPE, type);
			record.put(FIELD_CREATE_DATE, System.currentTimeMillis());
			record.put(FIELD_OPERATOR, AppContext.currentUserId());
			record.put(FIELD_DATA, data);
			// The boolean result of add is ignored, so when the queue is full or stopped the
			// record is dropped without notice.
			Queue.getInstance().add(record);
		}
	}

}
