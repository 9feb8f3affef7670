package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Base for message senders: subclasses deliver a message to a named queue or topic and report
 * delivery failure as BusinessException.
 */
public abstract class Producer {

    /**
     * 发送消息到指定队列
     * @param queueName
     * @param message
     * @throws BusinessException 
     */
    public abstract void sendQueueMessage(String queueName, Message message) throws BusinessException;

    /**
     * 发送消息到指定主题
     * @param topicName
     * @param message
     * @throws BusinessException 
     */
    public abstract void sendTopicMessage(String topicName, Message message) throws BusinessException;

}
