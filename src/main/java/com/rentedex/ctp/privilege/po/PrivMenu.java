package com.rentedex.ctp.privilege.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * A menu as stored (table ctp_priv_menu); PrivMenuBO is what the pages work with.
 */
public class PrivMenu extends BasePO implements Serializable {

	private static final long serialVersionUID = 4302101588180611206L;

	private String name;
	private String resourceCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}
}
