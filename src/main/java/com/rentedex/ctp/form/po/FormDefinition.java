package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * Data Object class for '<em>FormDefinition</em>'. 
 * 
 */
public class FormDefinition extends BasePO {
	/**
	 * Persistent definition of one form. Every field starts null and initialize does nothing, so
	 * no flag, state or time has a default. Callers must set them before relying on them.
	 */
	private String _name;
	private Long _createId;
	private Date _createTime;
	private Integer _formType;
	private Long _categoryId;
	/**
	 * The flag and state fields are nullable Integer values. Unboxing one that was never set
	 * throws NullPointerException.
	 */
	private Integer _useFlag;
	private Integer _state;
	private Integer _deleteFlag;
	private Integer _prepareFlag;
	/**
	 * The *_info fields and _formStyle are held as opaque strings. This class never parses or
	 * validates them, so their format is fixed by whoever writes them.
	 */
	private String _fieldInfo;
	private String _viewInfo;
	private String _queryInfo;
	private String _reportInfo;
	private String _triggerInfo;
	private String _appbindInfo;
	private String _extensionsInfo;
	/**
	 * The Date setters keep the reference they are given and the getters return that same object.
	 * Changing a returned Date therefore changes this definition too.
	 */
	private Date _modifyTime;
	private String _formStyle;
	private String _sourceType;

    /**
     * Standard constructor
     */
    public FormDefinition() {
    	initialize ();
    }

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormDefinition(Long _id){
		// The id is assigned before initialize runs, so an override of initialize can read it.
		this.setId(_id);
		initialize();
	}


	/**
	 * Called from constructors
	 */
	protected void initialize () {};


	/**
	 * This attribute translates into column 'name' in table '*'.
	 */
	public String getName () {
		return this._name;
	}

	/**
	 * This attribute translates into column 'name' in table '*'.
	 * @param _name
	 */
	public void setName (String _name) {
		this._name = _name;
	}

	/**
	 * This attribute translates into column 'create_id' in table '*'.
	 */
	public Long getCreateId () {
		return this._createId;
	}

	/**
	 * This attribute translates into column 'create_id' in table '*'.
	 * @param _createId
	 */
	public void setCreateId (Long _createId) {
		this._createId = _createId;
	}

	/**
	 * This attribute translates into column 'create_time' in table '*'.
	 */
	public Date getCreateTime () {
		return this._createTime;
	}

	/**
	 * This attribute translates into column 'create_time' in table '*'.
	 * @param _createTime
	 */
	public void setCreateTime (Date _createTime) {
		this._createTime = _createTime;
	}

	/**
	 * This attribute translates into column 'form_type' in table '*'.
	 */
	public Integer getFormType () {
		return this._formType;
	}

	/**
	 * This attribute translates into column 'form_type' in table '*'.
	 * @param _formType
	 */
	public void setFormType (Integer _formType) {
		this._formType = _formType;
	}

	/**
	 * This attribute translates into column 'category_id' in table '*'.
	 */
	public Long getCategoryId () {
		return this._categoryId;
	}

	/**
	 * This attribute translates into column 'category_id' in table '*'.
	 * @param _categoryId
	 */
	public void setCategoryId (Long _categoryId) {
		this._categoryId = _categoryId;
	}

	/**
	 * This attribute translates into column 'use_flag' in table '*'.
	 */
	public Integer getUseFlag () {
		return this._useFlag;
	}

	/**
	 * This attribute translates into column 'use_flag' in table '*'.
	 * @param _useFlag
	 */
	public void setUseFlag (Integer _useFlag) {
		this._useFlag = _useFlag;
	}

	/**
	 * This attribute translates into column 'state' in table '*'.
	 */
	public Integer getState () {
		return this._state;
	}

	/**
	 * This attribute translates into column 'state' in table '*'.
	 * @param _state
	 */
	public void setState (Integer _state) {
		this._state = _state;
	}

	/**
	 * This attribute translates into column 'delete_flag' in table '*'.
	 */
	public Integer getDeleteFlag () {
		return this._deleteFlag;
	}

