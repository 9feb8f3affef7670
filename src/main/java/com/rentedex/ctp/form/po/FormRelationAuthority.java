/*
 * A persistent row tying a module and a user to an authority source type. It also carries copies
 * of summary details plus form, data and template ids. It has only getters and setters, and the id
 * goes through the inherited setId.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class FormRelationAuthority extends BasePO {
	
	/**
	 * The underscore fields hold the module and user the relation is about. Their accessor names
	 * drop the underscore, as in getModuleId.
	 */
	private Long _moduleId;
	private Integer _moduleType;
	private Integer _userType;
	private Long _userId;
	private Integer _authSourceType; //权限来源类型
	
	/**
	 * The fields from here on copy details of the summary and form. Nothing in this class loads or
	 * syncs them, so the caller fills them.
	 */
	private Long summaryStartMemberId;
	private String summarySubject;
	private Date summaryStartDate;
	private Long formId; //表单id
	private Long formDataId; //表单数据Id(表单master表数据id)
	/**
	 * importantLevel, summaryState and summaryVouchState are primitive ints. Unset means 0, not
	 * null as with the Long and Integer fields, so a reader cannot tell "never set" from a real 0.
	 */
	private int importantLevel; //重要程度
	private Long templateId;  //模板id
	private int summaryState; //流程状态
	private int summaryVouchState; //处理状态
	
	/**
	 * This ends in the empty initialize() hook, as the id constructor does after setting the id.
	 */
	public FormRelationAuthority() {
		initialize();
	}

	public FormRelationAuthority(Long _id) {
		setId(_id);
		initialize();
	}
	
	protected void initialize() {
	}
	
	public Long getModuleId() {
		return _moduleId;
	}
	public void setModuleId(Long _moduleId) {
		this._moduleId = _moduleId;
	}

	public Integer getModuleType() {
		return _moduleType;
	}

	public void setModuleType(Integer _moduleType) {
		this._moduleType = _moduleType;
	}

	public Integer getUserType() {
		return _userType;
	}

	public void setUserType(Integer _userType) {
		this._userType = _userType;
	}

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long _userId) {
		this._userId = _userId;
	}

	public Integer getAuthSourceType() {
		return _authSourceType;
	}

	public void setAuthSourceType(Integer _authSourceType) {
		this._authSourceType = _authSourceType;
	}
	
	public Long getSummaryStartMemberId() {
		return summaryStartMemberId;
	}

	public void setSummaryStartMemberId(Long summaryStartMemberId) {
		this.summaryStartMemberId = summaryStartMemberId;
	}
	
	public String getSummarySubject() {
		return summarySubject;
	}

	public void setSummarySubject(String summarySubject) {
		this.summarySubject = summarySubject;
	}

	public Date getSummaryStartDate() {
		return summaryStartDate;
	}

	public void setSummaryStartDate(Date summaryStartDate) {
		this.summaryStartDate = summaryStartDate;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public int getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(int importantLevel) {
		this.importantLevel = importantLevel;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Long getFormDataId() {
		return formDataId;
	}

	public void setFormDataId(Long formDataId) {
		this.formDataId = formDataId;
	}

	public int getSummaryState() {
		return summaryState;
	}

	public void setSummaryState(int summaryState) {
		this.summaryState = summaryState;
	}

	public int getSummaryVouchState() {
		return summaryVouchState;
	}

	public void setSummaryVouchState(int summaryVouchState) {
		this.summaryVouchState = summaryVouchState;
	}
	
}
