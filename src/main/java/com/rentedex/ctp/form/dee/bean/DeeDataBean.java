package com.rentedex.ctp.form.dee.bean;

import java.io.Serializable;

/**
 * One row that a data exchange task returns: a master row (DeeMasterDataBean) or a row of one of
 * its sub-tables (DeeSubDataBean). The id is the row's key, by which a master row is kept in the
 * session (DeeDataManager.getSessionMasterDataBean).
 */
public class DeeDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
