package net.brirozo.bpm.engine.wapi;

import java.io.Serializable;

/**
 * 流程所处的状态。
 * 
 */
public class Status implements Serializable{
	/**
	 * Kept at 1 so stored instances still deserialize. Changing fields in an incompatible way
	 * needs care, since sortIndex and the process fields are serialized too.
	 */
	public static final long serialVersionUID=1;
	/*
	 * 唯一标识符。
	 */
	public String id;

	/*
	 * 用户可识别的名字。
	 */
	public String name;

	/*
	 * 状态描述。
	 */
	public String desc;
	
	public String processId;
	
	public String processName;
	
	/**
	 * Private, but still serialized, because it is not transient.
	 */
	private int sortIndex;
	
	/**
	 * Example: name "Open" and id "3" give "Open(id:3)". A null name prints as "null".
	 */
	public String toString(){
		StringBuilder s = new StringBuilder();
		s.append(name).append("(id:").append(id).append(")");
		return s.toString();
	}	


	/**
	 * 获取状态描述。
	 * 
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * 获取唯一标识符。
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取用户可识别的名字。
	 * 
	 */
	public String getName() {
		return name;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the processId
	 */
	public String getProcessId() {
		return processId;
	}

	/**
	 * @return the processName
	 */
	public String getProcessName() {
		return processName;
	}

	/**
	 * @param processId the processId to set
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * @param processName the processName to set
	 */
	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/**
	 * @return the sortIndex
	 */
	public int getSortIndex() {
		return sortIndex;
	}

	/**
	 * @param sortIndex the sortIndex to set
	 */
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
}
