package com.rentedex.ctp.common.metadata.bo;

import java.io.Serializable;

/**
 * A node of the tree of metadata tables on the pages.
 */
public class MetadataTableTreeBO implements Serializable {

	private static final long serialVersionUID = 5620986532219548404L;

	private Long id;
	private String tableName;
	private Long parentId;
	private String iconSkin;
	private Integer sort;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getIconSkin() {
		return iconSkin;
	}

	public void setIconSkin(String iconSkin) {
		this.iconSkin = iconSkin;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
