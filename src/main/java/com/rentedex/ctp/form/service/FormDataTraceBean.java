package com.rentedex.ctp.form.service;

import com.rentedex.ctp.monitor.histories.ISaveData;

import java.io.Serializable;

/**
 * 表单数据的留痕（存入操作历史）：被留痕的数据 id。
 */
public class FormDataTraceBean implements Serializable, ISaveData {

	private static final long serialVersionUID = 1L;

	private Long dataId;

	public Long getDataId() {
		return dataId;
	}

	public void setDataId(Long dataId) {
		this.dataId = dataId;
	}

	/** 存入历史的文本：数据 id */
	@Override
	public String toSaveText() {
		return "dataId=" + dataId;
	}
}
