package com.rentedex.ctp.common.po.metadata;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A category of metadata columns (table ctp_metadata_category): the module (moduleType, 14
 * the address book) whose table the columns extend.
 */
public class CtpMetadataCategory extends BasePO implements Serializable {

	private static final long serialVersionUID = 1203374906626401957L;

	private String cateName;
	private Integer moduleType;
	private Long createUser;
	private Date createTime;
	private Date updateTime;

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Long getCreateUser() {
		return createUser;
	}

	public void setCreateUser(Long createUser) {
		this.createUser = createUser;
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
