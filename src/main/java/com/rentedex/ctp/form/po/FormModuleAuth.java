package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.HashMap;
import java.util.Map;

/**
 * Data Object class for '<em>FormModuleAuth</em>'. 
 * 
 */
public class FormModuleAuth extends BasePO {
	/**
	 * One row tying a form, by _formId, to a module and to an organisation entry given by _orgType
	 * and _orgId. No field has a default.
	 */
	private Long _formId;
	private String _moduleName;
	private Integer _moduleType;
	private Integer _state;
	private Integer _orgType;
	private Long _orgId;
	private Long _moduleId;

    /**
     * Standard constructor
     */
    public FormModuleAuth() {
    	initialize ();
    }

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormModuleAuth(Long _id){
		// The id is set before initialize runs, so an override of initialize can read it.
		this.setId(_id);
		initialize();
	}


	/**
	 * Called from constructors
	 */
	protected void initialize () {};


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
	 * This attribute translates into column 'module_name' in table '*'.
	 */
	public String getModuleName () {
		return this._moduleName;
	}

	/**
	 * This attribute translates into column 'module_name' in table '*'.
	 * @param _moduleName
	 */
	public void setModuleName (String _moduleName) {
		this._moduleName = _moduleName;
	}

	/**
	 * This attribute translates into column 'module_type' in table '*'.
	 */
	public Integer getModuleType () {
		return this._moduleType;
	}

	/**
	 * This attribute translates into column 'module_type' in table '*'.
	 * @param _moduleType
	 */
	public void setModuleType (Integer _moduleType) {
		this._moduleType = _moduleType;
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
	 * This attribute translates into column 'org_type' in table '*'.
	 */
	public Integer getOrgType () {
		return this._orgType;
	}

	/**
	 * This attribute translates into column 'org_type' in table '*'.
	 * @param _orgType
	 */
	public void setOrgType (Integer _orgType) {
		this._orgType = _orgType;
	}

	/**
	 * This attribute translates into column 'org_id' in table '*'.
	 */
	public Long getOrgId () {
		return this._orgId;
	}

	/**
	 * This attribute translates into column 'org_id' in table '*'.
	 * @param _orgId
	 */
	public void setOrgId (Long _orgId) {
		this._orgId = _orgId;
	}

	/**
	 * This attribute translates into column 'module_id' in table '*'.
	 */
	public Long getModuleId () {
		return this._moduleId;
	}

	/**
	 * This attribute translates into column 'module_id' in table '*'.
	 * @param _moduleId
	 */
	public void setModuleId (Long _moduleId) {
		this._moduleId = _moduleId;
	}

    /**
     * Builds a map for JSON output. The Long ids go through String.valueOf, so their full 64-bit
     * value survives as text, where a double-based JSON parser would round numbers above 2^53. A
     * null id becomes the text "null", not a JSON null. The Integer fields stay numeric and may be
     * null. HashMap gives no key order.
     */
    public Map<String, Object> toJsonMap() {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", String.valueOf(this.getId()));
        result.put("formId", String.valueOf(this.getFormId()));
        result.put("moduleName", this.getModuleName());
        result.put("moduleType", this.getModuleType());
        result.put("state", this.getState());
        result.put("orgType", this.getOrgType());
        result.put("orgId", String.valueOf(this.getOrgId()));
        result.put("moduleId",  String.valueOf(this.getModuleId()));
        return result;
    }

}
