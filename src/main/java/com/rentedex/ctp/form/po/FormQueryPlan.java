package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Data Object class for '<em>FormQueryPlan</em>'. 
 * 
 */
public class FormQueryPlan extends BasePO {
	/**
	 * This class keeps its own _id and overrides getId and setId to use it, so setId here never
	 * writes the inherited id field. Code that reads that inherited field directly will not see
	 * the id stored here.
	 */
	private Long _id;
	private Long _formId;
	private String _queryName;
	private String _planName;
	private String _planDefine;
	private Integer _planType;
	/**
	 * _userId and _planType are nullable with no default, so unboxing either one unset throws.
	 */
	private Long _userId;
	private Long _queryId;
	private String _version;
	/**
	 * _userDefineHtml and _planDefine are held as raw strings. This class neither parses nor
	 * escapes them.
	 */
	private String _userDefineHtml;

    /**
     * Standard constructor
     */
    public FormQueryPlan() {
    	// There is no id-taking constructor, so the id must be set with setId after construction.
    	initialize ();
    }


	/**
	 * Called from constructors
	 */
	protected void initialize () {};


	/**
	 * This attribute translates into column 'id' in table '*'.
	 */
	public Long getId () {
		return this._id;
	}

	/**
	 * This attribute translates into column 'id' in table '*'.
	 * @param _id
	 */
	public void setId (Long _id) {
		this._id = _id;
	}

	/**
	 * This attribute translates into column 'form_id' in table '*'.
	 */
	public Long getFormId () {
		return this._formId;
	}

	/**
	 * This attribute translates into column 'form_id' in table '*'.
	 * @param _formId
	 */
	public void setFormId (Long _formId) {
		this._formId = _formId;
	}

	/**
	 * This attribute translates into column 'query_name' in table '*'.
	 */
	public String getQueryName () {
		return this._queryName;
	}

	/**
	 * This attribute translates into column 'query_name' in table '*'.
	 * @param _queryName
	 */
	public void setQueryName (String _queryName) {
		this._queryName = _queryName;
	}

	/**
	 * This attribute translates into column 'plan_name' in table '*'.
	 */
	public String getPlanName () {
		return this._planName;
	}

	/**
	 * This attribute translates into column 'plan_name' in table '*'.
	 * @param _planName
	 */
	public void setPlanName (String _planName) {
		this._planName = _planName;
	}

	/**
	 * This attribute translates into column 'plan_define' in table '*'.
	 */
	public String getPlanDefine () {
		return this._planDefine;
	}

	/**
	 * This attribute translates into column 'plan_define' in table '*'.
	 * @param _planDefine
	 */
	public void setPlanDefine (String _planDefine) {
		this._planDefine = _planDefine;
	}

	/**
	 * This attribute translates into column 'plan_type' in table '*'.
	 */
	public Integer getPlanType () {
		return this._planType;
	}

	/**
	 * This attribute translates into column 'plan_type' in table '*'.
	 * @param _planType
	 */
	public void setPlanType (Integer _planType) {
		this._planType = _planType;
	}

	/**
	 * This attribute translates into column 'user_id' in table '*'.
	 */
	public Long getUserId () {
		return this._userId;
	}

	/**
	 * This attribute translates into column 'user_id' in table '*'.
	 * @param _userId
	 */
	public void setUserId (Long _userId) {
		this._userId = _userId;
	}

	/**
	 * This attribute translates into column 'query_id' in table '*'.
	 */
	public Long getQueryId () {
		return this._queryId;
	}

	/**
	 * This attribute translates into column 'query_id' in table '*'.
	 * @param _queryId
	 */
	public void setQueryId (Long _queryId) {
		this._queryId = _queryId;
	}

	/**
	 * This attribute translates into column 'version' in table '*'.
	 */
	public String getVersion () {
		return this._version;
	}

	/**
	 * This attribute translates into column 'version' in table '*'.
	 * @param _version
	 */
	public void setVersion (String _version) {
		this._version = _version;
	}

	/**
	 * This attribute translates into column 'user_define_html' in table '*'.
	 */
	public String getUserDefineHtml () {
		return this._userDefineHtml;
	}

	/**
	 * This attribute translates into column 'user_define_html' in table '*'.
	 * @param _userDefineHtml
	 */
	public void setUserDefineHtml (String _userDefineHtml) {
		this._userDefineHtml = _userDefineHtml;
	}
}
