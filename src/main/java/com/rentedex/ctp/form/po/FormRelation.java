package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Data Object class for '<em>FormRelation</em>'. 
 * 
 */
public class FormRelation extends BasePO {
	/**
	 * One relation from a source form (_fromRelationObj, field _fromRelationAttr) to a target
	 * object (_toRelationObj). _toRelationAttrType decides which is* predicate holds. All fields
	 * start null.
	 */
	private Long _fromRelationObj;
	private String _fromRelationAttr;
	private Integer _toRelationObjType;
	private Long _toRelationObj;
	private Integer _toRelationAttrType;
	private String _toRelationAttr;
	private String _viewAttr;
	private Integer _viewSelectType;
	private Long _viewConditionId;
	private Integer _viewType;
	private Integer _sybchronized;
	private Integer _showView;
	private String _version;

    /**
     * Standard constructor
     */
    public FormRelation() {
    	initialize ();
    }

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormRelation(Long _id){
		this.setId(_id);
		initialize();
	}


	/**
	 * Called from constructors
	 */
	protected void initialize () {};


	/**
	 * This attribute translates into column 'fromRelationObj' in table '*'.
	 */
	public Long getFromRelationObj () {
		return this._fromRelationObj;
	}

	/**
	 * This attribute translates into column 'fromRelationObj' in table '*'.
	 * @param _fromRelationObj
	 */
	public void setFromRelationObj (Long _fromRelationObj) {
		this._fromRelationObj = _fromRelationObj;
	}

	/**
	 * This attribute translates into column 'fromRelationAttr' in table '*'.
	 */
	public String getFromRelationAttr () {
		return this._fromRelationAttr;
	}

	/**
	 * This attribute translates into column 'fromRelationAttr' in table '*'.
	 * @param _fromRelationAttr
	 */
	public void setFromRelationAttr (String _fromRelationAttr) {
		this._fromRelationAttr = _fromRelationAttr;
	}

	/**
	 * This attribute translates into column 'toRelationObjType' in table '*'.
	 */
	public Integer getToRelationObjType () {
		return this._toRelationObjType;
	}

	/**
	 * This attribute translates into column 'toRelationObjType' in table '*'.
	 * @param _toRelationObjType
	 */
	public void setToRelationObjType (Integer _toRelationObjType) {
		this._toRelationObjType = _toRelationObjType;
	}

	/**
	 * This attribute translates into column 'toRelationObj' in table '*'.
	 */
	public Long getToRelationObj () {
		return this._toRelationObj;
	}

	/**
	 * This attribute translates into column 'toRelationObj' in table '*'.
	 * @param _toRelationObj
	 */
	public void setToRelationObj (Long _toRelationObj) {
		this._toRelationObj = _toRelationObj;
	}

	/**
	 * This attribute translates into column 'toRelationAttrType' in table '*'.
	 */
	public Integer getToRelationAttrType () {
		return this._toRelationAttrType;
	}

	/**
	 * This attribute translates into column 'toRelationAttrType' in table '*'.
	 * @param _toRelationAttrType
	 */
	public void setToRelationAttrType (Integer _toRelationAttrType) {
		this._toRelationAttrType = _toRelationAttrType;
	}

	/**
	 * This attribute translates into column 'toRelationAttr' in table '*'.
	 */
	public String getToRelationAttr () {
		return this._toRelationAttr;
	}

	/**
	 * This attribute translates into column 'toRelationAttr' in table '*'.
	 * @param _toRelationAttr
	 */
	public void setToRelationAttr (String _toRelationAttr) {
		this._toRelationAttr = _toRelationAttr;
	}

	/**
	 * This attribute translates into column 'viewAttr' in table '*'.
	 */
	public String getViewAttr () {
		return this._viewAttr;
	}

	/**
	 * This attribute translates into column 'viewAttr' in table '*'.
	 * @param _viewAttr
	 */
	public void setViewAttr (String _viewAttr) {
		this._viewAttr = _viewAttr;
	}

