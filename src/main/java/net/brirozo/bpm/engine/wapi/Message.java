/*
 * Holds a message with an id, a text id, a description, a data map, creation and deadline dates,
 * and two counters that start at zero. The copy constructor and copy() take every field from
 * another message. The data map is shared, so a change made through one message's map shows in the
 * other.
 */
package net.brirozo.bpm.engine.wapi;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Message{
	private long id;							//关键字
	private String desc;						//描述信息
	/**
	 * The constructor leaves this as an empty HashMap, and getDataMap returns the same map object.
	 */
	protected Map dataMap;  					//存储的数据
	private Date createDate;					//建立时间
	private Date deadlineTime;               	//截止期限
	private int consumerNum = 0;             	//已经被消费的次数, 如果没有被消费过，消费次数为0
	private String messageId;                	//消息编号
	private int firedNum = 0;
	
	public Message(){
		
		consumerNum = 0;		
		// Starting with an empty map means a new Message never returns null from getDataMap unless
		// setDataMap is given null.
		dataMap = new HashMap();
		firedNum = 0;
	}
	
	public Message(Message msg){
		
		this.copy(msg);
	}
	
	/**
	 * Overwrites all eight fields of this message. A null msg throws NullPointerException.
	 */
	public void copy(Message msg){
		
		id = msg.id;
		messageId = msg.messageId;
		firedNum = msg.firedNum;
		desc = msg.desc;
		// This assigns the reference, so both messages use one map object.
		dataMap = msg.dataMap;
		deadlineTime = msg.deadlineTime;
		createDate = msg.createDate;
		consumerNum = msg.consumerNum;
	}
	
	public int getFiredNum() {
		return firedNum;
	}
	
	public void setFiredNum(int firedNum) {
		this.firedNum = firedNum;
	}
	
    public Date getCreateDate() {
    	return createDate;
    }
    
    public void setCreateDate(Date createDate) {
    	this.createDate = createDate;
    }
	
	public Map getDataMap() {
		return dataMap;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDataMap(Map dataMap) {
		this.dataMap = dataMap;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	 
	public Date getDeadlineTime() {
		return deadlineTime;
	}
	
	public void setDeadlineTime(Date deadlineTime) {
		this.deadlineTime = deadlineTime;
	}
	
	public int getConsumerNum() {
		return consumerNum;
	}
	
	public void setConsumerNum(int consumerNum) {
		this.consumerNum = consumerNum;
	}

    public long getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setId(long l) {
        id = l;
    }

    public void setMessageId(String string) {
        messageId = string;
    }

}
