package com.rentedex.ctp.organization.bo;

import java.util.ArrayList;
import java.util.List;

public class V3xOrgTeam extends V3xOrgEntity {
	private Integer type;
	private Long depId;
	private Long ownerId;
	private Long createId;
	private List<OrgTypeIdBO> members;
	private List<OrgTypeIdBO> leaders;
	private List<OrgTypeIdBO> supervisors;
	private List<OrgTypeIdBO> relatives;

	private static final long serialVersionUID = 1L;

	public V3xOrgTeam() {
		this.type = 1;
		this.members = new ArrayList<OrgTypeIdBO>();
		this.leaders = new ArrayList<OrgTypeIdBO>();
		this.supervisors = new ArrayList<OrgTypeIdBO>();
		this.relatives = new ArrayList<OrgTypeIdBO>();
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getDepId() {
		return depId;
	}

	public void setDepId(Long depId) {
		this.depId = depId;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Long getCreateId() {
		return createId;
	}

	public void setCreateId(Long createId) {
		this.createId = createId;
	}

	public List<OrgTypeIdBO> getMembers() {
		return members;
	}

	public void setMembers(List<OrgTypeIdBO> members) {
		this.members = members;
	}

	public List<OrgTypeIdBO> getLeaders() {
		return leaders;
	}

	public void setLeaders(List<OrgTypeIdBO> leaders) {
		this.leaders = leaders;
	}

	public List<OrgTypeIdBO> getSupervisors() {
		return supervisors;
	}

	public void setSupervisors(List<OrgTypeIdBO> supervisors) {
		this.supervisors = supervisors;
	}

	public List<OrgTypeIdBO> getRelatives() {
		return relatives;
	}

	public void setRelatives(List<OrgTypeIdBO> relatives) {
		this.relatives = relatives;
	}
}
