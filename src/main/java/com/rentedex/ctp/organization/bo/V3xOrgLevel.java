package com.rentedex.ctp.organization.bo;


public class V3xOrgLevel extends V3xOrgEntity {
	private Integer levelId;
	private Long groupLevelId;

	private static final long serialVersionUID = 1L;

	public Integer getLevelId() {
		return levelId;
	}

	public void setLevelId(Integer levelId) {
		this.levelId = levelId;
	}

	public Long getGroupLevelId() {
		return groupLevelId;
	}

	public void setGroupLevelId(Long groupLevelId) {
		this.groupLevelId = groupLevelId;
	}
}
