package com.rentedex.ctp.common.po.metadata;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A metadata column (table ctp_metadata_column): an extra field that an administrator
 * adds to a table of the program. type: 0 text, 1 number, 2 date, 3 enum (rule holds
 * {"codeId": enum id}), 4 member, 5 department.
 */
public class CtpMetadataColumn extends BasePO implements Serializable {

	private static final long serialVersionUID = -1766029880016617310L;

	private String label;
	private String name;
	private String alias;
	private Integer type;
	private Integer dataType;
	private String component;
	private String rule;
	private Integer isSeach;
	private Integer isShowinPersoninfo;
	private Integer isShowinPersoncard;
	private Integer isShowinWorkflow;
	private Integer isEnable;
	private Integer isPreset;
	private Integer isDelete;
	private Long categoryId;
	private Integer sort;
	private String description;
	private Long tableId;
	private Long createUser;
	private Long orgAccountId;
	private Date createTime;
	private Date updateTime;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public Integer getIsSeach() {
		return isSeach;
	}

	public void setIsSeach(Integer isSeach) {
		this.isSeach = isSeach;
	}

	public Integer getIsShowinPersoninfo() {
		return isShowinPersoninfo;
	}

	public void setIsShowinPersoninfo(Integer isShowinPersoninfo) {
		this.isShowinPersoninfo = isShowinPersoninfo;
	}

	public Integer getIsShowinPersoncard() {
		return isShowinPersoncard;
	}

	public void setIsShowinPersoncard(Integer isShowinPersoncard) {
		this.isShowinPersoncard = isShowinPersoncard;
	}

	public Integer getIsShowinWorkflow() {
		return isShowinWorkflow;
	}

	public void setIsShowinWorkflow(Integer isShowinWorkflow) {
		this.isShowinWorkflow = isShowinWorkflow;
	}

	public Integer getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(Integer isEnable) {
		this.isEnable = isEnable;
	}

	public Integer getIsPreset() {
		return isPreset;
	}

	public void setIsPreset(Integer isPreset) {
		this.isPreset = isPreset;
	}

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public Long getCreateUser() {
		return createUser;
	}

	public void setCreateUser(Long createUser) {
		this.createUser = createUser;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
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
