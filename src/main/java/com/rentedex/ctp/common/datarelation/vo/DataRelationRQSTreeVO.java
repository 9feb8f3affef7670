package com.rentedex.ctp.common.datarelation.vo;

/**
 * 关联数据配置中可选的查询/统计/报表树的一个节点：分类或表单/报表，及其所属分类、来源类型（0 分类，1 报表）与报表类型。
 */
public class DataRelationRQSTreeVO {

	private String id;
	private String name;
	/** 所属分类 */
	private String categoryId;
	/** 显示标题 */
	private String title;
	/** 来源类型 */
	private Integer sourceType;
	/** 报表类型 */
	private Integer reportType;
	/** 报表所属模块 */
	private Integer module;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	public Integer getReportType() {
		return reportType;
	}

	public void setReportType(Integer reportType) {
		this.reportType = reportType;
	}

	public Integer getModule() {
		return module;
	}

	public void setModule(Integer module) {
		this.module = module;
	}
}
