package com.rentedex.ctp.common.metadata.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * A category of metadata columns: the module (moduleType) whose table the columns extend.
 */
public class MetadataCategoryBO implements Serializable {

	private static final long serialVersionUID = -3926551008290437163L;

	private Long id;
	private String name;
	private Integer moduleType;
	private Long createUser;
	private Date createTime;
	private Date updateTime;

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
