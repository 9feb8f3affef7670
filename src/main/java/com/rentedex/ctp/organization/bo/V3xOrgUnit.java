package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.OrgConstants;

/**
 * An account (unit) or a department: the nodes of the organisation tree, ordered by path.
 */
public class V3xOrgUnit extends V3xOrgEntity {
	private String shortName;
	private String secondName;
	private Long superior;
	private String superiorName;
	private String path;
	private Boolean isGroup;
	private Integer levelScope;
	private OrgConstants.UnitType type;

	private static final long serialVersionUID = 1L;

	public boolean isGroup() {
		return Boolean.TRUE.equals(isGroup);
	}

	/** The path of the parent unit: each level of the path is four characters long. */
	public String getParentPath() {
		return path == null || path.length() <= 4 ? null : path.substring(0, path.length() - 4);
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public Long getSuperior() {
		return superior;
	}

	public void setSuperior(Long superior) {
		this.superior = superior;
	}

	public String getSuperiorName() {
		return superiorName;
	}

	public void setSuperiorName(String superiorName) {
		this.superiorName = superiorName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Boolean getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(Boolean isGroup) {
		this.isGroup = isGroup;
	}

	public Integer getLevelScope() {
		return levelScope;
	}

	public void setLevelScope(Integer levelScope) {
		this.levelScope = levelScope;
	}

	public OrgConstants.UnitType getType() {
		return type;
	}

	public void setType(OrgConstants.UnitType type) {
		this.type = type;
	}
}
