package com.rentedex.ctp.seeyonreport.vo;

import java.io.Serializable;

/**
 * 报表模板树的节点：id、上级 id、名称，是否模板文件（否则为分类）。
 */
public class ReportTemplateTreeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long pId;
	private String name;
	private boolean file;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getpId() {
		return pId;
	}

	public void setpId(Long pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}
}
