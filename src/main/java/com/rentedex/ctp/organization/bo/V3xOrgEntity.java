package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.UUIDLong;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the organisation entities (accounts, departments, members, posts, levels, roles,
 * teams). Extra attributes that have no column of their own are kept in properties.
 */
public class V3xOrgEntity implements Serializable {
	private Long id;
	private String name;
	private String code;
	private Long orgAccountId;
	private Boolean enabled;
	private Boolean isDeleted;
	private Long sortId;
	private Date createTime;
	private Date updateTime;
	private Integer status;
	private String description;
	private Integer externalType;
	private Boolean isInternal;

	private static final long serialVersionUID = 1L;
	/** Account id given to entities that belong to no real account. */
	public static final Long VIRTUAL_ACCOUNT_ID = -1L;

	private Map<String, Object> properties = new HashMap<String, Object>();

	public V3xOrgEntity() {
		this.enabled = true;
		this.isDeleted = false;
		this.isInternal = true;
		this.status = 1;
		this.externalType = OrgConstants.ExternalType.Inner.ordinal();
		this.sortId = 0L;
	}

	public void setIdIfNew() {
		if (this.id == null) {
			this.id = UUIDLong.longUUID();
		}
	}

	/** The ORGENT_TYPE name of this entity: the class name without the V3xOrg prefix. */
	public String getEntityType() {
		return getClass().getSimpleName().replaceFirst("^V3xOrg", "");
	}

	/** Enabled and not deleted. */
	public boolean isValid() {
		return Boolean.TRUE.equals(enabled) && !Boolean.TRUE.equals(isDeleted);
	}

	public boolean isV5External() {
		return Boolean.FALSE.equals(isInternal) && !isVJoinExternal();
	}

	public boolean isVJoinExternal() {
		return externalType != null && externalType != OrgConstants.ExternalType.Inner.ordinal();
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key) {
		return (T) properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && id != null && id.equals(((V3xOrgEntity) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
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

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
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
}
