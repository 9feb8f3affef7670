package com.rentedex.ctp.common.processassets.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * One entity of a grant of process assets (table ctp_process_assets_acl), kept for the
 * queries: the grant assetsId and the entity (authType, authId).
 */
public class ProcessAssetsAcl extends BasePO implements Serializable {

	private static final long serialVersionUID = 2954440287196630817L;

	private Long assetsId;
	private String authType;
	private Long authId;

	public Long getAssetsId() {
		return assetsId;
	}

	public void setAssetsId(Long assetsId) {
		this.assetsId = assetsId;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public Long getAuthId() {
		return authId;
	}

	public void setAuthId(Long authId) {
		this.authId = authId;
	}
}
