package com.rentedex.ctp.form.util.log;

import java.io.Serializable;

/**
 * 表单的一条单独日志（如设计日志）：表单、标题、描述、日志文件名、内容（JSON）与时间。
 */
public class FormSingLogEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String formId;
	private String formTitle;
	private String description;
	private String fileName;
	private String jsonLog;
	private String creationTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormTitle() {
		return formTitle;
	}

	public void setFormTitle(String formTitle) {
		this.formTitle = formTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getJsonLog() {
		return jsonLog;
	}

	public void setJsonLog(String jsonLog) {
		this.jsonLog = jsonLog;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
}
