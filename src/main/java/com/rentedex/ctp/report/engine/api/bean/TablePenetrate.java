package com.rentedex.ctp.report.engine.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表数据穿透到的实体（如表单）：来源分类、实体、可用的视图及其只读权限，以及穿透用的属性
 * （如 dataFieldName：数据行与穿透记录对应的字段）。
 */
public class TablePenetrate implements Serializable {

	private static final long serialVersionUID = -6093478424364611342L;

	private String category;
	private String categoryId;
	private Long entityId;
	private String entityName;
	private List<ViewBean> viewList = new ArrayList<ViewBean>();
	private Map<String, Object> properties = new HashMap<String, Object>();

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

	public List<ViewBean> getViewList() {
		return viewList;
	}

	public void setViewList(List<ViewBean> viewList) {
		this.viewList = viewList;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setPropValue(String key, String value) {
		properties.put(key, value);
	}

	/** 一个视图 */
	public static class ViewBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private Long id;
		private String name;
		private String type;
		private List<ViewAuthBean> viewAuthList = new ArrayList<ViewAuthBean>();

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

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public List<ViewAuthBean> getViewAuthList() {
			return viewAuthList;
		}

		public void setViewAuthList(List<ViewAuthBean> viewAuthList) {
			this.viewAuthList = viewAuthList;
		}
	}

	/** 视图的一个权限（操作） */
	public static class ViewAuthBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private Long id;
		private String name;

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
	}
}
