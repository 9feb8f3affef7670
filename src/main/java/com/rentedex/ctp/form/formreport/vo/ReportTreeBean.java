package com.rentedex.ctp.form.formreport.vo;

import java.io.Serializable;

/**
 * 报表树的一个节点：id、名称、上级 id；type 为 "folder"（分类）或 "report"（报表），
 * isParent 表示可以展开，myReport 表示属于"我的报表"。
 */
public class ReportTreeBean implements Serializable {

	private static final long serialVersionUID = 4311935418460207513L;

	private Long id;
	private String name;
	private Long parentId;
	private boolean isParent;
	private String type;
	private boolean myReport;

	public ReportTreeBean(Long id, String name, Long parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public ReportTreeBean(Long id, String name, Long parentId, boolean isParent) {
		this(id, name, parentId);
		this.isParent = isParent;
	}

	public ReportTreeBean(Long id, String name, Long parentId, boolean isParent, String type) {
		this(id, name, parentId, isParent);
		this.type = type;
	}

	public ReportTreeBean(boolean myReport, Long id, String name, Long parentId, String type) {
		this(id, name, parentId, "folder".equals(type), type);
		this.myReport = myReport;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public boolean getIsParent() {
		return isParent;
	}

	public String getType() {
		return type;
	}

	public boolean isMyReport() {
		return myReport;
	}
}
