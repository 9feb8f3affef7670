package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.po.OrgRole;
import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.BeanUtils;

/**
 * A role; bond is the ordinal of OrgConstants.ROLE_BOND (the scope the role is given in).
 */
public class V3xOrgRole extends V3xOrgEntity {
	private Integer bond;
	private Integer type;
	private String category;
	private String showName;
	private String preName;

	private static final long serialVersionUID = 1L;

	/** A benchmark role is one of the group's roles that account roles are derived from. */
	public boolean getIsBenchmark() {
		return com.rentedex.ctp.organization.OrgConstants.GROUPID.equals(getOrgAccountId());
	}

	/** Appends the role as a selector entry {K:"name",N:"shown name"}. */
	public void toJsonString(StringBuilder json) {
		json.append("{K:\"").append(StringEscapeUtils.escapeEcmaScript(getName())).append("\",N:\"").append(StringEscapeUtils.escapeEcmaScript(getShowName())).append("\"}");
	}

	/** The entry of a role of the external (interconnected) units. */
	public void toVjoinJsonString(StringBuilder json) {
		toJsonString(json);
	}

	public OrgRole toPO() {
		OrgRole po = new OrgRole();
		BeanUtils.copyProperties(this, po);
		po.setDeleted(getIsDeleted());
		return po;
	}

	public String getShowName() {
		return showName == null ? getName() : showName;
	}

	public Integer getBond() {
		return bond;
	}

	public void setBond(Integer bond) {
		this.bond = bond;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getPreName() {
		return preName;
	}

	public void setPreName(String preName) {
		this.preName = preName;
	}
}
