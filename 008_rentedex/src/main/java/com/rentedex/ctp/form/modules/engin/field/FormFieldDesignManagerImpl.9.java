package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.apps.ai.api.AIApi;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaBaseBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaDataFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaFunctionBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.bean.SubRelationBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.CalcRecursive.CalcRecursiveUtils;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.infopath.ElementUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import www.seeyon.com.utils.UUIDUtil;

public class FormFieldDesignManagerImpl implements FormFieldDesignManager {

	private FormManager formManager;
	
	private FormDesignManager formDesignManager;

	public void setFormDesignManager(FormDesignManager formDesignManager) {
		this.formDesignManager = formDesignManager;
	}

	private ReportApi reportApi;
	
	public void setReportApi(ReportApi reportApi) {
		this.reportApi = reportApi;
	}

	@AjaxAccess
	@Override
	public Map<String, String> getGovDocFieldType(String elementName) throws BusinessException {
		// An unknown element code gives an empty map. Otherwise an editing form must exist,
		// because the input type depends on its gov doc type.
		ElementUtil.GovDocElement element = ElementUtil.GovDocElement.getElementByCode(elementName);
		Map<String, String> m = new HashMap<String, String>();
		if (element != null) {
			
			FormBean formBean = formManager.getEditingForm();
			m.put("inputType", element.getFormFieldComEnum(formBean.getGovDocFormType()).getKey());
			m.put("fieldType", element.getFieldType().getKey());
			m.put("length", element.getLength());
			m.put("digNum", element.getDigitNum());
			m.put("canEditInputType", "false");
			m.put("enumParam", element.getEnumParams());
			// A non-blank enumParams must parse as a long enum id. enumName is only added when
			// that enum is found.
			if(Strings.isNotBlank(element.getEnumParams())){
				CtpEnumBean e = enumManagerNew.getEnum(Long.parseLong(element.getEnumParams()));
				if(e!=null){
					m.put("enumName", ResourceUtil.getString(e.getEnumname()));
				}
			}
		}
		return m;
	}

	private String getInputTypeHtml(FormBean formBean, FormFieldBean ffb) {
		StringBuilder sb = new StringBuilder();
		// A gov doc type of 0 falls back to the plain form type for choosing the available
		// controls.
		List<FormFieldComEnum> inputTypeList = FormFieldComEnum.getAllInputType(formBean.getGovDocFormType() == 0 ? formBean.getFormType():formBean.getGovDocFormType());
		// A LinkedHashMap keeps the categories in the order they first appear in the enum list,
		// which sets the optgroup order.
		Map<String,List<FormFieldComEnum>> inputTypeMap = new LinkedHashMap<String,List<FormFieldComEnum>>();
		for(FormFieldComEnum inputType:inputTypeList){//按照种类去分组
			String categoryText = inputType.getCategory().getText();
			Strings.addToMap(inputTypeMap,categoryText,inputType);
		}
		for(Map.Entry<String,List<FormFieldComEnum>> map : inputTypeMap.entrySet()){//按照种类输出控件
			sb.append("<optgroup label=\"").append(map.getKey()).append("\">");
			List<FormFieldComEnum> list = map.getValue();
			for(FormFieldComEnum fieldEnum:list){
			    //跳过当前表单类型或所在表不允许的控件
			    if((formBean.getFormType() == 1 && ("outwrite".equals(fieldEnum.getKey())||"externalwrite-ahead".equals(fieldEnum.getKey())))
			            ||(!ffb.isMasterField() && ("radio".equals(fieldEnum.getKey())||"handwrite".equals(fieldEnum.getKey())||"flowdealoption".equals(fieldEnum.getKey())))
			            || (ffb.isMasterField() && "linenumber".equals(fieldEnum.getKey()))){
			        continue;
				}			    
				sb.append("<option title=\""+fieldEnum.getText()+"\" extend=\""+fieldEnum.getCanExtend()+"\" inputCategory=\""+fieldEnum.getCategory().getKey()+"\" value=\""+fieldEnum.getKey()+"\"");
				// The field's input type must be non-null. A matching option is preselected.
				if (ffb.getInputType().equals(fieldEnum.getKey())) {
					sb.append(" selected=\"selected\" ");
				}
				sb.append(">"+fieldEnum.getText()+"</option>");
			}
			sb.append("</optgroup>");
		}
		return sb.toString();
	}

