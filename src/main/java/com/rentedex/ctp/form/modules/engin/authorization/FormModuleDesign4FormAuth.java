/*
 * Registers the operation-permission step of the form designer under id authDesign at sort
 * position 2, for every form type except plan forms. Before a field change is passed to the base
 * design manager, it scans the auth views of the form being edited, taken from the injected
 * FormManager, so setFormManager must be called first. The change is refused when a view sets a
 * default value for that field or uses it in a condition formula.
 */
package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.modules.engin.design.impl.FormBaseModuleDesignManagerImpl;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.StringUtil;

import java.util.List;

public class FormModuleDesign4FormAuth extends FormBaseModuleDesignManagerImpl {
	private FormManager formManager;
	
	@Override
	public String getId() {
		return "authDesign";
	}
	@Override
	public String getModuleNameI18n(){
		return "form.pagesign.operconfig.label";
	}
	@Override
	public String getUrl() {
		return "form/authDesign.do?method=formDesignAuth";
	}
	
    @Override
    public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
    	FormBean fb = formManager.getEditingForm();
    	//检测权限视图中是否设置了默认值或在条件公式中使用了该字段
    	FieldInfoChangeResultVO errCode = fieldHasSetAuthValue(paramVO.getFieldName(), fb);
    	if(!errCode.isSuccess()){
    		return errCode;
    	}
    	
    	return super.onFieldInfoChange(paramVO);
    }
    
    /**
     * Returns success for a blank or null name. Views are checked in order, and a default value on
     * the field fails at once with code -7 and allModify set. A condition formula that mentions
     * the field records code -701, which is returned at the start of the next view or at the end.
     * So with views A (formula uses the field) and then B (default value on the field), the result
     * is -701, because B is never checked.
     */
    private FieldInfoChangeResultVO fieldHasSetAuthValue(String fieldName,FormBean fb) throws BusinessException{
    	FieldInfoChangeResultVO resultVO = new FieldInfoChangeResultVO(true);
    	
    	if("".equals(fieldName) || null==fieldName){
    		return resultVO;
    	}
    	
    	List<FormAuthViewBean> listAuth =  fb.getAllFormAuthViewBeans();
    	if(null!=listAuth){
    		for(FormAuthViewBean favb : listAuth){
    			if(!resultVO.isSuccess()){
    				return resultVO;
    			}
    			FormAuthViewFieldBean favfb = favb.getFormAuthorizationField(fieldName);
    			List<FormConditionActionBean> formulaList = favb.getFormConditionActionBeanList();	
    			if(null!=favfb && !StringUtil.checkNull(favfb.getDefaultValue())){
    				resultVO =  new FieldInfoChangeResultVO(false, "-7",null);
    				resultVO.setAllModify(true);
    				return resultVO;
    			} else {
    				if(formulaList != null){
	    	    		for(FormConditionActionBean formula : formulaList){
	    	    			FormFormulaBean conditionFormula = formula.getConditionFormulaBean();
	    	    			if(conditionFormula != null && conditionFormula.isInThisFormula(fieldName)){
	    	    				resultVO =  new FieldInfoChangeResultVO(false, "-701", null);
    	    					break;
	    	    			}
	    	    		}
    				}
    			}
    	    }
    	}
    	return resultVO;
    }
    
	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		if(Enums.FormType.planForm == formType){
			return false;
		}
		
		return true;
	}
	
	@Override
	public void updateFormFieldChange(FieldInfoChangeParamVO paramVO)throws BusinessException{
		
		super.updateFormFieldChange(paramVO);
	}
	
	@Override
	public Integer getSort() {
		return 2;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	
}
