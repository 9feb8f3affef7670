package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Data Object class for '<em>FormOwner</em>'. 
 * 
 */
public class FormOwner extends BasePO {
	/**
	 * One row per form owner, holding the form (_formId), the owner (_ownerId) and the org
	 * account. All fields start null and have no defaults.
	 */
	private Long _formId;
	private Long _ownerId;
	private Long _orgAccountId;
	/**
	 * _version is a free String; nothing here compares or increments it.
	 */
	private String _version;

    /**
     * Standard constructor
     */
    public FormOwner() {
    	initialize ();
    }

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormOwner(Long _id){
		// The id is set before initialize runs, so an override of initialize can already read it.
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
	 * This attribute translates into column 'owner_id' in table '*'.
	 */
	public Long getOwnerId () {
		return this._ownerId;
	}

	/**
	 * This attribute translates into column 'owner_id' in table '*'.
	 * @param _ownerId
	 */
	public void setOwnerId (Long _ownerId) {
		this._ownerId = _ownerId;
	}

	/**
	 * This attribute translates into column 'org_account_id' in table '*'.
	 */
	public Long getOrgAccountId () {
		return this._orgAccountId;
	}

	/**
	 * This attribute translates into column 'org_account_id' in table '*'.
	 * @param _orgAccountId
	 */
	public void setOrgAccountId (Long _orgAccountId) {
		this._orgAccountId = _orgAccountId;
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
}
