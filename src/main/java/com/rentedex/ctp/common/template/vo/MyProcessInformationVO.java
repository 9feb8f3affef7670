/*
 * Plain value object describing a workflow node of a template chosen from a form. It holds the
 * node, permission, deadline and role names plus supervision and responsibility details. It has no
 * logic: each field has a getter and a setter.
 */
package com.rentedex.ctp.common.template.vo;

/**
 * 从表单中选择出的流程模板，模板信息
 * CAP4 Form
 *
 */
public class MyProcessInformationVO {
	
	/**
	 * Only the two identifiers are Long; the responsibility ids further down are held as strings.
	 */
	private Long workflowId;//流程id
	private Long templateId;//模板id
	private String nodeName;//节点名称
	private String permissionName;//节点权限名称
	/**
	 * The deadline is kept as display text, not as a number or date, so no arithmetic or date
	 * checks apply here.
	 */
	private String nodeDeadLine;//节点期限
	private String templateName;//模板名称  流程(显示)
	private String roleName;//节点角色名称
	
	private String supervisorTime;//督办时间
	private String supervisorInformation;//督办说明
	/**
	 * Starts as an empty string rather than null, so an object that was never filled in can be
	 * rendered without a null check; raciTypes below does the same.
	 */
	private String belongOrgName = "";//所属机构名称
	
	/**
	 * Each responsibility role is a name and id pair whose halves are set separately; nothing
	 * keeps a name in step with its id.
	 */
	private String responsibleName;//责任者 名称
	private String responsible;//责任者Id
	private String auditorName;//审核者名称
	private String auditor;//审核者Id
	private String consultantName;//咨询者名称
	private String consultant;//咨询者Id
	private String informName;//知会者名称
	private String inform;//知会者Id
	private String raciTypes = "";//责任者,审核者，知会者
	
	/**
	 * Accessors store and return values unchanged, with no trimming, validation or defaults beyond
	 * the field initializers.
	 */
	public Long getWorkflowId() {
		return workflowId;
	}
	public void setWorkflowId(Long workflowId) {
		this.workflowId = workflowId;
	}
	public Long getTemplateId() {
		return templateId;
	}
	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getPermissionName() {
		return permissionName;
	}
	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}
	public String getNodeDeadLine() {
		return nodeDeadLine;
	}
	public void setNodeDeadLine(String nodeDeadLine) {
		this.nodeDeadLine = nodeDeadLine;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getSupervisorTime() {
		return supervisorTime;
	}
	public void setSupervisorTime(String supervisorTime) {
		this.supervisorTime = supervisorTime;
	}
	public String getSupervisorInformation() {
		return supervisorInformation;
	}
	public void setSupervisorInformation(String supervisorInformation) {
		this.supervisorInformation = supervisorInformation;
	}
	public String getBelongOrgName() {
		return belongOrgName;
	}
	/**
	 * Passing null here replaces the empty default, so later readers may then see null.
	 */
	public void setBelongOrgName(String belongOrgName) {
		this.belongOrgName = belongOrgName;
	}
	public String getResponsibleName() {
		return responsibleName;
	}
	public void setResponsibleName(String responsibleName) {
		this.responsibleName = responsibleName;
	}
	public String getResponsible() {
		return responsible;
	}
	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}
	public String getAuditorName() {
		return auditorName;
	}
	public void setAuditorName(String auditorName) {
		this.auditorName = auditorName;
	}
	public String getAuditor() {
		return auditor;
	}
	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}
	public String getConsultantName() {
		return consultantName;
	}
	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}
	public String getConsultant() {
		return consultant;
	}
	public void setConsultant(String consultant) {
		this.consultant = consultant;
	}
	public String getInformName() {
		return informName;
	}
	public void setInformName(String informName) {
		this.informName = informName;
	}
	public String getInform() {
		return inform;
	}
	public void setInform(String inform) {
		this.inform = inform;
	}
	public String getRaciTypes() {
		return raciTypes;
	}
	/**
	 * As with belongOrgName, passing null overrides the empty-string default.
	 */
	public void setRaciTypes(String raciTypes) {
		this.raciTypes = raciTypes;
	}

}
