package com.rentedex.ctp.organization.po;

import com.rentedex.ctp.util.UUIDLong;
import java.io.Serializable;
import java.util.Date;

/**
 * A row of org_role; bond is the ordinal of OrgConstants.ROLE_BOND.
 */
public class OrgRole implements Serializable {
	private Long id;
	private String name;
	private String code;
	private Long orgAccountId;
	private Boolean enabled;
	private Boolean deleted;
	private Long sortId;
	private Date createTime;
	private Date updateTime;
	private Integer status;
	private String description;
	private Integer externalType;
	private Boolean isInternal;
	private Integer bond;
	private Integer type;
	private String category;
	private String showName;
	private String preName;

	private static final long serialVersionUID = 1L;

	public void setIdIfNew() {
		if (getId() == null) {
			setId(UUIDLong.longUUID());
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getExternalType() {
		return externalType;
	}

	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}

	public Boolean getIsInternal() {
		return isInternal;
	}

	public void setIsInternal(Boolean isInternal) {
		this.isInternal = isInternal;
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

	public String getShowName() {
		return showName;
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
