/*
 * Carries one outgoing message: who sends it, its category and type codes, the MessageContent
 * body, the receivers, a task id, a creation date, optional notification settings and filter
 * arguments. The two constructors fill the core fields at once, and the setters let a caller
 * change any of them afterwards. The type enum is turned into its ordinal here, so the object
 * keeps only ints and boxed values.
 */
package com.rentedex.ctp.common.usermessage;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * 消息实体类
 */

public class UserMessage implements Serializable
{

	private static final long serialVersionUID = -5890961172222583413L;
	// 消息发送类型
	private int                 sendType         = 0;
	private long                senderId;
	private int                 type;
	private int                 messageCategory;
    private Integer             messageSubCategory;
	private long                taskID;
	private Date                creationDate;
	private MessageContent      content;
	private Collection<MessageReceiver> receivers;
    /**
     * Stays 0 unless setSourceType is called, since neither constructor sets it.
     */
    private int          sourceType = 0;
	// 通知方式
	private Integer popType;
	// 通知方式的附加参数
	private String popParams;
	// 消息过滤条件参数
	private Object[] messageFilterArgs;
	public UserMessage()
	{

	}

	/**
	 * Leaves popType and popParams null and leaves sendType and sourceType at 0. type is stored as
	 * the enum ordinal, so SYSTEM becomes 0. The receivers collection and the filter args array
	 * are kept as passed, not copied. Calling with no filter args stores an empty array.
	 */
	public UserMessage(long senderId, int messageCategory, Constants.UserMessage_TYPE type, MessageContent content, long taskID,
            Date creationDate, Collection<MessageReceiver> receivers, Object... messageFilterArgs)
    {
        super();
        this.senderId = senderId;
        this.messageCategory = messageCategory;
        this.type = type.ordinal();
        this.content = content;
        this.taskID = taskID;
        this.creationDate = creationDate;
        this.receivers = receivers;
        this.messageFilterArgs = messageFilterArgs;
    }

    /**
     * Same as the other constructor but also sets the notification fields. popType is an int here,
     * so after this constructor getPopType does not return null.
     */
    public UserMessage(long senderId, int messageCategory, Constants.UserMessage_TYPE type, MessageContent content, long taskID,
            Date creationDate, Collection<MessageReceiver> receivers, int popType, String popParams, Object... messageFilterArgs)
    {
        super();
        this.senderId = senderId;
        this.messageCategory = messageCategory;
        this.type = type.ordinal();
        this.content = content;
        this.taskID = taskID;
        this.creationDate = creationDate;
        this.receivers = receivers;
        this.messageFilterArgs = messageFilterArgs;
        this.popParams = popParams;
        this.popType = popType;
    }

    public int getSendType()
    {
        return sendType;
    }

    public void setSendType(int sendType)
    {
        this.sendType = sendType;
    }

    public MessageContent getContent()
    {
        return content;
    }

    public void setContent(MessageContent content)
    {
        this.content = content;
    }

    public Collection<MessageReceiver> getReceivers()
    {
        return receivers;
    }

    public void setReceivers(Collection<MessageReceiver> receivers)
    {
        this.receivers = receivers;
    }

	public int getMessageCategory()
	{
		return messageCategory;
	}

	public void setMessageCategory(int messageCategory)
	{
		this.messageCategory = messageCategory;
	}

    public Integer getMessageSubCategory()
    {
        return messageSubCategory;
    }

    public void setMessageSubCategory(Integer messageSubCategory)
    {
        this.messageSubCategory = messageSubCategory;
    }

	public int getType()
	{
		return type;
	}

	/**
	 * Takes the raw int, so any value can be set, not only an enum ordinal.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	public long getTaskID()
	{
		return taskID;
	}

	public void setTaskID(long taskID)
	{
		this.taskID = taskID;
	}

	public long getSenderId()
	{
		return senderId;
	}

	public void setSenderId(long senderId)
	{
		this.senderId = senderId;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	/**
	 * Returns the stored array itself, so changes to its elements show in this message.
	 */
	public Object[] getMessageFilterArgs()
	{
		return messageFilterArgs;
	}

	public void setMessageFilterArgs(Object... messageFilterArgs)
	{
		this.messageFilterArgs = messageFilterArgs;
	}

    /**
     * Null when the first constructor was used and setPopType was never called.
     */
    public Integer getPopType() {
        return popType;
    }

    public void setPopType(Integer popType) {
        this.popType = popType;
    }

    public String getPopParams() {
        return popParams;
    }

    public void setPopParams(String popParams) {
        this.popParams = popParams;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

}
