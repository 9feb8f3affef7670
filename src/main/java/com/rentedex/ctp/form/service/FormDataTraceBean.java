package com.rentedex.ctp.form.service;

import java.io.Serializable;

/**
 * 表单数据的留痕：被留痕的数据 id。
 */
public class FormDataTraceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long dataId;

	public Long getDataId() {
		return dataId;
	}

	public void setDataId(Long dataId) {
		this.dataId = dataId;
	}
}
