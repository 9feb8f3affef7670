/*
 * Subscribes a MessageReceiver to a JMS queue or topic. Each incoming message is turned into the
 * module's Message type and handed to the thread pool inherited from Consummer. The two sessions
 * are set through chained setters: AUTO_ACK subscriptions use autoAckSession and every other ack
 * type uses manualAckSession. initThreadPoolExecutor must have run before messages arrive, because
 * onMessage submits work to threadPoolExecutor.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.commons.logging.Log;

public class ActiveMQConsumer extends Consummer {
	private static final Log logger = CtpLogFactory.getLog(ActiveMQConsumer.class);


	private Session manualAckSession;
	private Session autoAckSession;

	public ActiveMQConsumer setManualAckSession(Session manualAckSession) {
		this.manualAckSession = manualAckSession;
		return this;
	}

	public ActiveMQConsumer setAutoAckSession(Session autoAckSession) {
		this.autoAckSession = autoAckSession;
		return this;
	}



	@Override
	public void subscribe(final MessageAckTypeEnum ackType, ChannelTypeEnum channelTypeEnum, String channel, final MessageReceiver receiver) throws BusinessException {
		Destination destination = null;
		final Session session;
		// Any ack type other than AUTO_ACK, null included, selects the manual-ack session.
		if (MessageAckTypeEnum.AUTO_ACK.equals(ackType)){
			session = autoAckSession;
		}else{
			session = manualAckSession;
		}
		try {
			// Any channel type other than QUEUE is treated as a topic.
			if (channelTypeEnum.equals(ChannelTypeEnum.QUEUE)){
				destination = session.createQueue(channel);
			}else{
				destination = session.createTopic(channel);
			}
			MessageConsumer consumer = session.createConsumer(destination);
			consumer.setMessageListener(new MessageListener() {
				@Override
				public void onMessage(javax.jms.Message message) {
					Message msg = null;
					try {
					    logger.info("收到消息：receiver="+receiver.toString()+";message="+message.toString()+";msgId="+ message.getJMSMessageID());
						msg = dressMessage(message);
						// For manual acknowledgement, the wrapper keeps the original JMS message,
						// which is what message.acknowledge() needs later. This is the only place
						// it is attached.
						if (!MessageAckTypeEnum.AUTO_ACK.equals(ackType)){
							if (msg != null) {
								msg.setOriginMsg(message);
							} else {
								logger.error("msg is null");
							}
						}
						// The listener returns at once and the receiver runs on a pool thread. If
						// the JMS type is not supported, msg is null and is still submitted.
						threadPoolExecutor.execute(new MessageConsumeRunnable(receiver, msg));
					} catch (JMSException e) {
						logger.error(e.getLocalizedMessage(), e);
						try {
							// If conversion fails, the message is acknowledged anyway, so it is
							// dropped rather than left unacknowledged.
							message.acknowledge();
						} catch (JMSException e1) {
							logger.error(e1.getLocalizedMessage(), e1);
						}
					} catch (RejectedExecutionException e) {
						// When the pool refuses the task, the message is logged (if it was
						// converted) and acknowledged, which means it is dropped.
						if (msg != null) {
							logger.error("reject message handler , " + msg.getChannel() + "." + msg.getKey());
						}
						try {
							message.acknowledge();
						} catch (JMSException e1) {
							logger.error(e1.getLocalizedMessage(), e1);
						}
					}
				}

				// A TextMessage becomes a TextMessage. An ObjectMessage that holds a HashMap
				// becomes a MapMessage, and any other ObjectMessage becomes an ObjectMessage. Any
				// other JMS type gives null. The key comes from the "key" string property.
				private Message dressMessage(javax.jms.Message msg) throws JMSException {
					Message message = null;
					if (msg instanceof javax.jms.TextMessage){
						javax.jms.TextMessage realMsg = (javax.jms.TextMessage)msg;
						message = new TextMessage(realMsg.getText());
						message.setKey(realMsg.getStringProperty("key"));
					}else if (msg instanceof javax.jms.ObjectMessage){
						javax.jms.ObjectMessage realMsg = (javax.jms.ObjectMessage)msg;
						if (realMsg.getObject() instanceof HashMap){
							message = new MapMessage((HashMap)realMsg.getObject());
						}else{
							message = new ObjectMessage(realMsg.getObject());
						}

						message.setKey(realMsg.getStringProperty("key"));

					}
					return message;
				}
			});
		} catch (JMSException e) {
			// JMS errors while setting up the subscription are wrapped in BusinessException.
			throw new BusinessException(e);
		}
	}
}