	private FormCacheManager formCacheManager;

	private FormDataDAO formDataDAO;

	private EnumManager enumManagerNew;

	private AttachmentManager attachmentManager;

	@Override
	@AjaxAccess
	public void setTemplateInfo(Long fileId, String fileName, Long subReference) throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		if (formBean != null) {
			List<Attachment> attachments = attachmentManager.getByReference(formBean.getId(), subReference);
			if (attachments != null && attachments.size() > 0) {
				subReference = UUIDUtil.getUUIDLong();
			}
			formBean.setTemplateFileId(fileId);
			formBean.setTemplateFileName(fileName);
			formBean.setSubReference(subReference);
			// 模板中的权限要重置
			resetContentAuth(formBean);
			// The uploaded file's attachment is moved onto this form's id and the final
			// subReference, the same pair stored on the form above, so both stay in step.
			Attachment attachment = attachmentManager.getAttachmentByFileURL(fileId);
			attachment.setReference(formBean.getId());
			attachment.setSubReference(subReference);
			attachmentManager.update(attachment);
		}
	}

	@Override
	@AjaxAccess
	public void removeTemplateInfo() throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		if (formBean != null) {
			formBean.setTemplateFileId(null);
			formBean.setTemplateFileName(null);
			formBean.setSubReference(null);
			resetContentAuth(formBean);
			// Each registered module manager is told the content template was deleted, after the
			// form's own template fields are cleared.
			List<FormModuleDesignManager> managers = formDesignManager.get();
			for(FormModuleDesignManager manager : managers){
				manager.updateFormContentDelete();
			}
		}
	}

	/**
	 * 模板中的权限要重置
	 *
	 * @param formBean
	 */
	private void resetContentAuth(FormBean formBean) {
		// Operations of the add type get edit access in the template; every other operation type
		// gets browse access.
		for (FormViewBean fvb : formBean.getFormViewList()) {
			for (FormAuthViewBean formAuthViewBean : fvb.getAllOperations()) {
				if(Enums.FormAuthorizationType.add.getKey().equals(formAuthViewBean.getType())){
					formAuthViewBean.setTemplateAuth(Enums.FieldAccessType.edit.getKey());
				}else{
					formAuthViewBean.setTemplateAuth(Enums.FieldAccessType.browse.getKey());
				}
			}
		}
	}

	private void add2RelationBeanMap(String relations, FormBean formBean) {
		// A null parse result adds nothing. Each entry must carry all the keys read below, or
		// split fails on null.
		List<Map<String, String>> relationList = (List<Map<String, String>>)JSONUtil.parseJSONString(relations);
		if (relationList == null) {
			return;
		}
		for (Map<String, String> relationMap : relationList) {
			SubRelationBean bean =new SubRelationBean();
			bean.setFromTable(relationMap.get("fromTable"));
			bean.setToTable(relationMap.get("toTable"));

			// The four comma lists are parallel by index, so fromFieldNameStr[i] maps to
			// toFieldNameStr[i]. Each pair goes into its own one-entry map, keeping list order, so
			// "a,b" to "x,y" gives [{a=x}, {b=y}].
			String[] fromFieldNames = relationMap.get("fromFieldNameStr").split(",");
			String[] toFieldNames = relationMap.get("toFieldNameStr").split(",");
			String[] fromFieldDisplays = relationMap.get("fromFieldDisplayStr").split(",");
			String[] toFieldDisplays = relationMap.get("toFieldDisplayStr").split(",");
			Map<String, String> fieldNameMap = null;
			Map<String, String> fieldDisplayMap = null;
			for (int i = 0; i < fromFieldNames.length; i++) {
				fieldNameMap = new HashMap<String, String>();
				fieldDisplayMap = new HashMap<String, String>();

				fieldNameMap.put(fromFieldNames[i], toFieldNames[i]);
				fieldDisplayMap.put(fromFieldDisplays[i], toFieldDisplays[i]);
				bean.getFieldNameList().add(fieldNameMap);
				bean.getFieldDisplayList().add(fieldDisplayMap);
			}
			// 个性关联字段
			String[] fillBackKeys = relationMap.get("fillBackKey").split(",");
			String[] fillBackValues = relationMap.get("fillBackValue").split(",");

			// fillBackKey and fillBackValue are parallel by index too. The loop follows the value
			// count, so the key list needs at least that many entries.
			for (int i = 0; i < fillBackValues.length; i++) {
				FormFormulaBean formulaBean = new FormFormulaBean(formBean);
				formulaBean.loadFromFormula(fillBackValues[i]);
				bean.getFormulaMap().put(fillBackKeys[i], formulaBean);
			}
			// Keyed by target table, so a later relation to the same table replaces an earlier
			// one. The target table must exist in the form, since it is then marked as a collect
			// table.
			formBean.getRelationBeanMap().put(bean.getToTable(), bean);
			FormTableBean ftb =formBean.getTableByTableName(bean.getToTable());
			ftb.setIsCollectTable(true);
		}
	}

	@Override
	public boolean validatePhoneConfig4Bind(String fieldName) throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		if (formBean != null) {
			if (formBean.getBind() != null) {
				if (formBean.getBind().getUnFlowTemplateMap().size() > 0) {
					Map<String, FormBindAuthBean> unFlowTemplateMap = formBean.getBind().getUnFlowTemplateMap();
					for (Map.Entry<String, FormBindAuthBean> entry : unFlowTemplateMap.entrySet()) {
						FormBindAuthBean fbab = entry.getValue();
						if(fbab.getFormBindAuthBean4Phone() != null){
							// The field counts as used if it is in either the show list or the
							// search list of any unflow template's phone config.
							for (SimpleObjectBean sob : fbab.getFormBindAuthBean4Phone().getShowFieldList()) {
								if (Strings.equals(fieldName, sob.getName()))
									return true;
							}
							for (SimpleObjectBean sob : fbab.getFormBindAuthBean4Phone().getSearchFieldList()) {
								if (Strings.equals(fieldName, sob.getName()))
									return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean validateRealtionFormHasRedTemplete(String tableName) throws BusinessException{
		FormBean formBean = formCacheManager.getFormByFormTableName(tableName);
		return formBean != null && formBean.hasRedTemplete();
	}

	@Override
	@AjaxAccess
	public void freshEachFieldFormRelation(String formFieldName) throws BusinessException {
		FormBean formBean = formManager.getEditingForm();
		// The field must exist and already have a FormRelation. Only its target attribute is
		// cleared.
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(formFieldName);
		FormRelation formRelation = formFieldBean.getFormRelation();
		formRelation.setToRelationAttr("");
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	private OrgManager orgManager;
	private AIApi aiApi;
	public void setAiApi(AIApi aiApi) {
		this.aiApi = aiApi;
	}

	@Override
	@AjaxAccess
	public String validateFormFieldData2(Map<String, String> dataMap) throws BusinessException {
		
		try {
			FormBean fb =formManager.getEditingForm();
			Object obj =fb.getExtraAttr("newFieldList");
			@SuppressWarnings("unchecked")
			List<String> newFieldList = (List<String>)obj;
			// Existence is checked on the cached form by the editing form's id, not on the editing
			// form itself.
			FormBean formBean = formCacheManager.getForm(fb.getId());
			if (formBean != null) {
				if(null == dataMap || null == dataMap.get("fieldName")){
					return "0";
				}
				
				// Fields listed in newFieldList are matched by display name and return "0" without
				// a query.
				if(newFieldList != null && newFieldList.contains(dataMap.get("display"))){
					return "0";
				}
				
				FormTableBean formTableBean = formBean.getMasterTableBean();
				FormFieldBean fieldBean = formBean.getFieldBeanByName(dataMap.get("fieldName"));
				if(null == fieldBean){
					return "0";
				}
				// "1" means the master table already holds records for this field. Any failure is
				// rethrown wrapped in BusinessException.
				int count = formDataDAO.selectRecordCount(formTableBean.getTableName(), fieldBean.getName());
				if (count > 0) {
					return "1";
				}
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		return "0";
	}

	@Override
	public void updateMappingChange(Map<String, String> dataMap) throws BusinessException {
		// Missing keys become empty strings, but the field name must still resolve to a field of
		// the editing form.
		String fieldName = dataMap.get("fieldName") == null ? "" : dataMap.get("fieldName");
		String mappingField = dataMap.get("mappingField") == null ? "" : dataMap.get("mappingField");
		FormBean formBean = formManager.getEditingForm();
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
		formFieldBean.setMappingField(mappingField);
	}

	/**
	 * 校验字段条件公式中的循环依赖
	 * @return Map
	 * */
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> validateFormulaCyclic(FormBean formBean, boolean needAll) {
		HashMap<String, Object> calcResult = null;
		// Graph from a field's display name to the display names its condition and action formulas
		// reference. Fields without conditions are left out as keys.
		HashMap<String, ArrayList<String>> calcInfo = new HashMap<String, ArrayList<String>>();
		ArrayList<String> childrens = null;
		List<FormFieldBean> allFileBeans =formBean.getAllFieldBeans();
		for(FormFieldBean fieldBean :allFileBeans){
			List<FormConditionActionBean> conditionList = fieldBean.getFormConditionList();
			if (conditionList != null && conditionList.size() > 0) {
				childrens = new ArrayList<String>();
				for(int i=0; i<conditionList.size(); i++){
					FormConditionActionBean conditionList1 = conditionList.get(i);
					FormFormulaBean conditionFormulaBean =conditionList1.getConditionFormulaBean();
					List<FormulaBaseBean> conditionFormulaBeanList = null;
					if(conditionFormulaBean != null){
						conditionFormulaBeanList = conditionList1.getConditionFormulaBean().getFormulaBeanList();
					}
					if(conditionFormulaBeanList != null && conditionFormulaBeanList.size() > 0){
						// Only direct data-field references and the direct arguments of a function
						// are collected. Functions nested inside functions are not searched.
						for(FormulaBaseBean formulaBean : conditionFormulaBeanList){
							if(formulaBean instanceof FormulaDataFieldBean){
								FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBean;
								FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
								if(formulaFieldBean != null){
									// The same field can be added more than once when several
									// formulas reference it.
									childrens.add(formulaFieldBean.getDisplay());
								}
							}else if((Object) formulaBean instanceof FormulaFunctionBean){
								FormulaFunctionBean dataFunctionBean =(FormulaFunctionBean) (Object) formulaBean;
								List<FormulaBaseBean> formulaBeanList = dataFunctionBean.getList();
								for(FormulaBaseBean formulaBaseBean : formulaBeanList){
									if(formulaBaseBean instanceof FormulaDataFieldBean){
										FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBaseBean;
										FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
										if(formulaFieldBean != null){
											childrens.add(formulaFieldBean.getDisplay());
										}
									}
								}
							}
						}
					}
					FormFormulaBean actionFormulaBean =conditionList1.getActionFormulaBean();
					List<FormulaBaseBean> formulaBeanList = null;
					if(actionFormulaBean != null){
						formulaBeanList = conditionList1.getActionFormulaBean().getFormulaBeanList();
					}
					if(formulaBeanList != null && formulaBeanList.size() > 0){
						for(FormulaBaseBean formulaBean : formulaBeanList){
							if(formulaBean instanceof FormulaDataFieldBean){
								FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBean;
								FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
								if(formulaFieldBean != null){
									childrens.add(formulaFieldBean.getDisplay());
								}
							}else if((Object) formulaBean instanceof FormulaFunctionBean){
								FormulaFunctionBean dataFunctionBean =(FormulaFunctionBean) (Object) formulaBean;
								List<FormulaBaseBean> formulaBeanList1 = dataFunctionBean.getList();
								for(FormulaBaseBean formulaBaseBean : formulaBeanList1){
									if(formulaBaseBean instanceof FormulaDataFieldBean){
										FormulaDataFieldBean dataFieldBean =(FormulaDataFieldBean) formulaBaseBean;
										FormFieldBean formulaFieldBean = formBean.getFieldBeanByName(dataFieldBean.getValue());
										if(formulaFieldBean != null){
											childrens.add(formulaFieldBean.getDisplay());
										}
									}
								}
							}
						}
					}
				}
				// Keys are display names, so two fields sharing a display name overwrite each
				// other's entry.
				calcInfo.put(fieldBean.getDisplay(), childrens);
			}
		}
		// needAll is passed through unchanged to the recursion check.
		calcResult = CalcRecursiveUtils.getCalcRecursiveResult(calcInfo, needAll);
		return calcResult;
	}
}
