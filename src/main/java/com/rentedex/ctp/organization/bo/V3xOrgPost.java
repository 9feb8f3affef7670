package com.rentedex.ctp.organization.bo;


public class V3xOrgPost extends V3xOrgEntity {
	private Long typeId;
	private Long depId;
	private Long levelId;

	private static final long serialVersionUID = 1L;

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public Long getDepId() {
		return depId;
	}

	public void setDepId(Long depId) {
		this.depId = depId;
	}

	public Long getLevelId() {
		return levelId;
	}

	public void setLevelId(Long levelId) {
		this.levelId = levelId;
	}
}
