package com.rentedex.ctp.common.metadata.bo;

import com.rentedex.ctp.common.metadata.enums.ColumnTypeEnum;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * A metadata column (an extra field of a table such as the members') as the pages and
 * the form triggers see it; built from CtpMetadataColumn by ConvertMetadataUtil.
 */
public class MetadataColumnBO implements Serializable {

	private static final long serialVersionUID = 4185302771650943519L;

	private Long id;
	private String label;
	private String columnName;
	private String alias;
	private Integer type;
	private Integer dataType;
	private String rule;
	private String component;
	private Integer sort;
	private Integer isSeach;
	private Integer isShowinPersoninfo;
	private Integer isShowinPersoncard;
	private Integer isShowinWorkflow;
	private Integer status;
	private String statusStr;
	private String description;
	private Long tableId;
	private Long categoryId;
	private Long createUser;
	private Date createTime;
	private Date updateTime;
	private Integer isEnable;
	private Integer isPreset;
	private Integer isDelete;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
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

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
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

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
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

	/**
	 * The enum that a column of type 3 (enum) refers to: the codeId of its rule (JSON); null for
	 * other columns or a rule without one.
	 */
	public Long getEnumId() {
		if (type == null || type.intValue() != ColumnTypeEnum.Enum.key() || Strings.isBlank(rule)) {
			return null;
		}
		try {
			Object codeId = ((Map) JSONUtil.parseJSONString(rule)).get("codeId");
			return codeId == null ? null : Long.valueOf(codeId.toString());
		} catch (Exception e) {
			return null;
		}
	}

}
