package com.rentedex.ctp.report.engine.api.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 报表可用的一张数据表：来源分类（如 form）与分类 id、所属实体（如表单）、表名与显示名、
 * 主键字段，子表还有所属主表与外键字段。
 */
public class TableBean implements Serializable {

	private static final long serialVersionUID = 2915236006411307651L;

	private String category;
	private String categoryId;
	private Long entityId;
	private String entityName;
	private String tableName;
	private String displayName;
	private String idField;
	private String foreignField;
	private String ownerTableName;
	private boolean master;
	/** Extra settings of the table, as FieldBean has (e.g. its default where clause and parameters). */
	private Map<String, Object> properties;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getForeignField() {
		return foreignField;
	}

	public void setForeignField(String foreignField) {
		this.foreignField = foreignField;
	}

	public String getOwnerTableName() {
		return ownerTableName;
	}

	public void setOwnerTableName(String ownerTableName) {
		this.ownerTableName = ownerTableName;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
