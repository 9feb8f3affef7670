package com.rentedex.ctp.form.modules.component;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.vo.FieldFilterParamVO;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

/**
 * Builds condition dropdown data and filtered field lists for form components. Each String[] in
 * the condition results is one dropdown entry.
 */
public interface ComponentManager {

	/**
	 * 获取人员相关的字段HTML代码
	 * @param domainId
	 * @param fieldBeans
	 * @return
	 * @throws BusinessException
	 */
	String getUserFormConditionHTML(Long domainId, List<FormUserFieldBean> fieldBeans) throws BusinessException;
	
	/**
	 * 根据选人字段获取谁授权我的下拉列表
	 * 
	 * @param masterFormId
	 * @param userFields
	 * @return
	 * @throws BusinessException
	 */
	List<String[]> getFormConditionHTML(Long masterFormId, List<String> userFields,List<String> attachmentFields, List<Object> datetimeFields) throws BusinessException;
	
	@AjaxAccess
	List<String[]> getFormConditionHTML4Workflow(Long masterFormId, List<String> userFields,List<String> attachmentFields, List<Object> datetimeFields) throws BusinessException;
	
	/**
	 * 根据选人字段获取谁授权我的下拉列表
	 * 
	 * @param masterFormId
	 * @param userFields
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	List<String[]> getFormConditionHTML(Long masterFormId, List<String> userFields,List<String> attachmentFields, List<Object> datetimeFields, Map<String,Object> dealOptions) throws BusinessException;
	
	/**
	 * 保存人员字段的Cache
	 * 
	 * @param moduleType
	 * @param userFields
	 */
	void saveUserFieldsCache(String moduleType, String userFields);
	
	/**
	 * 根据参数配置过滤字段
	 * @param vo
	 * @return
	 * @throws BusinessException
	 */
	List<FormFieldBean> filterFormFieldBean(FieldFilterParamVO vo) throws BusinessException;
	
	/**
	 * 根据参数配置过滤字段（细分到表）
	 * @param vo
	 * @return
	 * @throws BusinessException
	 */
	Map<String,List<FormFieldBean>> filterFormFieldBeanByTable(FieldFilterParamVO vo) throws BusinessException;
}
