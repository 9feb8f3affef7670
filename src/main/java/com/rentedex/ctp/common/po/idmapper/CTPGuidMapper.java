/*
 * Links a string guid to a numeric local id within a named type, with the time the link was last
 * updated. localId is a primitive long, so an unset mapping reads 0, not null.
 */
package com.rentedex.ctp.common.po.idmapper;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

public class CTPGuidMapper extends BasePO {
	private static final long serialVersionUID = -763690162706810260L;
	private String guid;
	private long localId;
	private String type;
	private java.sql.Timestamp updateTime;

	public String getGuid() {
		return guid;
	}

	public long getLocalId() {
		return localId;
	}

	public String getType() {
		return type;
	}

	public java.sql.Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setGuid(String val) {
		guid = val;
	}

	public void setLocalId(long val) {
		localId = val;
	}

	public void setType(String val) {
		type = val;
	}

	public void setUpdateTime(java.sql.Timestamp updateTime) {
		this.updateTime = updateTime;
	}

}
