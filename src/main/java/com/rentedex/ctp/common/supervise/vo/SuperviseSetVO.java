package com.rentedex.ctp.common.supervise.vo;

import java.io.Serializable;

/**
 * A supervision as the setting dialog shows and sends it: title, supervisors (names and ids,
 * comma separated), those that may not be removed, the deadline (awakeDate) or, for a
 * template, the number of days (templateDateTerminal).
 */
public class SuperviseSetVO implements Serializable {

	private static final long serialVersionUID = -3302867146493373690L;

	private Long detailId;
	private String title;
	private String supervisorIds;
	private String supervisorNames;
	private String unCancelledVisor;
	private String awakeDate;
	private Long templateDateTerminal;
	private String role;

	public Long getDetailId() {
		return detailId;
	}

	public void setDetailId(Long detailId) {
		this.detailId = detailId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSupervisorIds() {
		return supervisorIds;
	}

	public void setSupervisorIds(String supervisorIds) {
		this.supervisorIds = supervisorIds;
	}

	public String getSupervisorNames() {
		return supervisorNames;
	}

	public void setSupervisorNames(String supervisorNames) {
		this.supervisorNames = supervisorNames;
	}

	public String getUnCancelledVisor() {
		return unCancelledVisor;
	}

	public void setUnCancelledVisor(String unCancelledVisor) {
		this.unCancelledVisor = unCancelledVisor;
	}

	public String getAwakeDate() {
		return awakeDate;
	}

	public void setAwakeDate(String awakeDate) {
		this.awakeDate = awakeDate;
	}

	public Long getTemplateDateTerminal() {
		return templateDateTerminal;
	}

	public void setTemplateDateTerminal(Long templateDateTerminal) {
		this.templateDateTerminal = templateDateTerminal;
	}

	/** The roles (comma separated) that supervise the workflows of a template. */
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
