package com.rentedex.cap4.form.modules.engin.design;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormSaveAsBean;
import com.rentedex.cap4.form.vo.ResultInfoVO;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * Hooks a module implements to react to form design changes. validateFormContent4Delete returns a
 * message when data exists and null when none. updateFormContentDelete deletes that data.
 * formSaveAs must also copy backup-table and view data for the new form described by
 * formSaveAsBean. The check methods report through ResultInfoVO whether a form, view, table or
 * form bean can be deleted. CAP4FormOperationBaseManager supplies permissive defaults for all of
 * them.
 */
public interface CAP4FormOperationManager {

	/**
	 * 字段信息变化后重新录入的逻辑处理返回事项信息
	 * <pre>
	 * fromContentDelete最后返回值expandMap
	 * changeType 字段类型改变
	 * changeDate 成员变量changeInfoMap List保存变量集合 标题的值 IsTitle字段错误
	 * changeToOrder 类型改变到order（流水号）
	 * deleteField 字段删除
	 * inVaildField 非法字段
	 * inVaildIndex 非法索引
	 * indexOver 索引超出范围
	 * operateItemName 操作事项
	 * operateError 操作事项错误
	 * fieldName 字段名称
	 * inVaildCOLUMN COLUMN非法字段
	 * deleteFieldName 删除字段名称
	 * changeTypeName 类型改变名称
	 * changeToOrderName 类型改变到order名称
	 * inVaildFieldName 非法字段名称
	 * inVaildIndexName 非法索引值
	 * indexOverName 索引超出范围
	 * operateType 操作类型
	 * inVaildCOLUMNName 非法字段
	 * </pre>
	 * @param formBean
	 * @param changeInfoMap
	 * @return
	 * @throws BusinessException
	 */
	public ResultInfoVO onFieldInfoChange(FormBean formBean,Map<String,Object> changeInfoMap) throws BusinessException;
	
	/**
	 * 校验表单下是否有该表单的数据
	 * @param formBean
	 * @return
	 * @throws BusinessException 有数据返回提示信息，无数据返回null
	 */
	public String validateFormContent4Delete(FormBean formBean) throws BusinessException;
	
	/**
	 * 校验表单下是否有该表单的数据,如果有数据删除
	 * @param formBean
	 * @return
	 * @throws BusinessException 
	 */
	public void updateFormContentDelete(FormBean formBean) throws BusinessException;
	
	/**
	 * 处理表单隐藏域和显示域变化的情况
	 * @param formBean
	 * @param fieldNameMap key fieldName原始字段
	 * @return 
	 * @throws BusinessException
	 */
	public void updateFormFieldDisplayChange(FormBean formBean, Map<String, String> fieldNameMap) throws BusinessException;
	
	/**
	 * 校验整个表单是否能删除
	 * @param formBean
	 * @return
	 * @throws BusinessException
	 */
	public ResultInfoVO checkForm(FormBean formBean) throws BusinessException;
	
	/**
	 * @param formBean
	 * @return 
	 * 表单另存为的时候调用该接口，备份表+视图的数据也需要复制
	 * @param formSaveAsBean 另存为表单表信息，viewId、tableId等
	 * @throws BusinessException 
	 */
	public void formSaveAs(FormBean formBean, FormSaveAsBean formSaveAsBean) throws BusinessException;

	/**
	 * 校验视图是否能删除
	 * @param formBean
	 * @return
	 * @throws BusinessException
	 */
	public ResultInfoVO checkView4Delete(FormBean formBean, Long viewId) throws BusinessException;
	
	/**
	 * 校验表信息是否能删除
	 * @param formBean
	 * @return
	 * @throws BusinessException
	 */
	public ResultInfoVO checkTable4Delete(FormBean formBean, String tableName) throws BusinessException;
	
	/**
	 * 删除formBean时调用
	 * @param formBean 
	 * @return 
	 * @throws BusinessException 
	 */
	public ResultInfoVO checkFormBean4Delete(FormBean formBean) throws BusinessException;
}
