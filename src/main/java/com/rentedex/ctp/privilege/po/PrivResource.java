package com.rentedex.ctp.privilege.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * A resource of the privilege system (ctp_priv_resource): the code that a menu grants and the
 * address (navurl) it opens.
 */
public class PrivResource extends BasePO implements Serializable {

	private static final long serialVersionUID = 2460986128471109263L;

	private boolean control = true;
	private String resourceCode;
	private String navurl;

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getNavurl() {
		return navurl;
	}

	public void setNavurl(String navurl) {
		this.navurl = navurl;
	}

	/** Whether a user needs the right to this resource (false: the address is open to all who logged in). */
	public boolean isControl() {
		return control;
	}

	public void setControl(boolean control) {
		this.control = control;
	}

}
