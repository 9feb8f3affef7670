package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Data Object class for '<em>FormSectionColumn</em>'. 
 * 
 */
public class FormSectionColumn extends BasePO {
	/**
	 * Ties a column to a form section (_formSectionId) and a form (_formId). Category, parent
	 * category and sort are Long values with no default, so each may be null until set. This class
	 * imposes no ordering or range on _columnSort.
	 */
	private Long _columnCategory;
	private Long _columnParentCategory;
	private Long _columnSort;
	private String _columnName;
	private Long _formSectionId;
	private Long _formId;

    /**
     * Standard constructor
     */
    public FormSectionColumn() {
    	initialize ();
    }

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormSectionColumn(Long _id){
		// The id is set before initialize runs, so an override of initialize can read it.
		this.setId(_id);
		initialize();
	}


	/**
	 * Called from constructors
	 */
	protected void initialize () {};


	/**
	 * This attribute translates into column 'column_category' in table '*'.
	 */
	public Long getColumnCategory () {
		return this._columnCategory;
	}

	/**
	 * This attribute translates into column 'column_category' in table '*'.
	 * @param _columnCategory
	 */
	public void setColumnCategory (Long _columnCategory) {
		this._columnCategory = _columnCategory;
	}

	/**
	 * This attribute translates into column 'column_parent_category' in table '*'.
	 */
	public Long getColumnParentCategory () {
		return this._columnParentCategory;
	}

	/**
	 * This attribute translates into column 'column_parent_category' in table '*'.
	 * @param _columnParentCategory
	 */
	public void setColumnParentCategory (Long _columnParentCategory) {
		this._columnParentCategory = _columnParentCategory;
	}

	/**
	 * This attribute translates into column 'column_sort' in table '*'.
	 */
	public Long getColumnSort () {
		return this._columnSort;
	}

	/**
	 * This attribute translates into column 'column_sort' in table '*'.
	 * @param _columnSort
	 */
	public void setColumnSort (Long _columnSort) {
		this._columnSort = _columnSort;
	}

	/**
	 * This attribute translates into column 'column_name' in table '*'.
	 */
	public String getColumnName () {
		return this._columnName;
	}

	/**
	 * This attribute translates into column 'column_name' in table '*'.
	 * @param _columnName
	 */
	public void setColumnName (String _columnName) {
		this._columnName = _columnName;
	}

	/**
	 * This attribute translates into column 'formsection_id' in table '*'.
	 */
	public Long getFormSectionId () {
		return this._formSectionId;
	}

	/**
	 * This attribute translates into column 'formsection_id' in table '*'.
	 * @param _formSectionId
	 */
	public void setFormSectionId (Long _formSectionId) {
		this._formSectionId = _formSectionId;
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
}