	/**
	 * This attribute translates into column 'viewSelectType' in table '*'.
	 */
	public Integer getViewSelectType () {
		return this._viewSelectType;
	}

	/**
	 * This attribute translates into column 'viewSelectType' in table '*'.
	 * @param _viewSelectType
	 */
	public void setViewSelectType (Integer _viewSelectType) {
		this._viewSelectType = _viewSelectType;
	}

	/**
	 * This attribute translates into column 'viewConditionId' in table '*'.
	 */
	public Long getViewConditionId () {
		return this._viewConditionId;
	}

	/**
	 * This attribute translates into column 'viewConditionId' in table '*'.
	 * @param _viewConditionId
	 */
	public void setViewConditionId (Long _viewConditionId) {
		this._viewConditionId = _viewConditionId;
	}

	/**
	 * This attribute translates into column 'viewType' in table '*'.
	 */
	public Integer getViewType () {
		return this._viewType;
	}

	/**
	 * This attribute translates into column 'viewType' in table '*'.
	 * @param _viewType
	 */
	public void setViewType (Integer _viewType) {
		this._viewType = _viewType;
	}

	/**
	 * This attribute translates into column 'sybchronized' in table '*'.
	 */
	public Integer getSybchronized () {
		return this._sybchronized;
	}
	/**
	 * Null and 0 both read as false; any other value, such as 1 or -1, reads as true.
	 */
	public boolean isSynchronized () {
	    return this._sybchronized!=null && this._sybchronized.intValue()!=0;
	}
	/**
	 * This attribute translates into column 'sybchronized' in table '*'.
	 * @param _sybchronized
	 */
	public void setSybchronized (Integer _sybchronized) {
		this._sybchronized = _sybchronized;
	}

	/**
	 * This attribute translates into column 'showView' in table '*'.
	 */
	public Integer getShowView () {
		return this._showView;
	}

