package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;

public class FormFieldDesignManagerImpl implements FormFieldDesignManager {
	private FormManager formManager;
	private FormCacheManager formCacheManager;
	private FormDefinitionDAO formDefinitionDAO;
	private FormDataDAO formDataDAO;

	private FormDesignManager formDesignManager;
	private ReportApi reportApi;

	private List<FormConditionActionBean> getFormCheckRuleList(FormBean formBean, String formula, String desc) {
		return changeFormula2ConditionBeanList(formBean, formula, Enums.FormulaConditionType.FORM_CHECK.getKey(), null, desc);
	}

	@SuppressWarnings("unused")
	private List<FormConditionActionBean> getFieldFormulaList(FormBean formBean, FormFieldBean fieldBean, String formula) {
		return changeFormula2ConditionBeanList(formBean, formula, Enums.FormulaConditionType.FORM_CACULATE.getKey(), fieldBean, "");
	}

	/**
	 * 根据公式json结构封装FormConditionActionBean对象
	 * 
	 * @param formula 公式
	 * @param formulaConditionType 公式条件类型
	 * @param desc 描述信息
	 */
	@SuppressWarnings("unchecked")
	private List<FormConditionActionBean> changeFormula2ConditionBeanList(FormBean formBean, String formula, int formulaConditionType, FormFieldBean fieldBean, String desc) {
		List<FormConditionActionBean> formCoditionList = new ArrayList<FormConditionActionBean>();
		// An empty or unparseable-to-map formula gives an empty list, not an error.
		Map<String, Object> jsonObject = (Map)JSONUtil.parseJSONString(formula);
		if (jsonObject == null || jsonObject.size() == 0)
			return formCoditionList;
		List<Map<String, Object>> list = (List<Map<String, Object>>)jsonObject.get("data");
		if (list != null) {
			// A single entry is a plain calculation or check. A non-empty "result" is used as is.
			// For a form check with an empty result, the "condition" becomes the expression and
			// the keyword defaults to "if". A calculation with an empty result yields nothing.
			if (list.size() == 1) {// 无条件判断的计算和表单校验;表单校验没有行为语句默认为if判断
				Map<String, Object> ordinary = (Map)list.get(0);
				if (ordinary.get("result") != null) {
					String resultStr = ordinary.get("result").toString();
					String keyword = ordinary.get("keyword") == null ? "" : ordinary.get("keyword").toString();
					if (!"".equals(resultStr)) {
						FormConditionActionBean ordinaryCondition = formBean.getFormConditionActionBean(fieldBean, null, resultStr, formulaConditionType, null, 0, keyword, null, desc);
						formCoditionList.add(ordinaryCondition);
					} else {
						if(formulaConditionType==Enums.FormulaConditionType.FORM_CHECK.getKey()){//表单校验
							keyword = "".equals(keyword) ? "if" : keyword;
							resultStr = ordinary.get("condition").toString();
							if (!"".equals(resultStr)) {
								FormConditionActionBean ordinaryCondition = formBean.getFormConditionActionBean(fieldBean, null, resultStr, formulaConditionType, null, 0, keyword, null, desc);
								formCoditionList.add(ordinaryCondition);
							}
						}
					}
				}
			} else {// 高级模板模式
				int sort = 0;
				for (Object obj : list) {
					Map<String,Object> senior = (Map<String,Object>)obj;
					if (senior != null) {
						String conditionStr = senior.get("condition") == null ? "" : senior.get("condition").toString();
						String resultStr = senior.get("result") == null ? "" : senior.get("result").toString();
						// A missing "sort" keeps the previous entry's value, starting from 0. For
						// example, entries with sort 3, none, 5 are stored as 3, 3, 5.
						sort = senior.get("sort") == null ? sort : Integer.parseInt(senior.get("sort").toString());
						String keyword = senior.get("keyword") == null ? "" : senior.get("keyword").toString();
						// A missing forceCheck is treated as 1.
						int forceCheck = senior.get("forceCheck") == null ? 1 : Integer.parseInt(senior.get("forceCheck").toString());
						String description = senior.get("desc") == null ? "" : senior.get("desc").toString();
						FormConditionActionBean formConditionBean = formBean.getFormConditionActionBean(fieldBean, conditionStr, resultStr, formulaConditionType, null, sort, keyword, null, description, forceCheck);
						formCoditionList.add(formConditionBean);
					}
				}
			}
		}
		return formCoditionList;
	}

