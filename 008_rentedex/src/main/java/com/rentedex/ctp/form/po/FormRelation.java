/*
 * Describes one link from a field of a source form to a target form or data source, and answers
 * questions about that link. The fields name the source form and field, the target object and its
 * kind, the link type and which target field is displayed. findToFieldBean goes through
 * findToFormBean, which reads the target from the form cache and falls back to the form being
 * edited. The is... predicates each test toRelationAttrType or viewSelectType against one enum key
 * and return false when that value is null; isFormRelation and isDataRelation combine some of
 * them.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;

public class FormRelation extends BasePO {
    //来源表单ID
    private Long _fromRelationObj;
    //来源表单ID字段
    private String _fromRelationAttr;
    //关联表单类型
    //分数据关联和表单关联
    private Integer _toRelationObjType;
    //关联表单ID
    private Long _toRelationObj;
    //关联字段类型
    private Integer _toRelationAttrType;
    //关联字段ID
    private String _toRelationAttr;
    //显示字段ID
    private String _viewAttr;
    //被选择的表单类型，FormRelationEnums.ViewSelectType
    private Integer _viewSelectType;
    //html字段选择关联表单，与表单ID关联
    private Long _viewConditionId;
    //显示字段类型
    private Integer _viewType;

    /**
     * Calls the overridable initialize hook; a subclass override runs here, before that subclass's
     * own field initializers.
     */
    public FormRelation() {
        initialize();
    }
    
    /**
     * The id is stored through BasePO before initialize runs, so an overriding hook can already
     * read it.
     */
    public FormRelation(Long _id) {
        setId(_id);
        initialize();
    }

    /**
     * Empty hook that subclasses may override; it does nothing here.
     */
    protected void initialize() {}


    public Long getFromRelationObj() {
        return _fromRelationObj;
    }
    
    public void setFromRelationObj(Long _fromRelationObj) {
        this._fromRelationObj = _fromRelationObj;
    }

    public String getFromRelationAttr() {
        return _fromRelationAttr;
    }
    
    public void setFromRelationAttr(String _fromRelationAttr) {
        this._fromRelationAttr = _fromRelationAttr;
    }

    public Integer getToRelationObjType() {
        return _toRelationObjType;
    }
    
    public void setToRelationObjType(Integer _toRelationObjType) {
        this._toRelationObjType = _toRelationObjType;
    }

    public Long getToRelationObj() {
        return _toRelationObj;
    }
    
    public void setToRelationObj(Long _toRelationObj) {
        this._toRelationObj = _toRelationObj;
    }

    public Integer getToRelationAttrType() {
        return _toRelationAttrType;
    }
    
    public void setToRelationAttrType(Integer _toRelationAttrType) {
        this._toRelationAttrType = _toRelationAttrType;
    }

    public String getToRelationAttr() {
        return _toRelationAttr;
    }
    
    public void setToRelationAttr(String _toRelationAttr) {
        this._toRelationAttr = _toRelationAttr;
    }

    public String getViewAttr() {
        return _viewAttr;
    }
    
    public void setViewAttr(String _viewAttr) {
        this._viewAttr = _viewAttr;
    }

    public Integer getViewSelectType() {
        return _viewSelectType;
    }
    
    public void setViewSelectType(Integer _viewSelectType) {
        this._viewSelectType = _viewSelectType;
    }

    public Long getViewConditionId() {
        return _viewConditionId;
    }
    
    public void setViewConditionId(Long _viewConditionId) {
        this._viewConditionId = _viewConditionId;
    }

    public Integer getViewType() {
        return _viewType;
    }
    
    public void setViewType(Integer _viewType) {
        this._viewType = _viewType;
    }


	/**
	 * Looks up the target form by toRelationObj in the cache bean. On a cache miss it returns
	 * whatever form FormManager reports as being edited, so that result comes from editor state
	 * rather than from the id. It can still be null when neither source has a form.
	 */
	public FormBean findToFormBean() {
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		FormBean _fb = formCacheManager.getForm(getToRelationObj());
		if (_fb == null) {
	    	  FormManager formManager = (FormManager)AppContext.getBean("formManager");
	          _fb = formManager.getEditingForm();
		}
		return _fb;
	}

	/**
	 * 返回被关联表单字段
	 */
	public FormFieldBean findToFieldBean() throws BusinessException {
		// Resolves the target form through the cache-then-editor lookup above.
		FormBean temp = findToFormBean();
		// With no target form, the source form is checked. If it is still cached, the target is
		// treated as deleted, and the message names the source field that must be set again, found
		// through fromRelationAttr and shown by its display name.
		if (temp == null) {
			FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
			FormBean fromFormBean = formCacheManager.getForm(getFromRelationObj());
			if (fromFormBean != null) {
				throw new BusinessException("被关联表单已经被删除，请重新设置关联表单字段：" + fromFormBean.getFieldBeanByName(getFromRelationAttr()).getDisplay() + "。");
			}
		}
		// A null target gets here only when the source form is not cached either; the caller then
		// gets null instead of an exception.
		if (temp == null) {
			return null;
		}
		// The field is found by viewAttr, the displayed field, not by toRelationAttr.
		FormFieldBean fieldBean = temp.getFieldBeanByName(getViewAttr());
		return fieldBean;
	}

	/**
	 * True only when toRelationAttrType equals the form_relation_field key. The null check comes
	 * first, so a missing type reads as false.
	 */
	public boolean isFormRelationField(){
	  	 if(getToRelationAttrType() == null)
	  		 return false;
		  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.form_relation_field.getKey())
			  return true;
		  return false;
	  	}

	  /**
	   * Same pattern as above, matching the form_relation_flow key.
	   */
	  public boolean isFormRelationFlow(){
		  if(getToRelationAttrType() == null)
		  		 return false;
		  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.form_relation_flow.getKey())
			  return true;
		  return false;
	  	}

	  /**
	   * This and each predicate below it use the same null-then-key pattern, each matching one
	   * ToRelationAttrType key.
	   */
	  public boolean isDataRelationMember(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_member.getKey())
				  return true;
			  return false;
		  	}
	  public boolean isDataRelationDepartment(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_department.getKey())
				  return true;
			  return false;
		  	}
	  /**
	   * Matches the data_relation_map key, the same key isDataRelationMap tests, so both always
	   * return the same result.
	   */
	  public boolean isDataRelationLbs(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_map.getKey())
				  return true;
			  return false;
		  	}
	  public boolean isDataRelationMultiEnum(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey())
				  return true;
			  return false;
		  	}
	  public boolean isDataRelationImageEnum(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey())
				  return true;
			  return false;
		  	}

	  public boolean isDataRelationMap(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_map.getKey())
				  return true;
			  return false;
		  	}
	  public boolean isDataRelationProject(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_project.getKey())
				  return true;
			  return false;
		  	}
	  public boolean isDataRelationField(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_field.getKey())
				  return true;
			  return false;
		  	}

	  /**
	   * True for either form-relation kind, flow or field, and false when the type is null.
	   */
	  public boolean isFormRelation(){
		  if(isFormRelationFlow() || isFormRelationField())
			  return true;
		  else
			  return false;
	  }

	  /**
	   * Includes only the member, multiEnum and field data relations. A department, image enum,
	   * map, project or exchange task type gives false here.
	   */
	  public boolean isDataRelation(){
		  if(isDataRelationMember() || isDataRelationMultiEnum() || isDataRelationField())
			  return true;
		  else
			  return false;
	  }
	  
	  /**
	   * Matches the data_relation_dee key, which neither isFormRelation nor isDataRelation
	   * includes.
	   */
	  public boolean isDataExchangeTask(){
		  if(getToRelationAttrType() == null)
		  		 return false;
			  if(getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_dee.getKey())
				  return true;
			  return false;		  
	  }
	  
	  /**
	   * Tests viewSelectType rather than toRelationAttrType. intValue runs only after the null
	   * check, because unboxing null would throw NullPointerException.
	   */
	  public boolean isSysRelationForm(){
		  if(getViewSelectType() == null){
			  return false;  
		  }
		  
		  if(FormRelationEnums.ViewSelectType.system.getKey()==getViewSelectType().intValue()){
			  return true;
		  }
		  
		  return false;		  
	  }
}
