/*
 * A serializable holder for the inputs to saving a set of form templates in one go: the template
 * state, member, owner account, batch, form app id and name, the new CtpTemplate list, and an
 * extension map. Every field is a reference type, so each is null until its setter runs. The
 * getters return the stored list and map themselves, so changes made by a caller are seen by every
 * holder of this object.
 */
package com.rentedex.ctp.common.template.event;

import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.enums.TemplateEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FormTemplateSaveAllParam implements Serializable{
	private TemplateEnum.State state;
	private Long memberId;
	private Long ownerAccountId;
	private Long batchId;
	private Long formAppId;
	private String formName;
	private List<CtpTemplate> newTemplateList;
	/**
	 * Free-form extras keyed by name; values are plain Objects, so readers must cast them, and
	 * nothing here checks their types.
	 */
	private Map<String,Object> extMap;
	
	public Map<String, Object> getExtMap() {
		return extMap;
	}
	public void setExtMap(Map<String, Object> extMap) {
		this.extMap = extMap;
	}
	public TemplateEnum.State getState() {
		return state;
	}
	public void setState(TemplateEnum.State state) {
		this.state = state;
	}
	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
	public Long getOwnerAccountId() {
		return ownerAccountId;
	}
	public void setOwnerAccountId(Long ownerAccountId) {
		this.ownerAccountId = ownerAccountId;
	}
	public Long getBatchId() {
		return batchId;
	}
	public void setBatchId(Long batchId) {
		this.batchId = batchId;
	}
	public Long getFormAppId() {
		return formAppId;
	}
	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public List<CtpTemplate> getNewTemplateList() {
		return newTemplateList;
	}
	public void setNewTemplateList(List<CtpTemplate> newTemplateList) {
		this.newTemplateList = newTemplateList;
	}
	
}