	@Override
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.EdocManagement})
	public String validateFormName(String name, FormBean fb) throws BusinessException {
		try {
			String formName = name.trim();
			List<FormDefinition> list = formDefinitionDAO.selectByName(formName, AppContext.currentAccountId());
			if (list == null)
				return "1";
			// Returns "1" when the name is free and "-4" when it is taken. Two or more matches are
			// always a duplicate. A single match passes only when it is the form being edited.
			if (list.size() >= 2) {
				return "-4";
			} else if (list.size() == 1) {
				FormDefinition fdf = list.get(0);
				if (fb != null && (fb == null || fdf.getId().longValue() == fb.getId().longValue()))
					return "1";
				return "-4"; // 重复
			} else {
				return "1";
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}
	
	@Override
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.EdocManagement})
	public String validateFormName(String formName) throws BusinessException {
		return validateFormName(formName, formManager.getEditingForm());
	}

	/**
	 * 检测名称重复
	 */
	@Override
	@AjaxAccess
	public String validateFormNameRepeat(String formName, String categoryId) throws BusinessException {
		try {
			formName = formName.trim();
			FormBean fb = formManager.getEditingForm();
			// Uniqueness here is checked within the category, not the account, by exact match on
			// the trimmed name. A non-numeric categoryId fails in Long.valueOf and is rethrown as
			// BusinessException.
			List<FormDefinition> formList = formDefinitionDAO.selectByCategoryId(Long.valueOf(categoryId));
			List<FormDefinition> sameNameList = new ArrayList<FormDefinition>();
			for(FormDefinition formDefinition : formList) {
				if(formDefinition.getName().equals(formName))
					sameNameList.add(formDefinition);
			}
			if (sameNameList == null)
				return "1";
			if (sameNameList.size() >= 2) {
				return "-4";
			} else if (sameNameList.size() == 1) {
				FormDefinition fdf = sameNameList.get(0);
				if (fb != null && (fb == null || fdf.getId().longValue() == fb.getId().longValue()))
					return "1";
				return "-4"; // 重复
			} else {
				return "1";
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}

	/**
	 * 校验基本信息
	 */
	@Override
	public String validateFormBaseInfo(Map<String, String> dataMap) throws BusinessException {
		try {
			FormBean fb = formManager.getEditingForm();
			if(fb == null) {
				return "1";
			}
			List<String> newFieldList = (List<String>)fb.getExtraAttr("newFieldList");//新增字段列表
			FormBean formBean = formCacheManager.getForm(fb.getId());
			if(formBean != null) {
				List<FormTableBean> tableList = formBean.getTableList();
				for(FormTableBean formTableBean : tableList) {
					if(formTableBean.isMainTable()) {
						// Type and size rules apply only once the main table holds records. With
						// no data, any change is accepted.
						int count = formDataDAO.selectRecordCount(formTableBean.getTableName());
						if(count > 0) {
							List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
							for(int k=0; k<fieldList.size(); k++) {
								// The keys read are fieldName0 to fieldNameN-1, where N is the
								// number of fields in the cached form. Fields listed in
								// newFieldList, matched by display name, are skipped.
								FormFieldBean fieldBean = formBean.getFieldBeanByName(dataMap.get("fieldName"+k));
								if(fieldBean != null && (newFieldList == null || !newFieldList.contains(fieldBean.getDisplay()))) {
									String newFieldType = dataMap.get("fieldType"+k);
									String newFieldLength = dataMap.get("fieldLength"+k);
									String newDigitNum = dataMap.get("digitNum"+k);
									String newInputType = dataMap.get("inputType"+k);
									//初始值是varchar类型，不能改成其他类型
									if(Enums.FieldType.VARCHAR.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType) && !Enums.FieldType.LONGTEXT.getKey().equals(newFieldType)) {
										return "-1";
									}
									//初始值是longtext类型，不能改成其他类型
									if(Enums.FieldType.LONGTEXT.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType)) {
										return "-1";
									}
									//精确到时间不能改为精确到秒和浮点型
									if(Enums.FieldType.DATETIME.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DECIMAL.getKey().equals(newFieldType))) {
										return "-1";
									}
									//浮点型不能改成精确到秒和精确到时间
									if(Enums.FieldType.DECIMAL.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DATETIME.getKey().equals(newFieldType))) {
										return "-1";
									}
									//如果已存在表单数据，字段长度不能缩短
									if(!StringUtil.checkNull(newFieldLength) && !StringUtil.checkNull(fieldBean.getFieldLength()) && Strings.isDigits(fieldBean.getFieldLength()) && Strings.isDigits(newFieldLength) && !"-1".equals(fieldBean.getFieldLength()) && Integer.parseInt(newFieldLength) < Integer.parseInt(fieldBean.getFieldLength())) {
										return "-2";
									}
									//如果已存在表单数据，浮点型的小数位数不能减少
									if(Enums.FieldType.DECIMAL.getKey().equals(newFieldType) && !StringUtil.checkNull(fieldBean.getDigitNum()) && Integer.parseInt(Strings.isBlank(newDigitNum) ? "0" : newDigitNum) < Integer.parseInt(fieldBean.getDigitNum())) {
										return "-3";
									}
									String oldInputType = fieldBean.getInputType();
									// The input type may change only when both the old and the new
									// type are among text, textarea and lable.
									if(!oldInputType.equals(newInputType) && ((!"text".equals(oldInputType) && !"textarea".equals(oldInputType) && !"lable".equals(oldInputType)) || (!"text".equals(newInputType) && !"textarea".equals(newInputType) && !"lable".equals(newInputType)))) {
										return "-5";
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		return "1";
	}

	@Override
	public String validateFormFieldData(FieldInfoChangeParamVO paramVO) throws BusinessException {
		try {
			FormBean fb = formManager.getEditingForm();
			List<String> newFieldList = (List<String>)fb.getExtraAttr("newFieldList");//新增字段列表
			FormBean formBean = formCacheManager.getForm(fb.getId());
			if(formBean != null && (newFieldList == null || !newFieldList.contains(paramVO.getDisplay()))) {
				formBean.getMasterTableBean();
				FormFieldBean fieldBean = formBean.getFieldBeanByName(paramVO.getFieldName());
				if(fieldBean == null)
					return "1";
				//校验是否有数据，无数据则无需校验
				int count = formDataDAO.selectRecordCount(fieldBean.getOwnerTableName(),paramVO.getFieldName());
				if(count <= 0)
					return "1";
				String newFieldType = paramVO.getFieldType();
				String newFieldLength = paramVO.getFieldLength();
				String newInputType = paramVO.getInputType();
				String newFormatType = paramVO.getFormatType();
				
				// Type rules apply only when a new type is supplied. Unlike the base-info check,
				// timestamp is also locked against datetime and decimal here.
				if(!StringUtil.checkNull(newFieldType)){
					//初始值是varchar类型，不能改成其他类型
					if(Enums.FieldType.VARCHAR.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType) && !Enums.FieldType.LONGTEXT.getKey().equals(newFieldType)) {
						return "-1";
					}
					//初始值是longtext类型，不能改成其他类型
					if(Enums.FieldType.LONGTEXT.getKey().equals(fieldBean.getFieldType()) && !fieldBean.getFieldType().equals(newFieldType)) {
						return "-1";
					}
					//精确到时间不能改为精确到秒和浮点型
					if(Enums.FieldType.DATETIME.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DECIMAL.getKey().equals(newFieldType))) {
						return "-1";
					}
					//精确到秒不能改为精确到时间和浮点型
					if(Enums.FieldType.TIMESTAMP.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.DATETIME.getKey().equals(newFieldType) || Enums.FieldType.DECIMAL.getKey().equals(newFieldType))) {
						return "-1";
					}
					//浮点型不能改成精确到秒和精确到时间
					if(Enums.FieldType.DECIMAL.getKey().equals(fieldBean.getFieldType()) && (Enums.FieldType.TIMESTAMP.getKey().equals(newFieldType) || Enums.FieldType.DATETIME.getKey().equals(newFieldType))) {
						return "-1";
					}
				}
				//如果已存在表单数据，字段长度不能缩短
				if(!StringUtil.checkNull(newFieldLength) && !StringUtil.checkNull(fieldBean.getFieldLength()) && Strings.isDigits(fieldBean.getFieldLength()) && Strings.isDigits(newFieldLength) && !"-1".equals(fieldBean.getFieldLength()) && Integer.parseInt(newFieldLength) < Integer.parseInt(fieldBean.getFieldLength())) {
					return "-2";
				}
				String oldInputType = fieldBean.getInputType();
				// A blank new input type means no change. Switching also requires the stored type
				// to be varchar.
				if(!oldInputType.equals(newInputType) && !StringUtil.checkNull(newInputType) && ((!"text".equals(oldInputType) && !"textarea".equals(oldInputType) && !"lable".equals(oldInputType)) || (!"text".equals(newInputType) && !"textarea".equals(newInputType) && !"lable".equals(newInputType)) || !Enums.FieldType.VARCHAR.getKey().equals(fieldBean.getFieldType()))) {
					return "-5";
				}
				String oldFormatType = fieldBean.getFormatType();
				// Switching a field that already has data to the urlPage format is refused with
				// "-17". Keeping urlPage passes.
				if("urlPage".equals(newFormatType) && !StringUtil.checkNull(newFormatType) && !newFormatType.equals(oldFormatType)) {
					return "-17";
				}
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		return "1";
	}
	
	@Override
	public Map<String,Object> validateFormFieldBaseInfo(Map<String, String> dataMap) throws BusinessException {
		String returnStr = "1";
		Map<String,Object> result = new HashMap<String, Object>();
		List<String> param = new ArrayList<String>();
		FieldInfoChangeParamVO paramVO = new FieldInfoChangeParamVO(dataMap);
		
		//扩展插件模块集成时候的扩展验证
		List<FormModuleDesignManager> managers = formDesignManager.get();
		FieldInfoChangeResultVO resultVO = null;
		FieldInfoChangeResultVO needConfirmResultVo = null;
		// Plugin checks run in order and stop at the first failure other than "-7". A "-7" only
		// needs confirmation, so it is kept aside and checking goes on.
		for(FormModuleDesignManager manager : managers){
			resultVO = manager.onFieldInfoChange(paramVO);
			if(null == resultVO || resultVO.isSuccess()){
				continue;
			}
			else if("-7".equals(resultVO.getErrorCode())){//错误码-7需要确认，这里不直接返回
				needConfirmResultVo = resultVO;
				continue;
			}
			else{
				break; 
			}
		}
		if(null != resultVO){
			// The held "-7" is reported only when the last check examined passed. Any hard failure
			// from a later manager takes precedence over it.
			if(resultVO.isSuccess() && null!=needConfirmResultVo){
				resultVO = needConfirmResultVo;
			}
			if(!resultVO.isSuccess()){
				returnStr = resultVO.getErrorCode();
				param = resultVO.getParam();
			}
		}

		if (AppContext.hasPlugin("vreport")) {
			// Report usage is checked only when every plugin check passed, so plugin error codes
			// win over "-1000".
			if ("1".equals(returnStr)) {
				FormBean fb = formManager.getEditingForm();
				Map<String, Object> queryParams = new HashMap<>();
				queryParams.put("category", ApplicationCategoryEnum.global.name());
				queryParams.put("formId_like", fb.getId().toString());
				String tableName = fb.getFieldBeanByName(paramVO.getFieldName()).getOwnerTableName();
				Result ret = reportApi.checkFieldUse(fb.getId(), tableName, paramVO.getFieldName(), true);
				if (!ret.isSuccess()) {
					returnStr = "-1000";
					List<Triple<String, String, String>> list =  (List<Triple<String, String, String>>) ret.getData();
					StringBuilder sb = new StringBuilder();
					for (Triple<String, String, String> tri: list) {
						// Report names are joined as ",《A》,《B》" and the leading comma is dropped,
						// giving "《A》,《B》".
						sb.append(",").append("《").append(tri.getRight()).append("》");
					}
					param.add(sb.deleteCharAt(0).toString());
				}
			}
		}

		result.put("code", returnStr);
		result.put("param", param);
		return result;
	}
	
	@Override
	@AjaxAccess
	public void resetSearchFieldType(Map<String, String> dataMap) throws BusinessException {
		FieldInfoChangeParamVO paramVO = new FieldInfoChangeParamVO(dataMap);
		FormBean formBean = formManager.getEditingForm();
		FormFieldBean fieldBean = formBean.getFieldBeanByName(paramVO.getFieldName());
		resetQueryFieldForChangeInputType(formBean, fieldBean, paramVO.getFieldType(), paramVO.getInputType());
	}
	
	private void resetQueryFieldForChangeInputType(FormBean formBean, FormFieldBean fieldBean, String fieldType, String inputType) {
		FormBindBean formBindBean = formBean.getBind();
		// Search fields are matched by "table.field". A match has its extra attributes cleared and
		// its value reset to the display name. This changes the editing form in memory.
		String tempName=fieldBean.getOwnerTableName()+"."+fieldBean.getName();
		Map<String,FormBindAuthBean>  formBindBeanMap=formBindBean.getUnFlowTemplateMap();
		if(formBindBeanMap!=null){
			for(Map.Entry<String, FormBindAuthBean> map:formBindBeanMap.entrySet()){
				FormBindAuthBean  bindBean=map.getValue();
				List<SimpleObjectBean> searchList=bindBean.getSearchFieldList();
				if(searchList!=null){
					for(SimpleObjectBean sob:searchList){			
						if(sob.getName().equals(tempName)){
							sob.clearExtAttr();
							sob.setValue(fieldBean.getDisplay());
						}							
					}
				}	
												
			}
		}
	}
	
	//校验变更字段类型是否异常
	@Override
	public String validateFormTriggerSet(FormBean fb,String fieldName,String newInputType) throws BusinessException {
		List<FormTriggerBean> list = fb.getTriggerList();
		String returnStr = "1";
		if (Strings.isNotEmpty(list)) {
			for (FormTriggerBean formTriggerBean : list) {
				// Stops at the first trigger that returns anything other than "1" and returns that
				// code.
				if("1".equals(returnStr)) {
					//返回不是"1"则无需继续校验
					returnStr = formTriggerBean.validateFormTriggerSet(fieldName,newInputType);
				}else {
					return returnStr;
				}
			}
		}
		return returnStr;
	}
	
	@Override
	@AjaxAccess
	public String validateFormContent() throws BusinessException {
		String returnStr = "1";
		FormBean fb = formManager.getEditingForm();
		// Only process forms without a template file are checked. The first non-"1" answer from a
		// module manager is returned.
		if(fb != null && fb.getTemplateFileId() == null && fb.getFormType() == Enums.FormType.processesForm.getKey()) {
			List<FormModuleDesignManager> designManagers = formDesignManager.get();
			for(FormModuleDesignManager manager : designManagers) {
				String result = manager.validateFormContent4Delete();
				if(!"1".equals(result))
					return result;
			}
		}
		return returnStr;
	}
	
}
