/*
 * Sends the module's Messages to ActiveMQ queues or topics through an injected Session.
 * undressMessage turns each one into a JMS message carrying a "key" string property. Each send
 * closes the producer held in realProducer and creates a new one for the destination, so
 * realProducer always belongs to the most recent send. Queue sends use ActiveMQ's asynchronous
 * callback when the producer supports it, and topic sends use a plain send.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.json.JSONUtil;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQMessageProducer;
import org.apache.activemq.AsyncCallback;
import org.apache.commons.logging.Log;

public class ActiveMQProducer extends Producer {
	private static final Log logger = CtpLogFactory.getLog(ActiveMQProducer.class);

	private Session session;
	private MessageProducer realProducer;

	public Session getSession() {
		return session;
	}

	public ActiveMQProducer setSession(Session session) {
		this.session = session;
		return this;
	}

	public MessageProducer getRealProducer() {
		return realProducer;
	}

	public ActiveMQProducer setRealProducer(MessageProducer realProducer) {
		this.realProducer = realProducer;
		return this;
	}


	@Override
	public void sendQueueMessage(String channel, final Message message) throws BusinessException {
		try {
			Destination destination = session.createQueue(channel);
			javax.jms.Message msg = undressMessage(message);
			// The previous producer is closed before its reference is replaced, so only one
			// producer is kept open per instance.
			if (this.realProducer != null) {
				this.realProducer.close();
			}
			this.realProducer = session.createProducer(destination);
			//ActiveMQ生产者采用带异步回执的方式发送

			if (this.realProducer instanceof ActiveMQMessageProducer) {
				((ActiveMQMessageProducer) this.realProducer).send(msg, new AsyncCallback() {
					// The module message is kept so the callback can log it as JSON once the
					// broker replies. The send call returns before that happens.
					private Message msg = message;
					@Override
					public void onSuccess() {
						logger.info("ActiveMQ send message success! msg: " + JSONUtil.toJSONString(this.msg));
					}
					@Override
					public void onException(JMSException exception) {
						logger.error("ActiveMQ send message error! msg: " + JSONUtil.toJSONString(this.msg), exception);
					}
				});
			} else{
				// Producers that are not ActiveMQ producers fall back to a plain send to the same
				// destination.
				this.realProducer.send(destination,msg);
			}
			// msg is null when the Message is not a TextMessage, MapMessage or ObjectMessage.
			if(msg!=null){
				logger.info("ActiveMQ send message msgId: " + msg.getJMSMessageID());
			}
		} catch (JMSException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public void sendTopicMessage(String channel, Message message) throws BusinessException {
		try {
			Destination destination = session.createTopic(channel);
			javax.jms.Message msg = undressMessage(message);
			if (realProducer != null) {
				realProducer.close();
			}
			realProducer = session.createProducer(destination);
			realProducer.send(destination, msg);
		} catch (JMSException e) {
			throw new BusinessException(e);
		}
	}

	/**
	 * The mapping mirrors ActiveMQConsumer.dressMessage. A MapMessage goes out as a JMS
	 * ObjectMessage, which that consumer turns back into a MapMessage when the payload is a
	 * HashMap. Other Message types give null.
	 */
	private javax.jms.Message undressMessage(Message message) throws JMSException {
		javax.jms.Message msg = null;
		if (message instanceof TextMessage){
			msg = session.createTextMessage(((TextMessage)message).getText());
			msg.setStringProperty("key",message.getKey());
		}else if (message instanceof MapMessage){
			msg = session.createObjectMessage(((MapMessage)message).getMapData());
			msg.setStringProperty("key",message.getKey());
		}else if (message instanceof ObjectMessage){
			msg = session.createObjectMessage(((ObjectMessage)message).getObject());
			msg.setStringProperty("key",message.getKey());
		}
		return msg;
	}
}
