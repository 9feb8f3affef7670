package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Data Object class for '<em>FormCustomFunction</em>'. 
 * 
 */
public class FormCustomFunction extends BasePO {
	/**
	 * Persistent fields for one custom function of the form given by _formId. Only _audit_state
	 * has a default; every other field starts null.
	 */
	private String _functionName;
	private String _functionParam;
	private String _codeText;
	private Integer _returnType;
	private Long _formId;
	private String _version;
    /**
     * Starts at 0, so a new instance reports 0 from getAuditState until set. setAuditState accepts
     * null, and after that the getter returns null.
     */
    private Integer _audit_state=0;

    /**
     * Standard constructor
     */
    public FormCustomFunction() {
    	initialize ();
    }

	/**
	 * Copies through the parent clone, then writes this object's id field onto the copy through
	 * setId, so the copy always carries the same id as the source. CloneNotSupportedException from
	 * the parent passes straight through.
	 */
	public Object clone() throws CloneNotSupportedException {
		FormCustomFunction tempBean=(FormCustomFunction) super.clone();
        tempBean.setId(this.id);
		return tempBean;
	}

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormCustomFunction(Long _id){
		// The id is set before initialize runs, so an override of initialize can already read it.
		this.setId(_id);
		initialize();
	}


	/**
	 * Called from constructors
	 */
	protected void initialize () {};


	/**
	 * This attribute translates into column 'function_name' in table '*'.
	 */
	public String getFunctionName () {
		return this._functionName;
	}

	/**
	 * This attribute translates into column 'function_param' in table '*'.
	 */
	public String getFunctionParam () {
		return this._functionParam;
	}

	/**
	 * This attribute translates into column 'code_text' in table '*'.
	 */
	public String getCodeText () {
		return this._codeText;
	}

	/**
	 * This attribute translates into column 'return_type' in table '*'.
	 */
	public Integer getReturnType () {
		return this._returnType;
	}

	/**
	 * This attribute translates into column 'form_id' in table '*'.
	 */
	public Long getFormId () {
		return this._formId;
	}

	/**
	 * This attribute translates into column 'function_name' in table '*'.
	 * @param _functionName
	 */
	public void setFunctionName (String _functionName) {
		this._functionName = _functionName;
	}

	/**
	 * This attribute translates into column 'function_param' in table '*'.
	 * @param _functionParam
	 */
	public void setFunctionParam (String _functionParam) {
		this._functionParam = _functionParam;
	}

	/**
	 * This attribute translates into column 'code_text' in table '*'.
	 * @param _codeText
	 */
	public void setCodeText (String _codeText) {
		this._codeText = _codeText;
	}

	/**
	 * This attribute translates into column 'return_type' in table '*'.
	 * @param _returnType
	 */
	public void setReturnType (Integer _returnType) {
		this._returnType = _returnType;
	}

	/**
	 * This attribute translates into column 'form_id' in table '*'.
	 * @param _formId
	 */
	public void setFormId (Long _formId) {
		this._formId = _formId;
	}

	/**
	 * Return the value associated with the column: 'VERSION'
	 */
	public String getVersion () {
		return this._version;
	}

	/**
	 * Set the value related to the column: 'VERSION'
	 * @param _version
	 */
	public void setVersion (String _version) {
		this._version = _version;
	}

	/**
	 * 与表单功能相关的审核状态
	 */
	public Integer getAuditState() {
		return _audit_state;
	}

	/**
	 * 与表单功能相关的审核状态
	 */
	public void setAuditState(Integer _audit_state) {
		this._audit_state = _audit_state;
	}

}
