package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Data Object class for '<em>FormResource</em>'. 
 * 
 */
public class FormResource extends BasePO {
	/**
	 * One named resource attached to the form in _formId. _content is held as an opaque string and
	 * is neither parsed nor size-checked here. All fields start null.
	 */
	private Long _formId;
	private String _resourceName;
	private String _content;
	/**
	 * _propertyType is a nullable Integer with no default, so unboxing it unset throws.
	 */
	private Integer _propertyType;
	private String _propertyName;

    /**
     * Standard constructor
     */
    public FormResource() {
    	initialize ();
    }

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormResource(Long _id){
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
	 * This attribute translates into column 'resource_name' in table '*'.
	 */
	public String getResourceName () {
		return this._resourceName;
	}

	/**
	 * This attribute translates into column 'resource_name' in table '*'.
	 * @param _resourceName
	 */
	public void setResourceName (String _resourceName) {
		this._resourceName = _resourceName;
	}

	/**
	 * This attribute translates into column 'content' in table '*'.
	 */
	public String getContent () {
		return this._content;
	}

	/**
	 * This attribute translates into column 'content' in table '*'.
	 * @param _content
	 */
	public void setContent (String _content) {
		this._content = _content;
	}

	/**
	 * This attribute translates into column 'property_type' in table '*'.
	 */
	public Integer getPropertyType () {
		return this._propertyType;
	}

	/**
	 * This attribute translates into column 'property_type' in table '*'.
	 * @param _propertyType
	 */
	public void setPropertyType (Integer _propertyType) {
		this._propertyType = _propertyType;
	}

	/**
	 * This attribute translates into column 'property_name' in table '*'.
	 */
	public String getPropertyName () {
		return this._propertyName;
	}

	/**
	 * This attribute translates into column 'property_name' in table '*'.
	 * @param _propertyName
	 */
	public void setPropertyName (String _propertyName) {
		this._propertyName = _propertyName;
	}
}
