/*
 * Flattens a FormRelation into a REST value object by copying each relation property through its
 * setter in the constructor, then adds the target form's type, resolved through the relation's
 * findToFormBean. After construction, every field can still be changed by its setter, and no later
 * sync with the source relation takes place.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormRelation;

public class FormRelationRestVO extends FormBaseRestVO {

	private Long fromRelationObj;
	private String fromRelationAttr;
	private Integer toRelationObjType;
	private Long toRelationObj;
	private Integer toRelationAttrType;
	private String toRelationAttr;
	private String viewAttr;
	private Integer viewSelectType;
	private Long viewConditionId;
	private Integer viewType;
	private Integer sybchronized;
	private Integer showView;
	/**
	 * A primitive int, so it stays 0 when the target form bean cannot be resolved, and callers
	 * cannot tell that case from a real type of 0.
	 */
	private int toRelationFormType;

	/**
	 * The relation must be non-null because it is dereferenced at once; each value is copied from
	 * its getter as is, with no defaults or checks, so null properties stay null here.
	 */
	public FormRelationRestVO(FormRelation formRelation) {
		setFromRelationObj(formRelation.getFromRelationObj());
		setFromRelationAttr(formRelation.getFromRelationAttr());
		setToRelationObjType(formRelation.getToRelationObjType());
		setToRelationObj(formRelation.getToRelationObj());
		setToRelationAttrType(formRelation.getToRelationAttrType());
		setToRelationAttr(formRelation.getToRelationAttr());
		setViewAttr(formRelation.getViewAttr());
		setViewSelectType(formRelation.getViewSelectType());
		setViewConditionId(formRelation.getViewConditionId());
		setViewType(formRelation.getViewType());
		setSybchronized(formRelation.getSybchronized());
		setShowView(formRelation.getShowView());
		// Resolving the target bean is a separate lookup from the plain property copies above, and
		// it may give null, which the next check handles.
		FormBean formBean = formRelation.findToFormBean();
		// Without a target form bean, toRelationFormType is not set and keeps its default of 0.
		if(formBean != null) {
			setToRelationFormType(formBean.getFormType());
		}
	}

	public Long getFromRelationObj() {
		return fromRelationObj;
	}

	public void setFromRelationObj(Long fromRelationObj) {
		this.fromRelationObj = fromRelationObj;
	}

	public String getFromRelationAttr() {
		return fromRelationAttr;
	}

	public void setFromRelationAttr(String fromRelationAttr) {
		this.fromRelationAttr = fromRelationAttr;
	}

	public Integer getToRelationObjType() {
		return toRelationObjType;
	}

	public void setToRelationObjType(Integer toRelationObjType) {
		this.toRelationObjType = toRelationObjType;
	}

	public Long getToRelationObj() {
		return toRelationObj;
	}

	public void setToRelationObj(Long toRelationObj) {
		this.toRelationObj = toRelationObj;
	}

	public Integer getToRelationAttrType() {
		return toRelationAttrType;
	}

	public void setToRelationAttrType(Integer toRelationAttrType) {
		this.toRelationAttrType = toRelationAttrType;
	}

	public String getToRelationAttr() {
		return toRelationAttr;
	}

	public void setToRelationAttr(String toRelationAttr) {
		this.toRelationAttr = toRelationAttr;
	}

	public String getViewAttr() {
		return viewAttr;
	}

	public void setViewAttr(String viewAttr) {
		this.viewAttr = viewAttr;
	}

	public Integer getViewSelectType() {
		return viewSelectType;
	}

	public void setViewSelectType(Integer viewSelectType) {
		this.viewSelectType = viewSelectType;
	}

	public Long getViewConditionId() {
		return viewConditionId;
	}

	public void setViewConditionId(Long viewConditionId) {
		this.viewConditionId = viewConditionId;
	}

	public Integer getViewType() {
		return viewType;
	}

	public void setViewType(Integer viewType) {
		this.viewType = viewType;
	}

	public Integer getSybchronized() {
		return sybchronized;
	}

	public void setSybchronized(Integer sybchronized) {
		this.sybchronized = sybchronized;
	}

	public Integer getShowView() {
		return showView;
	}

	public void setShowView(Integer showView) {
		this.showView = showView;
	}

	/**
	 * Called only by the constructor within this class; the public setter also lets a caller
	 * override the resolved type later.
	 */
	public void setToRelationFormType(int toRelationFormType) {
		this.toRelationFormType = toRelationFormType;
	}

	public int getToRelationFormType() {
		return toRelationFormType;
	}
}
