/*
 * Plain holder that bundles a workflow template with its supervision, content, authorization,
 * organization and process records, so they can be passed around as one object. All fields start
 * null, and nothing checks that the parts belong to the same template. Getters return the stored
 * objects themselves, so changing a returned list changes this object's contents.
 */
package com.rentedex.ctp.common.template.vo;

import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateOrg;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;

import java.util.List;

public class FormExportWorkflowTemplateVO {
	/**
	 * Only the template itself and the supervision detail are single records; the list fields hold
	 * zero or more rows of each kind.
	 */
	private CtpTemplate ctpTemplate;
	private CtpSuperviseDetail ctpSuperviseDetail;
	private List<CtpSupervisor> supervisors;
	private List<CtpSuperviseTemplateRole> ctpSuperviseTemplateRoles;
	private List<CtpContentAll> ctpContentAllList;
	private List<CtpTemplateRelationAuth> ctpTemplateRelationAuths;
	/**
	 * The property name, including its spelling, is fixed by this getter and setter pair, so
	 * bean-style access must use ctpTempleteAuthList.
	 */
	private List<CtpTemplateAuth> ctpTempleteAuthList;
	/**
	 * Held as one ProcessTemplete rather than a list, alongside a separate list of sub-process
	 * settings.
	 */
	private ProcessTemplete processTemplete;
	private List<SubProcessSetting> subProcessSettingList;
	private List<CtpTemplateOrg> ctpTemplateOrgList;
	/**
	 * Getters and setters pass references straight through with no copying or null handling.
	 */
	public CtpTemplate getCtpTemplate() {
		return ctpTemplate;
	}
	public CtpSuperviseDetail getCtpSuperviseDetail() {
		return ctpSuperviseDetail;
	}
	public List<CtpSupervisor> getSupervisors() {
		return supervisors;
	}
	public List<CtpSuperviseTemplateRole> getCtpSuperviseTemplateRoles() {
		return ctpSuperviseTemplateRoles;
	}
	public List<CtpContentAll> getCtpContentAllList() {
		return ctpContentAllList;
	}
	public List<CtpTemplateRelationAuth> getCtpTemplateRelationAuths() {
		return ctpTemplateRelationAuths;
	}
	public List<CtpTemplateAuth> getCtpTempleteAuthList() {
		return ctpTempleteAuthList;
	}
	public ProcessTemplete getProcessTemplete() {
		return processTemplete;
	}
	/**
	 * Setters accept null, which simply clears that part.
	 */
	public void setCtpTemplate(CtpTemplate ctpTemplate) {
		this.ctpTemplate = ctpTemplate;
	}
	public void setCtpSuperviseDetail(CtpSuperviseDetail ctpSuperviseDetail) {
		this.ctpSuperviseDetail = ctpSuperviseDetail;
	}
	public void setSupervisors(List<CtpSupervisor> supervisors) {
		this.supervisors = supervisors;
	}
	public void setCtpSuperviseTemplateRoles(List<CtpSuperviseTemplateRole> ctpSuperviseTemplateRoles) {
		this.ctpSuperviseTemplateRoles = ctpSuperviseTemplateRoles;
	}
	public void setCtpContentAllList(List<CtpContentAll> ctpContentAllList) {
		this.ctpContentAllList = ctpContentAllList;
	}
	public void setCtpTemplateRelationAuths(List<CtpTemplateRelationAuth> ctpTemplateRelationAuths) {
		this.ctpTemplateRelationAuths = ctpTemplateRelationAuths;
	}
	public void setCtpTempleteAuthList(List<CtpTemplateAuth> ctpTempleteAuthList) {
		this.ctpTempleteAuthList = ctpTempleteAuthList;
	}
	public void setProcessTemplete(ProcessTemplete processTemplete) {
		this.processTemplete = processTemplete;
	}
	/**
	 * The sub-process and template-org accessors come after the others but behave the same way.
	 */
	public List<SubProcessSetting> getSubProcessSettingList() {
		return subProcessSettingList;
	}
	public void setSubProcessSettingList(List<SubProcessSetting> subProcessSettingList) {
		this.subProcessSettingList = subProcessSettingList;
	}
	public List<CtpTemplateOrg> getCtpTemplateOrgList() {
		return ctpTemplateOrgList;
	}
	public void setCtpTemplateOrgList(List<CtpTemplateOrg> ctpTemplateOrgList) {
		this.ctpTemplateOrgList = ctpTemplateOrgList;
	}
	
	
}
