/*
 * A serializable message carried over the cluster channel, holding an int type, a source-module
 * label, the sender's cluster id and an arbitrary content object. The copy constructor copies all
 * four fields and shares the content by reference, which lets the batch handler reuse a message's
 * cluster id while swapping in a new type and content. The typed getters cast the content and map
 * null to null, 0 or 0L.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import java.io.Serializable;

public class CNotification implements Serializable{

	/**
	 * A fixed serialVersionUID lets nodes running this class deserialize each other's messages.
	 */
	private static final long serialVersionUID = 8927231752104857606L;
	
	/**
	 * 通知类型，必须
	 */
	private int type = -1;
	
	/**
	 * 简要描述，作为发送分类依据
	 */
	private String sourceModule = "";
	
	/**
	 * 集群ID，必须
	 */
	private String clusterId = "";
	
	/**
	 * 内容，必须
	 */
	private Object content = null;
	
	
	
	public String getClusterId() {
		return clusterId;
	}


	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}


	public CNotification() {
	}
	
	public CNotification(CNotification src) {
		this.clusterId=src.clusterId;
		this.content=src.content;
		this.sourceModule=src.sourceModule;
		this.type=src.type;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public String getSourceModule() {
		return sourceModule;
	}


	public void setSourceModule(String sourceModule) {
		this.sourceModule = sourceModule;
	}


	public Object getContent() {
		return content;
	}


	public void setContent(Object content) {
		this.content = content;
	}

    public String getContentString(){
		// Non-null content of another type makes these casts throw ClassCastException; for
		// example, a Long content passed to getContentInteger fails rather than converting.
		return this.getContent() == null ? null : (String)this.getContent();
	}

	public Integer getContentInteger(){
		return this.getContent() == null ? 0 : (Integer)this.getContent();
	}

	public Long getContentLong(){
		return this.getContent() == null ? 0L : (Long)this.getContent();
	}


	@Override
	public String toString() {
		// Omits clusterId and sourceModule, so debug logs of sent notifications show only the
		// content and the type.
		return "CNotification [content=" + getContent() + ", type=" + getType() + "]";
	}

}