	/**
	 * This attribute translates into column 'delete_flag' in table '*'.
	 * @param _deleteFlag
	 */
	public void setDeleteFlag (Integer _deleteFlag) {
		this._deleteFlag = _deleteFlag;
	}

	/**
	 * This attribute translates into column 'field_info' in table '*'.
	 */
	public String getFieldInfo () {
		return this._fieldInfo;
	}

	/**
	 * This attribute translates into column 'field_info' in table '*'.
	 * @param _fieldInfo
	 */
	public void setFieldInfo (String _fieldInfo) {
		this._fieldInfo = _fieldInfo;
	}

	/**
	 * This attribute translates into column 'view_info' in table '*'.
	 */
	public String getViewInfo () {
		return this._viewInfo;
	}

	/**
	 * This attribute translates into column 'view_info' in table '*'.
	 * @param _viewInfo
	 */
	public void setViewInfo (String _viewInfo) {
		this._viewInfo = _viewInfo;
	}

	/**
	 * This attribute translates into column 'query_info' in table '*'.
	 */
	public String getQueryInfo () {
		return this._queryInfo;
	}

	/**
	 * This attribute translates into column 'query_info' in table '*'.
	 * @param _queryInfo
	 */
	public void setQueryInfo (String _queryInfo) {
		this._queryInfo = _queryInfo;
	}

	/**
	 * This attribute translates into column 'report_info' in table '*'.
	 */
	public String getReportInfo () {
		return this._reportInfo;
	}

	/**
	 * This attribute translates into column 'report_info' in table '*'.
	 * @param _reportInfo
	 */
	public void setReportInfo (String _reportInfo) {
		this._reportInfo = _reportInfo;
	}

	/**
	 * This attribute translates into column 'trigger_info' in table '*'.
	 */
	public String getTriggerInfo () {
		return this._triggerInfo;
	}

	/**
	 * This attribute translates into column 'trigger_info' in table '*'.
	 * @param _triggerInfo
	 */
	public void setTriggerInfo (String _triggerInfo) {
		this._triggerInfo = _triggerInfo;
	}

	/**
	 * This attribute translates into column 'appbind_info' in table '*'.
	 */
	public String getAppbindInfo () {
		return this._appbindInfo;
	}

	/**
	 * This attribute translates into column 'appbind_info' in table '*'.
	 * @param _appbindInfo
	 */
	public void setAppbindInfo (String _appbindInfo) {
		this._appbindInfo = _appbindInfo;
	}

	/**
	 * This attribute translates into column 'extensions_info' in table '*'.
	 */
	public String getExtensionsInfo () {
		return this._extensionsInfo;
	}

	/**
	 * This attribute translates into column 'extensions_info' in table '*'.
	 * @param _extensionsInfo
	 */
	public void setExtensionsInfo (String _extensionsInfo) {
		this._extensionsInfo = _extensionsInfo;
	}

	/**
	 * This attribute translates into column 'modify_time' in table '*'.
	 */
	public Date getModifyTime () {
		return this._modifyTime;
	}

	/**
	 * This attribute translates into column 'modify_time' in table '*'.
	 * @param _modifyTime
	 */
	public void setModifyTime (Date _modifyTime) {
		this._modifyTime = _modifyTime;
	}

	/**
	 * This attribute translates into column 'form_style' in table '*'.
	 */
	public String getFormStyle () {
		return this._formStyle;
	}

	/**
	 * This attribute translates into column 'form_style' in table '*'.
	 * @param _formStyle
	 */
	public void setFormStyle (String _formStyle) {
		this._formStyle = _formStyle;
	}

	/**
	 * Return the value associated with the column: 'PREPARE_FLAG'
	 */
	public Integer getPrepareFlag () {
		return this._prepareFlag;
	}

	/**
	 * Set the value related to the column: 'PREPARE_FLAG'
	 * @param _prepareFlag the PREPARE_FLAG value
	 */
	public void setPrepareFlag (Integer _prepareFlag) {
		this._prepareFlag = _prepareFlag;
	}

	/**
	 * Unlike the other fields, sourceType has no column note here. It is a plain String with no
	 * default.
	 */
	public String getSourceType() {
		return _sourceType;
	}
	public void setSourceType(String sourceType) {
		this._sourceType = sourceType;
	}
}