	/**
	 * This attribute translates into column 'showView' in table '*'.
	 * @param _showView
	 */
	public void setShowView (Integer _showView) {
		this._showView = _showView;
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
     * Looks up the target form through the formApi4Cap3 bean. The editing form is preferred when
     * that lookup finds nothing, or finds the source form itself, and a form is being edited. With
     * no match it is used whatever its id; with a match, only if the ids are equal. Returns null
     * when neither form is found.
     */
    public FormBean findToFormBean() {
    	FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
    	
		FormBean formBean = formApi4Cap3.getForm(this.getToRelationObj());
		// When the lookup succeeds, both ids are unboxed, so getFromRelationObj must not be null
		// in that case. A null formBean short-circuits past the comparison.
		if ((formBean == null || formBean.getId().longValue() == this.getFromRelationObj().longValue()) && formApi4Cap3.getEditingForm() != null) {
			FormBean tempFormbean = formApi4Cap3.getEditingForm();
			if (null == formBean) {
				formBean = tempFormbean;
			} else if (tempFormbean.getId().equals(formBean.getId())) {
				formBean = tempFormbean;
			}
		}
		return formBean;
	}

    /**
     * Resolves the target field by viewAttr, not toRelationAttr. If the target form is gone but
     * the source form still exists, this throws with the source field's display name. If both are
     * gone, it returns null.
     */
    public FormFieldBean findToFieldBean() throws BusinessException {
    	FormBean temp = this.findToFormBean();
    	if (temp == null) {
    		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
    		FormBean fromFormBean = formApi4Cap3.getForm(this.getFromRelationObj());
    		if (fromFormBean != null) {
    			// The source form must still have a field named fromRelationAttr, since its
    			// display name is read without a null check.
    			throw new BusinessException("被关联表单已经被删除，请重新设置关联表单字段：" + fromFormBean.getFieldBeanByName(this.getFromRelationAttr()).getDisplay() + "。");
    		}
    	}
    	// This is reached with null only when the source form is missing as well.
    	if (temp == null) {
    		return null;
    	}
        return temp.getFieldBeanByName(this.getViewAttr());
    }

    /**
     * Each ToRelationAttrType predicate below returns false for a null attr type and otherwise
     * compares against one enum key.
     */
    public boolean isFormRelationField() {
	if (this.getToRelationAttrType()==null){
	    return false;
	}
	return this.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.form_relation_field.getKey();
    }

    public boolean isFormRelationFlow() {
	if (this.getToRelationAttrType()==null){
	    return false;
	}
	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.form_relation_flow.getKey();
    }

    public boolean isDataRelationMember() {
	if (this.getToRelationAttrType()==null){
	    return false;
	}
	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_member.getKey();
    }

    public boolean isDataRelationDepartment() {
	if (this.getToRelationAttrType()==null){
	    return false;
	}
	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_department.getKey();
    }

    /**
     * Compares against data_relation_map, the same key as isDataRelationMap, so the two always
     * return the same result.
     */
    public boolean isDataRelationLbs() {
	if (this.getToRelationAttrType()==null){
	    return false;
	}
	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_map.getKey();
    }
    
    public boolean isDataRelationMultiEnum() {
    	if (this.getToRelationAttrType()==null){
    	    return false;
    	}
    	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey();
    }
    
    public boolean isDataRelationImageEnum() {
    	if (this.getToRelationAttrType()==null){
    	    return false;
    	}
    	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey();
    }
    
    public boolean isDataRelationMap() {
    	if (this.getToRelationAttrType()==null){
    	    return false;
    	}
    	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_map.getKey();
    }
    
    public boolean isDataRelationProject() {
    	if (this.getToRelationAttrType()==null){
    	    return false;
    	}
    	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_project.getKey();
    }

    public boolean isDataRelationField() {
	if (this.getToRelationAttrType()==null){
	    return false;
	}
	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_field.getKey();
    }

    /**
     * True for flow, field or form-content targets.
     */
    public boolean isFormRelation(){
        return this.isFormRelationFlow()||this.isFormRelationField() || this.isFormRelationFormContent();
    }

    /**
     * Covers only member, multi-enum and field. Department, map, image-enum, project and
     * data-exchange relations return false here.
     */
    public boolean isDataRelation(){
        return  this.isDataRelationMember() || this.isDataRelationMultiEnum() || this.isDataRelationField();
    }

    public boolean isDataExchangeTask() {
    	if (this.getToRelationAttrType()==null){
    	    return false;
    	}
    	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.data_relation_dee.getKey();
	}
    
    /**
     * A null viewSelectType reads as false.
     */
    public boolean isSysRelationForm(){
    	return getViewSelectType()!=null && (FormRelationEnums.ViewSelectType.system.getKey()==getViewSelectType().intValue());
    }
    
    public boolean isFormRelationFormContent() {
    	if (this.getToRelationAttrType()==null){
    	    return false;
    	}
    	return this.getToRelationAttrType().intValue() ==FormRelationEnums.ToRelationAttrType.form_relation_formContent.getKey();
    }

    /**
     * Export map with lowercase keys. Ids stay Long here, unlike FormModuleAuth.toJsonMap, and
     * null values are stored as null entries. The view select type, view condition, view type,
     * sybchronized and showView fields are not exported.
     */
    public Map<String, Object> toJson4export() {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", this.getId());
        result.put("fromrelationobj", this.getFromRelationObj());
        result.put("fromrelationattr", this.getFromRelationAttr());
        result.put("torelationobjtype", this.getToRelationObjType());
        result.put("torelationobj", this.getToRelationObj());
        result.put("torelationattrtype", this.getToRelationAttrType());
        result.put("torelationattr", this.getToRelationAttr());
        result.put("viewattr", this.getViewAttr());
        result.put("version", this.getVersion());
        return result;
    }
}
