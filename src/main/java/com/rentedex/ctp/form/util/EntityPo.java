package com.rentedex.ctp.form.util;

import java.io.Serializable;

/**
 * 组织实体的显示项：实体（类型|id）与名称。
 */
public class EntityPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accountId;
	private String accountName;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
