package com.rentedex.ctp.zk.event;

import com.rentedex.ctp.event.Event;

/**
 * ZooKeeper 上一项平台参数变了（CtpGlobalDataListener 发出）：参数名、节点路径与新值。
 */
public class CtpZkDataChangeEvent extends Event {
	private static final long serialVersionUID = 1L;

	private String key;
	private String path;
	private transient Object value;

	public CtpZkDataChangeEvent(Object source) {
		super(source);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
