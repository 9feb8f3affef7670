package com.rentedex.cap4.form.po;

import java.io.Serializable;

/**
 * 安装应用时的 id 冲突：原 id、替换后的新 id 与所属应用。
 */
public class CapConflictMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private String oldId;
	private String newId;
	private Long bizId;

	public CapConflictMapping(String oldId, String newId) {
		this.oldId = oldId;
		this.newId = newId;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public Long getBizId() {
		return bizId;
	}

	public void setBizId(Long bizId) {
		this.bizId = bizId;
	}
}
