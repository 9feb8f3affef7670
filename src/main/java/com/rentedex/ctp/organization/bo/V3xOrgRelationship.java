package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.util.UUIDLong;
import java.io.Serializable;
import java.util.Date;

/**
 * A relation between organisation entities; see OrgRelationship for the meaning of the columns.
 */
public class V3xOrgRelationship implements Serializable {
	private Long id;
	private String key;
	private Long sourceId;
	private Long objective0Id;
	private Long objective1Id;
	private Long objective2Id;
	private Long objective3Id;
	private Long objective4Id;
	private String objective5Id;
	private String objective6Id;
	private String objective7Id;
	private Long orgAccountId;
	private Long sortId;
	private Date createTime;
	private Date updateTime;

	private static final long serialVersionUID = 1L;

	public V3xOrgRelationship() {
	}

	public V3xOrgRelationship(OrgRelationship po) {
		org.springframework.beans.BeanUtils.copyProperties(po, this);
	}

	public OrgRelationship toPO() {
		OrgRelationship po = new OrgRelationship();
		org.springframework.beans.BeanUtils.copyProperties(this, po);
		if (po.getId() == null) {
			po.setId(UUIDLong.longUUID());
		}
		Date now = new Date();
		if (po.getCreateTime() == null) {
			po.setCreateTime(now);
		}
		po.setUpdateTime(now);
		return po;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Long getSourceId() {
		return sourceId;
	}

	public void setSourceId(Long sourceId) {
		this.sourceId = sourceId;
	}

	public Long getObjective0Id() {
		return objective0Id;
	}

	public void setObjective0Id(Long objective0Id) {
		this.objective0Id = objective0Id;
	}

	public Long getObjective1Id() {
		return objective1Id;
	}

	public void setObjective1Id(Long objective1Id) {
		this.objective1Id = objective1Id;
	}

	public Long getObjective2Id() {
		return objective2Id;
	}

	public void setObjective2Id(Long objective2Id) {
		this.objective2Id = objective2Id;
	}

	public Long getObjective3Id() {
		return objective3Id;
	}

	public void setObjective3Id(Long objective3Id) {
		this.objective3Id = objective3Id;
	}

	public Long getObjective4Id() {
		return objective4Id;
	}

	public void setObjective4Id(Long objective4Id) {
		this.objective4Id = objective4Id;
	}

	public String getObjective5Id() {
		return objective5Id;
	}

	public void setObjective5Id(String objective5Id) {
		this.objective5Id = objective5Id;
	}

	public String getObjective6Id() {
		return objective6Id;
	}

	public void setObjective6Id(String objective6Id) {
		this.objective6Id = objective6Id;
	}

	public String getObjective7Id() {
		return objective7Id;
	}

	public void setObjective7Id(String objective7Id) {
		this.objective7Id = objective7Id;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Long getSortId() {
		return sortId;
	}

	public void setSortId(Long sortId) {
		this.sortId = sortId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
