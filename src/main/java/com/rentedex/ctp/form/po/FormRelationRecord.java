package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 关联表单的关联记录：从哪张表单的哪条数据（主表、重复表行）的哪个字段，关联到哪张表单的哪条数据。
 */
public class FormRelationRecord extends BasePO {

	private static final long serialVersionUID = 1L;

	private Long fromFormId;
	private Long fromMasterDataId;
	private Long fromSubdataId;
	private Long toFormId;
	private Long toMasterDataId;
	private Long toSubdataId;
	private String fieldName;
	private Integer formType;
	private Integer type;
	private Integer state;
	private Long memberId;

	public Long getFromFormId() {
		return fromFormId;
	}

	public void setFromFormId(Long fromFormId) {
		this.fromFormId = fromFormId;
	}

	public Long getFromMasterDataId() {
		return fromMasterDataId;
	}

	public void setFromMasterDataId(Long fromMasterDataId) {
		this.fromMasterDataId = fromMasterDataId;
	}

	public Long getFromSubdataId() {
		return fromSubdataId;
	}

	public void setFromSubdataId(Long fromSubdataId) {
		this.fromSubdataId = fromSubdataId;
	}

	public Long getToFormId() {
		return toFormId;
	}

	public void setToFormId(Long toFormId) {
		this.toFormId = toFormId;
	}

	public Long getToMasterDataId() {
		return toMasterDataId;
	}

	public void setToMasterDataId(Long toMasterDataId) {
		this.toMasterDataId = toMasterDataId;
	}

	public Long getToSubdataId() {
		return toSubdataId;
	}

	public void setToSubdataId(Long toSubdataId) {
		this.toSubdataId = toSubdataId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Integer getFormType() {
		return formType;
	}

	public void setFormType(Integer formType) {
		this.formType = formType;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
}
