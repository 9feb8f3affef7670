package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.OrgConstants;
import java.util.List;

public class V3xOrgDepartment extends V3xOrgUnit {
	private String preName;
	private Integer level;
	private List<String> customerProperties;

	private static final long serialVersionUID = 1L;

	/** A copy of the given department, for comparing before and after an update. */
	public V3xOrgDepartment(V3xOrgDepartment d) {
		this();
		org.springframework.beans.BeanUtils.copyProperties(d, this);
	}

	public V3xOrgDepartment() {
		setType(OrgConstants.UnitType.Department);
		setIsGroup(false);
	}

	public String getPreName() {
		return preName;
	}

	public void setPreName(String preName) {
		this.preName = preName;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public List<String> getCustomerProperties() {
		return customerProperties;
	}

	public void setCustomerProperties(List<String> customerProperties) {
		this.customerProperties = customerProperties;
	}
}
