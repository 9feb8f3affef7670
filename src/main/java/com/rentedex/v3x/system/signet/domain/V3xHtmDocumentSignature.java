package com.rentedex.v3x.system.signet.domain;

import com.rentedex.v3x.common.domain.BaseModel;

import java.io.Serializable;

/**
 * A handwritten signature on an HTML document (a form or a summary's body): who signed
 * (userName) on which affair and node policy; type tells the kind of document.
 */
public class V3xHtmDocumentSignature extends BaseModel implements Serializable {

	private static final long serialVersionUID = -3179355826018433265L;

	private Long summaryId;
	private Long affairId;
	private String policy;
	private Integer type;
	private String userName;

	public Long getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Long summaryId) {
		this.summaryId = summaryId;
	}

	public Long getAffairId() {
		return affairId;
	}

	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
