/*
 * Serializable message carried between cluster nodes. It holds an integer type that selects the
 * receiving handler, plus a source module, a cluster id and an arbitrary content object.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import java.io.Serializable;

public class CNotification implements Serializable {
	private static final long serialVersionUID = 8927231752104857606L;
	
	/**
	 * -1 means unset, and registerCNotificationHandler rejects it.
	 */
	private int type = -1;
	
	private String sourceModule = "";
	
	private String clusterId = "";
	
	private Object content = null;
	
	public CNotification() {
	}
	/**
	 * Copies field by field; content is shared by reference, not cloned.
	 */
	public CNotification(CNotification src) {
		super();
		this.clusterId = src.clusterId;
		this.content = src.content;
		this.sourceModule = src.sourceModule;
		this.type = src.type;
	}
	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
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
	
	/**
	 * Each typed getter casts the content and throws ClassCastException if it holds another type.
	 * For null content the String getter returns null and the numeric getters return zero.
	 */
	public String getContentString(){
		return getContent()== null?null : ((String)getContent());
	}
	public Integer getContentInteger(){
		return getContent()== null?0 : ((Integer)getContent());
	}
	public Long getContentLong(){
		return getContent()== null?0 : ((Long)getContent());
	}

	@Override
	public String toString() {
		return "CNotification [content=" + getContent() + ", type=" + getType() + "]";
	}
}
