/*
 * Base for form-operation handlers that lets each subclass override only the hooks it needs. Every
 * check returns a successful ResultInfoVO, the delete validation returns null, and the update and
 * save-as hooks do nothing. Subclasses must provide getId, and getSort from
 * FormCollectionSortInterface. setTipsInfoObject builds the map used to record a failed check.
 */
package com.rentedex.cap4.form.modules.engin.design;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormSaveAsBean;
import com.rentedex.cap4.form.modules.component.FormCollectionSortInterface;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.vo.ResultInfoVO;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.HashMap;
import java.util.Map;

public abstract class CAP4FormOperationBaseManager implements CAP4FormOperationManager, FormCollectionSortInterface {
	
	/**
	 * Identifies the handler; each subclass supplies its own value.
	 */
	public abstract String getId();
	
	private static final String FORM_NAME = "formName";
	private static final String FORM_ID = "formId";
	private static final String FORM_TYPE = "formType";
	private static final String CHECK_TYPE = "checkType";
	private static final String CHECK_OBJ = "checkObj";
	private static final String CHECK_ITEM = "checkItem";
	private static final String SOURCE_ID = "sourceId";
	private static final String CATEGORY = "category";
	
	

	/**
	 * 该模块是否属于外部业务模块（比如流程）
	 * @return
	 */
	public boolean externalBusiness(){
		// Defaults to treating the module as external business; a subclass overrides this to
		// report otherwise.
		return true;
	}
	
	/**
	 * 是否可以使用该接口,默认可以
	 * @return
	 */
	public boolean canUse(){
		return true;
	}
	
	/**
	 * 此表单类型是否可以使用该接口,默认可以
	 * @param formType
	 * @return
	 */
	public boolean canUse4FormType(Enums.FormType formType){
		return true;
	}
	
	@Override
	public ResultInfoVO onFieldInfoChange(FormBean formBean, Map<String, Object> changeInfoMap)
			throws BusinessException {
		return new ResultInfoVO(true);
	}

	@Override
	public String validateFormContent4Delete(FormBean formBean)
			throws BusinessException {
		// Null means no blocking data was found, so by default this hook never holds back a
		// deletion.
		return null;
	}
	
	@Override
	public void updateFormContentDelete(FormBean formBean)
			throws BusinessException {
	}

	@Override
	public void updateFormFieldDisplayChange(FormBean formBean,
			Map<String, String> fieldNameMap) throws BusinessException {
		
	}
	
	@Override
	public ResultInfoVO checkForm(FormBean formBean)
			throws BusinessException {
		// A true result lets the whole form pass; a subclass returns a failing result to block it.
		return new ResultInfoVO(true);
	}
	
	@Override
	public ResultInfoVO checkView4Delete(FormBean formBean, Long viewId)
			throws BusinessException {
		return new ResultInfoVO(true);
	}

	@Override
	public ResultInfoVO checkTable4Delete(FormBean formBean,
			String tableName) throws BusinessException {
		return new ResultInfoVO(true);
	}

	@Override
	public ResultInfoVO checkFormBean4Delete(FormBean formBean)
			throws BusinessException {
		return new ResultInfoVO(true);
	}
	
	public Map<String,Object> setTipsInfoObject(String formName,String formId,String formType,String checkType,
			String checkObj,String checkItem,String sourceId,String category){
		// A new HashMap is built on each call, keyed by the constants above. Null arguments are
		// stored as null values rather than skipped.
		Map<String, Object> jsonObject = new HashMap<String, Object>();//用于校验失败后记录错误信息
		jsonObject.put(FORM_NAME, formName);
		jsonObject.put(FORM_ID, formId);
		jsonObject.put(FORM_TYPE, formType);
		jsonObject.put(CHECK_TYPE, checkType);
		jsonObject.put(CHECK_OBJ, checkObj);
		jsonObject.put(CHECK_ITEM, checkItem);
		jsonObject.put(SOURCE_ID, sourceId);
		jsonObject.put(CATEGORY, category);
		return jsonObject;
	}

	@Override
	public void formSaveAs(FormBean formBean, FormSaveAsBean formSaveAsBean)
			throws BusinessException {
	}

}
