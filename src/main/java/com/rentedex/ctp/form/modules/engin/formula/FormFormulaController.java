/*
 * Serves the pages of the formula editor: the main formula picker, barcode content, and the LIKE,
 * IN, date, modulo, extended-attribute and previous-row function dialogs, plus the custom-function
 * pages. Almost every handler first resolves a FormBean. A formId of 0 means the form being edited
 * in formManager; any other id is read from formCacheManager. The handler then filters that form's
 * field beans by input type, field type and owning table, and puts the survivors into a
 * ModelAndView for a fixed view name, together with variable lists built from the FormulaEnums
 * enums. Most field filtering goes through two shared private helpers, filterCannotCalcFields and
 * filterField. Custom functions are stored through formCustomFunctionManager, with their
 * parameters packed as "value|name" and marked unaudited on every save. All three managers are set
 * through setters and must be in place before any handler runs.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.cap4.form.util.Enums.FormCustomFuncAuditEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.BarcodeFilter;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FunctionSymbol;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.InputTypeFileter;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.SystemDataField;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionConditionType;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.BarcodeCorrectionOption;
import com.rentedex.ctp.form.util.Enums.BarcodeType;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.form.util.Enums.TableType;
import com.rentedex.ctp.organization.OrgConstants.ExternalType;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.taglibs.standard.functions.Functions;
import org.springframework.web.servlet.ModelAndView;

/**
 * Each public handler takes the servlet request and response and returns a ModelAndView naming its
 * view. The save and delete handlers return null, because they only change stored state.
 */
public class FormFormulaController extends BaseController {
	/**
	 * Source of published forms by id, used whenever a request carries a non-zero formId or
	 * otherformId.
	 */
	private FormCacheManager formCacheManager;
	/**
	 * Supplies the form currently being designed, when formId is 0. It also renders field input
	 * HTML for the extend dialog.
	 */
	private FormManager formManager;
	/**
	 * Looks up, caches, updates and deletes custom functions by id.
	 */
	private FormCustomFunctionManager formCustomFunctionManager;
	private static final Log LOGGER = CtpLogFactory.getLog(FormFormulaController.class);

	/**
	 * 公式定义页面
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// 加载公式选择界面
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/formula");
		// A missing formId defaults to 0, which selects the editing form instead of a cached one.
		long formId = ReqUtil.getLong(request, "formId", 0); // 当前表单id
		// Non-zero only when fields of a second form should also be offered. Those fields then go
		// to the view as otherFormFieldList.
		long otherFormId = ReqUtil.getLong(request, "otherformId", 0); // 其它表单id
		String formulaStr = ReqUtil.getString(request, "formulaStr", ""); // 原公式
		String needRelationFlowField = ReqUtil.getString(request, "needRelationFlowField", "");// 需要判断关联流程
		// A qsType of "4" skips the whole current-form section below; any other value, with "0" as
		// the default, loads it. The value is escaped for JavaScript because it is echoed back to
		// the view unchanged.
		String qsType = ReqUtil.getString(request, "qsType", "0");
		qsType = Strings.escapeJavascript(qsType);
		FormBean form = null;
		// Resolved before the qsType check because the other-form section at the end also runs
		// when qsType is "4".
		FormBean otherForm = otherFormId != 0 ? formCacheManager.getForm(otherFormId) : null;

		List<FormFieldBean> fieldList = null;
		// Everything in this block needs a current form. With qsType "4" the view gets no form,
		// fieldList, cannotCalcFields, sys or numberList.
		if (!"4".equals(qsType)) {
			if (formId == 0) {
				// 在编辑期
				form = formManager.getEditingForm();
			} else {
				// 直接取缓存
				form = formCacheManager.getForm(formId);
			}
			if (otherFormId != 0) {
				otherForm = formCacheManager.getForm(otherFormId);
			}
			// 提取可以用来做为公式运算的字段
			List<FormFieldBean> tempList = form.getAllFieldBeans();
			// Passing needRelationFlowField through lets a caller keep flow-relation fields. When
			// it is blank, relation fields with no target attribute type, or with a flow relation,
			// are dropped.
			fieldList = this.filterCannotCalcFields(tempList, needRelationFlowField);
			
			
			// Fields are matched by name rather than by identity because filterCannotCalcFields
			// may return the real field bean from findRealFieldBean instead of the original entry.
			// Example: for fields a, b and c where only b is rejected, a and c are collected here
			// and tempList is left as [b].
			List<FormFieldBean> removeList = new ArrayList<FormFieldBean>();
			for (FormFieldBean bean : tempList) {
				for (FormFieldBean field : fieldList) {
					if (bean.getName().equals(field.getName())) {
						removeList.add(bean);
					}
				}
			}
			tempList.removeAll(removeList);
			// When a recognised ExpressionConditionType key is given, mark-type fields (inner
			// mark, mark and sign mark) are taken out of the usable fields. They are not added
			// back to cannotCalcFields, so they appear in neither list.
			String conditionType = ReqUtil.getString(request, "conditionType");
			if(StringUtils.isNotBlank(conditionType) && ExpressionConditionType.getTypeByKey(conditionType)!=null){
				List<FormFieldBean> markFieldList = new ArrayList<FormFieldBean>();
				for (FormFieldBean field : fieldList) {
					if(field.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.BASE_INNER_MARK
							|| field.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.BASE_MARK
							|| field.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.BASE_SIGN_MARK){
						markFieldList.add(field);
					}
				}
				fieldList.removeAll(markFieldList);
			}
			// A LinkedHashMap keeps the system variables in SystemDataField declaration order for
			// the view.
			Map<String, String> sys = new LinkedHashMap<String, String>();
			
			// System data variables are chosen by the other form's type when one is given;
			// otherwise the current form's type is used.
			int formType =  form.getFormType();
			if(otherFormId!=0){
				formType =  otherForm.getFormType();
			}
			
			for (SystemDataField e : SystemDataField.values()) {
			 if(e.isSupport(formType)){
				 // For a form whose isGovDocForm() is true, the ratifyflag variable is left out
				 // even when its form type supports it.
				 if(form.isGovDocForm() && e.getKey().equals("ratifyflag")){
					 continue;
				 }else{
					   sys.put(e.getKey(), e.getText());
				 }
		      }
				
				
			}
			
			
			// Serial numbers of this form that getAccountUnuseSerialNumberList reports as unused.
			// They are handed to the view as numberList.
			List<FormSerialNumberBean> numberList = formCacheManager.getAccountUnuseSerialNumberList(form.getId());
			modelAndView.addObject("form", form);
			modelAndView.addObject("fieldList", fieldList);
			modelAndView.addObject("cannotCalcFields", tempList);
			modelAndView.addObject("sys", sys);
			modelAndView.addObject("numberList", numberList);
		}
		// FormulaVar keys are split by prefix into an org_ map and a date_ map, each kept in enum
		// order. Keys with neither prefix are not offered here.
		Map<String, String> orgMap = new LinkedHashMap<String, String>();
		Map<String, String> date = new LinkedHashMap<String, String>();

		for (FormulaVar e : FormulaVar.values()) {
			if (e.getKey().startsWith("org_")) {
				// needIncludeChild drops the include-child org variables when the A6 flag is on.
				// The unbraced if guards only the put on the next line.
				if(needIncludeChild(e))
				orgMap.put(e.getKey(), e.getText());
			} else if (e.getKey().startsWith("date_")) {
				date.put(e.getKey(), e.getText());
			}
		}
		modelAndView.addObject("org", orgMap);
		modelAndView.addObject("date", date);

		// 收集和外部插件交互的字段批注
		String tipStr = "";
		// Builds a localised list of input component names that are extendable and usable, joined
		// by "、". Mark, sign-mark, document opinion and extended account-department components are
		// left out. Example: names A and B give "A、B、", and the trailing separator is cut off
		// afterwards to leave "A、B".
		for (FormFieldComEnum e : FormFieldComBean.FormFieldComEnum.values()) {
			if (e.getCanExtend() && e.canUse() &&
			// 以下字段属于特殊字段，不在此公式中开放
					e != FormFieldComEnum.BASE_INNER_MARK && e != FormFieldComEnum.BASE_MARK && e != FormFieldComEnum.EDOCFLOWDEALOPITION
					&& e != FormFieldComEnum.BASE_SIGN_MARK&&e!=FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT) {
				tipStr += ResourceUtil.getStringByParams(e.getText()) + "、";
			}
		}
		tipStr = tipStr.substring(0, tipStr.length() - 1);
		modelAndView.addObject("tipStr", tipStr);
		// 公式替换变量显示
		formulaStr = Strings.escapeJavascript(formulaStr);
		modelAndView.addObject("formulaStr", formulaStr);
		// Tells the view whether the formAdvanced plugin is present.
		modelAndView.addObject("isAdvanced", AppContext.hasPlugin("formAdvanced"));
		modelAndView.addObject("qsType", qsType);

		if (otherFormId != 0) {
			List<FormFieldBean> otherFormTempList = otherForm.getAllFieldBeans();

			List<FormFieldBean> otherFormFieldList = new ArrayList<FormFieldBean>();
			// A value like "t1.field3" keeps only the text after the first dot, giving "field3".
			// Without a dot the value becomes "xxx", which is what prepare-write fields are
			// compared against below.
			String targetField = ReqUtil.getString(request, "targetField");
			if (Strings.isNotBlank(targetField) && targetField.contains(".")) {
				targetField = targetField.substring(targetField.indexOf(".") + 1);
			} else {
				targetField = "xxx";
			}
			//是否在替换公式的变量中里面显示
			for (FormFieldBean field : otherFormTempList) {
				InputTypeFileter filter = InputTypeFileter.getEnumByKey(field.getRealInputType());
				if (filter != null) {
					continue;
				}
				if (field.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.PREPAREWRITE) {
					//预写字段关联了目标字段以外的字段时，不在替换公式中显示
					if (Strings.isNotBlank(field.getRefInputName())) {
						if (!field.getRefInputName().equals(targetField)) {
							continue;
						}
					}
				} 

				// The loop variable is replaced by its real field bean. The list therefore holds
				// what findRealFieldBean returns, tagged with canExtend from that bean's own input
				// type.
				field= field.findRealFieldBean();
				field.putExtraAttr("canExtend", field.getInputTypeEnum().getCanExtend());
				otherFormFieldList.add(field);
			}

			modelAndView.addObject("otherForm", otherForm);
			modelAndView.addObject("otherFormFieldList", otherFormFieldList);
		}

		// formType is passed through raw from the request; it is not taken from either form.
		modelAndView.addObject("formType", request.getParameter("formType"));

		return modelAndView;
	}

	/**
	 * 条形码公式定义界面
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView setBarcodeContent(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// 加载公式选择界面
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/setBarCodeContent");
		// As in the other handlers, a formId of 0 means the editing form.
		long formId = ReqUtil.getLong(request, "formId", 0); // 当前表单id
		String formulaStr = ReqUtil.getString(request, "formulaStr", ""); // 原公式
		String fieldName = ReqUtil.getString(request, "fieldName", "");
		FormBean form = null;
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}
		// The field whose barcode content is being defined. Its name and owner table steer the
		// filtering below, so fieldName must name a field of this form.
		FormFieldBean ffb = form.getFieldBeanByName(fieldName);
		// 提取可以用来做为公式运算的字段
		List<FormFieldBean> tempList = form.getAllFieldBeans();
		// The empty flag makes the filter drop relation fields whose target attribute type is null
		// or that are flow relations.
		List<FormFieldBean> filterList = this.filterCannotCalcFields(tempList, "");
		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		// The barcode field itself is never offered. Neither is any field whose relation targets a
		// form relation field. Because && binds tighter than ||, the second test is a single
		// combined condition.
		for (FormFieldBean tempField : filterList) {
			// 当前字段和嵌入公式关联主表字段的从表不能出现在替换公式的变量里面
			if (ffb.getName().equals(tempField.getName()) || tempField.getFormRelation() != null
					&& tempField.getFormRelation().getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_field.getKey()) {
				continue;
			}

			// getFinalInputType(true) is checked against BarcodeFilter. Any matching type, and any
			// LONGTEXT field, is excluded from barcode content.
			BarcodeFilter filter = BarcodeFilter.getEnumByKey(tempField.getFinalInputType(true));
			// 判断需要过滤的字段类型
			if (filter != null) {
				continue;
			} else if (FieldType.LONGTEXT.getKey().equals(tempField.getFieldType())) {
				continue;
			} else {
				// filterField always keeps master fields. It keeps sub-table fields only when the
				// barcode field's own table contains "formson" and is the same table.
				this.filterField(ffb.getOwnerTableName(), tempField, fieldList);
			}
		}

		Map<String, String> orgMap = new LinkedHashMap<String, String>();
		Map<String, String> date = new LinkedHashMap<String, String>();

		// Same org_/date_ split as in index, including the needIncludeChild check, so both pages
		// offer the same variables.
		for (FormulaVar e : FormulaVar.values()) {
			if (e.getKey().startsWith("org_")) {
				if(needIncludeChild(e))
				orgMap.put(e.getKey(), e.getText());
			} else if (e.getKey().startsWith("date_")) {
				date.put(e.getKey(), e.getText());
			}
		}

		// Unlike index, this list ignores any other form and keeps ratifyflag for every form type
		// that supports it.
		Map<String, String> sys = new LinkedHashMap<String, String>();
		int formType =  form.getFormType();
		for (SystemDataField e : SystemDataField.values()) {
         if(e.isSupport(formType)){
				 sys.put(e.getKey(), e.getText());
		      }
		}

		// Barcode types and error-correction options come straight from their enums, in the order
		// those enums return.
		List<BarcodeType> barcodeType = BarcodeType.getAllEnum();
		List<BarcodeCorrectionOption> optionList = BarcodeCorrectionOption.getAllItem();
		// Size choices are the strings "1" through "10".
		List<String> sizeList = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			sizeList.add(String.valueOf(i));
		}
		// Four localised labels in a fixed order: form data, org variables, date variables and
		// system data.
		List<String> dataList = new ArrayList<String>();
		dataList.add(ResourceUtil.getString("form.forminputchoose.formdata"));
		dataList.add(ResourceUtil.getString("form.formula.engin.orgvar.label"));
		dataList.add(ResourceUtil.getString("form.formula.engin.datevar.label"));
		dataList.add(ResourceUtil.getString("form.compute.systemdata.label"));
		modelAndView.addObject("formulaStr", formulaStr);
		modelAndView.addObject("form", form);

		modelAndView.addObject("fieldList", fieldList);
		modelAndView.addObject("org", orgMap);
		modelAndView.addObject("date", date);
		modelAndView.addObject("sys", sys);

		modelAndView.addObject("barcodeType", barcodeType);
		modelAndView.addObject("optionList", optionList);
		modelAndView.addObject("sizeList", sizeList);
		modelAndView.addObject("dataList", dataList);
		return modelAndView;
	}

	/**
	 * Returns false only when SysFlag.sys_isA6Ver is true and the variable is one of the eight
	 * IncludeChild org variables; every other case returns true. The outer if has no braces and
	 * owns the inner if, so with the flag off the key is never checked. Example: with the flag on,
	 * org_currentUserIncludeChildUnitId gives false and org_currentUserUnitId gives true.
	 */
	private boolean needIncludeChild(FormulaVar e) {
		if ((Boolean) SysFlag.sys_isA6Ver.getFlag())
			if (e.getKey().equals(FormulaVar.org_currentUserIncludeChildDepartmentId.getKey())
					|| e.getKey().equals(FormulaVar.org_currentUserIncludeChildUnitId.getKey())
					|| e.getKey().equals(FormulaVar.org_currentUserIncludeChildManagerDepartmentId.getKey())
					|| e.getKey().equals(FormulaVar.org_currentUserIncludeChildLeaderDepartmentId.getKey())
					|| e.getKey().equals(FormulaVar.org_currentUserIncludeChildDeputyPostDepartmentId.getKey())
					|| e.getKey().equals(FormulaVar.org_currentUserIncludeChildSuperiorDeptId.getKey())
					|| e.getKey().equals(FormulaVar.org_currentUserIncludeChildFirstDeptId.getKey())
					|| e.getKey().equals(FormulaVar.org_currentUserIncludeChildDeptAndDeputyPostDeptId.getKey())) {
				return false;
			}

		return true;
	}

	/**
	 * LIKE 公式
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView like(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// 加载公式选择界面
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/function_like");
		// The raw parameter map is read through ParamUtil, while otherformId is read through
		// ReqUtil. Both default to 0.
		Map params = request.getParameterMap();
		long formId = ParamUtil.getLong(params, "formId", 0L); // 当前表单id
		long otherFormId = ReqUtil.getLong(request, "otherformId", 0); // 其它表单id
		String fieldName = ParamUtil.getString(params, "fieldName"); // 当前公式编辑字段名称
		String function_str = ParamUtil.getString(params, "function_str", true); // 原公式
		String qsType = ParamUtil.getString(params, "qsType", "0");
		FormBean form = null;
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}

		FormBean otherForm = null;
		FormFieldBean field = null;
		
		// The edited field comes from the other form when otherformId is set. The candidate fields
		// below always come from the current form.
		if (otherFormId == 0) {
			field = form.getFieldBeanByName(fieldName);
		} else {
			otherForm = formCacheManager.getForm(otherFormId);
			field = otherForm.getFieldBeanByName(fieldName);
		}

		List<FormFieldBean> tempList = form.getAllFieldBeans();
		List<FormFieldBean> masterFields = new ArrayList<FormFieldBean>();
		
		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		// Candidates are VARCHAR fields that are either plain text inputs or outwrite fields whose
		// outwrite input type is text.
		for (FormFieldBean f : tempList) {
			if ((f.getRealInputType().equals(FormFieldComEnum.TEXT.getKey()) || f.getOutwriteFieldInputType() == FormFieldComEnum.TEXT)
					&& f.getFieldType().equals(FieldType.VARCHAR.getKey())) {
					fieldList.add(f);
			}
			// qsType为1时收集主表字段
			if ("1".equals(qsType.trim())) {
				if(f.isMasterField()){
					masterFields.add(f);
				}
			}
		}
		// Master fields pass through filterCannotCalcFields with an empty flag, so flow-relation
		// fields are dropped.
		List<FormFieldBean> masterCalcFields = this.filterCannotCalcFields(masterFields, "");
		if (otherFormId == 0) {
			// A current-form field is shown as "{display}". A field of the other form is shown as
			// "{b<suffix>.display}", where the suffix is its owner table name after the first
			// underscore. For example, table "t_5" and display "Amount" give "{b5.Amount}".
			modelAndView.addObject("fieldDisplay", "{" + field.getDisplay() + "}");
		} else {
			modelAndView.addObject("fieldDisplay",
					"{b" + Functions.substringAfter(field.getOwnerTableName(), "_") + "." + field.getDisplay() + "}");
			modelAndView.addObject("otherForm", otherForm);
		}
		modelAndView.addObject("form", form);
		modelAndView.addObject("field", field);
		modelAndView.addObject("qsType", qsType);
		modelAndView.addObject("masterCalcFields", masterCalcFields);
		modelAndView.addObject("fieldList", fieldList);
		modelAndView.addObject("function_str", function_str);

		return modelAndView;
	}

	/**
	 * 过滤 即可以用于在【公式】界面作为一个公式的变量使用
	 * 
	 * @param tempList
	 * @return
	 * @throws BusinessException
	 */
	private List<FormFieldBean> filterCannotCalcFields(List<FormFieldBean> tempList, String needRelationFlowField)
			throws BusinessException {
		// Keeps the fields that may be used as formula variables. A relation field is dropped when
		// needRelationFlowField is blank and its target attribute type is null or it is a flow
		// relation; a non-blank flag keeps such fields. A field is then dropped when its real
		// input type, or its real bean's outwrite input type, is an InputTypeFileter key.
		// Survivors are added in input order as the real field bean. An empty input gives an empty
		// list.
		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		FormFieldBean temp;
		for (FormFieldBean field : tempList) {
			if (Strings.isBlank(needRelationFlowField) && field.getFormRelation() != null
					&& (field.getFormRelation().getToRelationAttrType() == null || field.getFormRelation().isFormRelationFlow())) {
				continue;
			}
			InputTypeFileter filter = InputTypeFileter.getEnumByKey(field.getRealInputType());
			if (filter == null) {
				temp =  field.findRealFieldBean();
				filter = InputTypeFileter.getEnumByKey(temp.getOutwriteFieldInputType().getKey());
				if (filter == null) {
					// canExtend is read from the original field's input type, not from the real
					// bean's, and stored on the real bean that goes into the list.
					temp.putExtraAttr("canExtend", field.getInputTypeEnum().getCanExtend());
					fieldList.add(temp);
				}
			}
		}
		return fieldList;
	}

	/**
	 * IN 公式
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView in(HttpServletRequest request, HttpServletResponse response) throws BusinessException, CloneNotSupportedException {
		// This dialog builds an IN condition. It renders a multi-value picker for the edited org
		// field and lists the fields or variables whose values can be compared against it.
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/function_in");
		Map params = request.getParameterMap();
		long formId = ParamUtil.getLong(params, "formId", 0L); // 当前表单id
		long otherFormId = ParamUtil.getLong(params, "otherformId", 0L); // 其它表单id
		String fieldName = ParamUtil.getString(params, "fieldName"); // 当前公式编辑字段名称
		// Table of the field being edited. It decides which sub-table fields may appear as
		// candidates.
		String fieldTableName = ParamUtil.getString(params, "fieldTableName"); // 当前公式编辑字段表名
		// Only the exact string "false" limits the no-field branch below to master fields.
		String allowSubFieldAloneUse = ParamUtil.getString(params, "allowSubFieldAloneUse"); // 是否允许子表字段单独使用
		// When this is "true", the department picker is switched to confirm sub-department
		// exclusion.
		String extendSubDep = ParamUtil.getString(params, "extendSubDep"); // 扩展人员按部门选择增加子阶层选择
		FormBean form = null;
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}
		FormBean otherForm=null;
		
		// 提取当前字段
		FormFieldBean ffb = null;
		if(otherFormId==0){
			ffb = form.getFieldBeanByName(fieldName);
		}else{
			otherForm = formCacheManager.getForm(otherFormId);
			ffb = otherForm.getFieldBeanByName(fieldName);
		}
		// Opening fragment of the picker input. Component attributes are appended for org types,
		// and it is closed with "/>" after the switch.
		String compHtml = "<input type='text' id='fieldvalue1' name='fieldvalue1' ";
		List<String> optionList = new ArrayList<String>();
		List<String> valueList = new ArrayList<String>();
		// Stays TEXT unless an org type is found. With TEXT no case of the switch matches, and the
		// input is left as a plain text box.
		FormFieldComEnum inputType = FormFieldComEnum.TEXT;
		if (ffb != null) {
			ffb= (FormFieldBean) ffb.clone();
			FormFieldBean finalFfb = ffb.findRealFieldBean();

			// An outwrite field is treated as its outwrite input type, so the org checks and the
			// switch below see its actual component.
			if (finalFfb.getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
				finalFfb.setInputType(finalFfb.getOutwriteFieldInputType().getKey());
			}

			if (FormFieldComEnum.EXTEND_MEMBER == finalFfb.getInputTypeEnum() || FormFieldComEnum.EXTEND_ACCOUNT == finalFfb.getInputTypeEnum()
					|| FormFieldComEnum.EXTEND_DEPARTMENT == finalFfb.getInputTypeEnum() || FormFieldComEnum.EXTEND_LEVEL == finalFfb.getInputTypeEnum()
					|| FormFieldComEnum.EXTEND_POST == finalFfb.getInputTypeEnum()) {
				// Single-value org types map to their multi-value enum by prefixing "multi" to the
				// input type key, which is the form the switch cases expect.
				inputType = FormFieldComEnum.getEnumByKey("multi" + finalFfb.getInputType());
				// Department options depend on the field's external type. Inner departments get
				// eleven current-user department variables, Interconnect1 gets two external
				// superior-department variables, and Interconnect2 gets one external department
				// variable.
				if(FormFieldComEnum.EXTEND_DEPARTMENT == finalFfb.getInputTypeEnum()){
                    if(finalFfb.getExternalType() == ExternalType.Inner.ordinal()){
						optionList.add(FormulaVar.org_currentUserIncludeChildDepartmentId.getText());
						optionList.add(FormulaVar.org_currentUserManagerDepartmentId.getText());
						optionList.add(FormulaVar.org_currentUserIncludeChildManagerDepartmentId.getText());
                        optionList.add(FormulaVar.org_currentUserLeaderDepartmentId.getText()); // 部门主管
						optionList.add(FormulaVar.org_currentUserIncludeChildLeaderDepartmentId.getText()); // 部门主管
                        optionList.add(FormulaVar.org_currentUserDeputyPostDepartmentId.getText());
                        optionList.add(FormulaVar.org_currentUserIncludeChildDeputyPostDepartmentId.getText());
                        optionList.add(FormulaVar.org_currentUserDeptAndDeputyPostDeptId.getText());
                        optionList.add(FormulaVar.org_currentUserIncludeChildDeptAndDeputyPostDeptId.getText());
						optionList.add(FormulaVar.org_currentUserIncludeChildSuperiorDeptId.getText());
						optionList.add(FormulaVar.org_currentUserIncludeChildFirstDeptId.getText());
                    } else if(finalFfb.getExternalType() == ExternalType.Interconnect1.ordinal()){
                    	//上级关联部门
						optionList.add(FormulaVar.org_currentUserManagerExternalSuperiorDepartmentId.getText());
						optionList.add(FormulaVar.org_currentUserIncludeChildManagerExternalSuperiorDepartmentId.getText());
                    } else if(finalFfb.getExternalType() == ExternalType.Interconnect2.ordinal()){
                    	//关联部门
						optionList.add(FormulaVar.org_currentUserManagerExternalDepartmentId.getText());//关联部门
                    }
				} else if (FormFieldComEnum.EXTEND_ACCOUNT == finalFfb.getInputTypeEnum()) {
					optionList.add(FormulaVar.org_currentUserIncludeChildUnitId.getText());
				}
			}
			String panels = "";
			// Each case appends a comp attribute for the people selector. Its panels and
			// selectType follow the org kind. The Java escapes produce backslash-quote pairs
			// inside the attribute value.
			switch (inputType) {
			case EXTEND_MULTI_MEMBER:
				// Members normally get seven panels. When the member field's external type is
				// Interconnect1, only JoinOrganization is offered.
				panels = "Department,Team,Post,Level,Outworker,RelatePeople,JoinOrganization";
                if(finalFfb.getExternalType() == ExternalType.Interconnect1.ordinal()){//人员字段类型为关联组织
                    panels = "JoinOrganization";
                }
                compHtml = compHtml + "class='comp'"
						+ " comp = 'type:\\\"selectPeople\\\",isNeedCheckLevelScope:false,showBtn:true,extendWidth:true,mode:\\\"open\\\",panels:\\\"" + panels + "\\\",minSize:0,selectType:\\\"Member\\\"'";
				break;
			case EXTEND_MULTI_DEPARTMENT:
				// Departments default to the Department panel. Interconnect1 switches to
				// JoinOrganization and adds showExternalType, and Interconnect2 switches to
				// JoinAccount.
				panels = "Department";
				String  showExternalType = "";
                if(finalFfb.getExternalType() == ExternalType.Interconnect1.ordinal()){//部门字段类型为关联组织
                    panels = "JoinOrganization";
                    showExternalType = ",showExternalType: \\\"1\\\"";
                } else if (finalFfb.getExternalType() == ExternalType.Interconnect2.ordinal()){
					panels = "JoinAccount";
				}
				compHtml = compHtml + "class='comp' comp = 'type:\\\"selectPeople\\\",showBtn:true,extendWidth:true,mode:\\\"open\\\",panels:\\\"" + panels + "\\\""+showExternalType+","
						+ "isAllowContainsChildDept:true,isConfirmExcludeSubDepartment:false,selectType:\\\"Department\\\",minSize:0'";
				break;
			case EXTEND_MULTI_LEVEL:
				compHtml = compHtml + "class='comp' comp = 'type:\\\"selectPeople\\\",showBtn:true,extendWidth:true,mode:\\\"open\\\",panels:\\\"Level\\\",minSize:0,selectType:\\\"Level\\\"'";
				break;
			case EXTEND_MULTI_POST:
                // Posts use the Post panel, or JoinPost when the external type is Interconnect1.
                panels = "Post";
                if(finalFfb.getExternalType() == ExternalType.Interconnect1.ordinal()){//岗位字段类型为关联组织
                    panels = "JoinPost";
                }
				compHtml = compHtml + "class='comp' comp = 'type:\\\"selectPeople\\\",showBtn:true,extendWidth:true,mode:\\\"open\\\",panels:\\\"" + panels + "\\\",minSize:0,selectType:\\\"Post\\\"'";
				break;
			case EXTEND_MULTI_ACCOUNT:
				compHtml = compHtml + "class='comp' comp = 'type:\\\"selectPeople\\\",showBtn:true,extendWidth:true,mode:\\\"open\\\",panels:\\\"Account\\\",minSize:0,selectType:\\\"Account\\\"'";
				break;
			}
			compHtml += "/>";

			// Only the department picker string contains isConfirmExcludeSubDepartment:false, so
			// this replace changes nothing for the other pickers.
			if (Strings.isNotBlank(extendSubDep) && "true".equals(extendSubDep)) {

				compHtml = compHtml.replaceAll("isConfirmExcludeSubDepartment:false", "isConfirmExcludeSubDepartment:true");

			}

			modelAndView.addObject("compHtml", compHtml);
			modelAndView.addObject("externalType", finalFfb.getExternalType());
			// For the current form, candidates are fields of the multi-value kind matching the
			// edited single-value org field. For example, a member field is offered only
			// multi-member fields.
			if (otherFormId == 0) {
				modelAndView.addObject("fieldDisplay", "{" + ffb.getDisplay() + "}");
				List<FormFieldBean> tempList = form.getAllFieldBeans();

				List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
				// A blank fieldTableName falls back to the edited field's own table before the
				// scope is worked out.
				if (Strings.isBlank(fieldTableName))
					fieldTableName = ffb.getOwnerTableName();
				// Table scope: a master table name keeps only master fields, and a sub-table name
				// keeps master fields plus fields of that same sub-table. A blank name, or one
				// with neither suffix, keeps every field.
				boolean isMaster = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.MASTER.getTableSufName()));
				boolean isSlave = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.SLAVE.getTableSufName()));
				for (FormFieldBean f : tempList) {
					if (isMaster) {
						if (!f.isMasterField())
							continue;
					} else if (isSlave) {
						// 子表
						if (!f.isMasterField()) {
							if (!f.getOwnerTableName().equals(fieldTableName)) {
								continue;
							}
						}
					}
					// LONGTEXT fields are never candidates.
					if (Enums.FieldType.LONGTEXT.getKey().equals(f.getFieldType()))
						continue;
					// The five checks pair each single-value org type with its multi-value
					// counterpart. An edited field of any other type leaves fieldList empty.
					if (FormFieldComEnum.EXTEND_MEMBER.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_POST.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_LEVEL.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
				}
				modelAndView.addObject("fieldList", fieldList);
			}
			else {
				// In the other-form branch fieldTableName is not defaulted, so a blank value
				// applies no table scope. Candidates are still drawn from the current form.
				modelAndView.addObject("fieldDisplay",
						"{b" + Functions.substringAfter(ffb.getOwnerTableName(), "_") + "." + ffb.getDisplay() + "}");
				List<FormFieldBean> tempList = form.getAllFieldBeans();

				List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();

				boolean isMaster = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.MASTER.getTableSufName()));
				boolean isSlave = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.SLAVE.getTableSufName()));
				for (FormFieldBean f : tempList) {
					if (isMaster) {
						if (!f.isMasterField())
							continue;
					}
					else if ( isSlave) {
						// 子表
						if (!f.isMasterField()) {
							if (!f.getOwnerTableName().equals(fieldTableName)) {
								continue;
							}
						}
					}
					if (Enums.FieldType.LONGTEXT.getKey().equals(f.getFieldType()))
						continue;
					if (FormFieldComEnum.EXTEND_MEMBER.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_POST.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if (FormFieldComEnum.EXTEND_LEVEL.getKey().equals(ffb.getFinalInputType(true))) {
						if (FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(f.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
				}
				modelAndView.addObject("fieldList", fieldList);
				modelAndView.addObject("otherForm", otherForm);
			}
		} else {
			// No field bean was found, so fieldName is read as a FormulaVar key for a current-user
			// org variable and mapped to the matching multi-value component type.
			if (FormulaVar.org_currentUserId.getKey().equals(fieldName)) {
				inputType = FormFieldComEnum.EXTEND_MULTI_MEMBER;
			} else if (FormulaVar.org_currentUserDepartmentId.getKey().equals(fieldName)
					|| FormulaVar.org_currentUserSuperiorDeptId.getKey().equals(fieldName)
					|| FormulaVar.org_currentUserFirstDeptId.getKey().equals(fieldName)) {
				inputType = FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
			} else if (FormulaVar.org_currentUserPostId.getKey().equals(fieldName)) {
				inputType = FormFieldComEnum.EXTEND_MULTI_POST;
			} else if (FormulaVar.org_currentUserJobLevelId.getKey().equals(fieldName)) {
				inputType = FormFieldComEnum.EXTEND_MULTI_LEVEL;
			} else if (FormulaVar.org_currentUserUnitId.getKey().equals(fieldName)) {
				inputType = FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
			}
			// Fields come from the other form when one is given, and otherwise from the current
			// form. A blank fieldTableName defaults to that form's master table name.
			List<FormFieldBean> formFieldBeanList = null;
			if (otherFormId == 0) {
				formFieldBeanList = form.getAllFieldBeans();

				if (Strings.isBlank(fieldTableName)) {
					fieldTableName = form.getMasterTableBean().getTableName();
				}
			} else {
				formFieldBeanList = otherForm.getAllFieldBeans();

				if (Strings.isBlank(fieldTableName)) {
					fieldTableName = otherForm.getMasterTableBean().getTableName();
				}
			}
			// Master fields always qualify. Other fields qualify only when allowSubFieldAloneUse
			// is not "false" and they belong to fieldTableName.
			for (FormFieldBean formFieldBean : formFieldBeanList) {
				if (formFieldBean.isMasterField()
						|| (!"false".equals(allowSubFieldAloneUse) && (Strings.isBlank(fieldTableName) || formFieldBean.getOwnerTableName()
								.equals(fieldTableName)))) {
					FormFieldBean realFormFieldBean = formFieldBean.findRealFieldBean();
					// An outwrite field qualifies when its outwrite input type equals the mapped
					// type. Any other field qualifies when its real input type equals it. A TEXT
					// mapping admits only outwrite text fields.
					if (realFormFieldBean.getInputTypeEnum() == FormFieldComEnum.OUTWRITE
							&& realFormFieldBean.getOutwriteFieldInputType().getKey().equals(inputType.getKey())) {
						// optionList holds the display names and valueList the matching field
						// references at the same index: "{display}" for the current form,
						// "{b<table suffix>.display}" for the other form.
						optionList.add(formFieldBean.getDisplay());
						if (otherFormId == 0) {
							valueList.add("{" + formFieldBean.getDisplay() + "}");
						} else {
							valueList.add("{b" + Functions.substringAfter(formFieldBean.getOwnerTableName(), "_") + "."
									+ formFieldBean.getDisplay() + "}");
						}
					} else if (inputType != FormFieldComEnum.TEXT) {
						if (inputType == realFormFieldBean.getInputTypeEnum()) {
							optionList.add(formFieldBean.getDisplay());
							if (otherFormId == 0) {
								valueList.add("{" + formFieldBean.getDisplay() + "}");
							} else {
								valueList.add("{b" + Functions.substringAfter(formFieldBean.getOwnerTableName(), "_") + "."
										+ formFieldBean.getDisplay() + "}");
							}
						}
					}

				}
			}
			// Variables are shown in square brackets with their enum text, unlike the braces used
			// for fields. fieldName must therefore be a FormulaVar key here, since its text is
			// read without a check.
			modelAndView.addObject("fieldDisplay", "[" + FormulaVar.getEnumByKey(fieldName).getText() + "]");
		}
		// When ffb was found, these lists hold only the department or account variable texts.
		// valueList stays empty on that path.
		modelAndView.addObject("optionList", optionList);
		modelAndView.addObject("valueList", valueList);
		modelAndView.addObject("fieldName", fieldName);

		return modelAndView;
	}

	/**
	 * 日期公式
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView dateCal(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// 加载公式选择界面
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/function_date");
		Map params = request.getParameterMap();
		long formId = ParamUtil.getLong(params, "formId", 0L); // 当前表单id
		String fieldName = ParamUtil.getString(params, "fieldName"); // 当前公式编辑字段名称
		// Field type requested by the page. It is compared case-insensitively against each field's
		// type.
		String fieldType = ParamUtil.getString(params, "fieldType"); // 字段类型
		String function_str = ParamUtil.getString(params, "function_str", true); // 原公式
		// Defaults to "" so the contains and filterField checks below never see null.
		String fieldTableName = ParamUtil.getString(params, "fieldTableName", ""); 		// 当前公式编辑字段表名
		// The value "conditionType_hign_auth" selects the condition-page rule for table scope used
		// below.
		String conditionType =  ParamUtil.getString(params, "conditionType");        //填写条件公式界面
		FormBean form = null;
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}
		// 提取当前字段
		FormFieldBean field = form.getFieldBeanByName(fieldName);

		List<FormFieldBean> tempList = form.getAllFieldBeans();

		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		for (FormFieldBean f : tempList) {
			// In the conditionType_hign_auth mode, a table name without "formson" is blanked, so
			// filterField keeps every field of the matching type. Otherwise the name is passed as
			// given. Example: "formmain_1" with that mode admits sub-table fields; without it they
			// are excluded.
			if (f.getFieldType().equalsIgnoreCase(fieldType)) {
				   if("conditionType_hign_auth".equals(conditionType))
    	               filterField(fieldTableName.contains("formson")?fieldTableName:"", f, fieldList);
				   else 
					   filterField(fieldTableName, f, fieldList);
           
			}
			// A TIMESTAMP request also admits DATETIME fields. This test and the one above cannot
			// both hold for the same field, so no field is added twice.
			if (("TIMESTAMP".equalsIgnoreCase(fieldType) && "DATETIME".equals(f.getFieldType()))) {
				if("conditionType_hign_auth".equals(conditionType))
	               filterField(fieldTableName.contains("formson")?fieldTableName:"", f, fieldList);
				else
				   filterField(fieldTableName, f, fieldList);
			}
		}
		// The incoming symbol is normalised. differDate, or the yearday field, shows "-" and uses
		// differDate, except that yearday keeps its original function_str. differDateTime shows
		// "-". Plain "+" or "-" is kept for display and becomes calcDateTime for a DATETIME field
		// or calcDate for a TIMESTAMP field.
		String function_display = "";
		if (function_str.equals(FunctionSymbol.differDate.getKey()) || "yearday".equals(fieldName)) {
			function_display = "-";
			if (!"yearday".equals(fieldName))
				function_str = FunctionSymbol.differDate.getKey();
		} else if (function_str.equals(FunctionSymbol.differDateTime.getKey())) {
			function_display = "-";
			function_str = FunctionSymbol.differDateTime.getKey();
		} else if ("+".equals(function_str) || "-".equals(function_str)) {
			function_display = function_str;
			// This branch reads the edited field's type, so fieldName must resolve to a field of
			// the form whenever "+" or "-" is passed.
			if (field.getFieldType().equals(FieldType.DATETIME.getKey())) {
				function_str = FunctionSymbol.calcDateTime.getKey();
			} else if (field.getFieldType().equals(FieldType.TIMESTAMP.getKey())) {
				function_str = FunctionSymbol.calcDate.getKey();
			}
		}
		
		// The default of -1 separates a missing parameter from 0; both mean there is no other form
		// to show.
		long otherFormId = ReqUtil.getLong(request, "otherformId", -1); 
		if(otherFormId!=0&&otherFormId!=-1){
			FormBean otherForm = formCacheManager.getForm(otherFormId);
			modelAndView.addObject("otherForm", otherForm);
		}
		// Unlike index, the date variables are passed as the enum constants themselves rather than
		// as a key-to-text map.
		List<FormulaVar> date = new ArrayList<FormulaVar>();
		for (FormulaVar e : FormulaVar.values()) {
			if (e.getKey().startsWith("date_")) {
				date.add(e);
			}
		}
		modelAndView.addObject("date", date);
		modelAndView.addObject("form", form);
		modelAndView.addObject("field", field);
		modelAndView.addObject("fieldList", fieldList);
		modelAndView.addObject("function_str", function_str);
		modelAndView.addObject("function_display", function_display);

		return modelAndView;
	}

	/**
	 * Appends f when it is a master field, when fieldTableName is blank, or when fieldTableName
	 * contains "formson" and equals f's owner table. Example: with "formson_3", a field of
	 * formson_3 is added and one of formson_4 is not. With a non-blank name lacking "formson",
	 * sub-table fields are never added.
	 */
	private void filterField(String fieldTableName, FormFieldBean f, List<FormFieldBean> fieldList) {
		if (f.isMasterField())
			fieldList.add(f);
		else {
			if (Strings.isBlank(fieldTableName))
				fieldList.add(f);
			else {
				if (fieldTableName.contains("formson") && fieldTableName.equals(f.getOwnerTableName()))
					fieldList.add(f);
			}
		}
	}

	/**
	 * 数字取模公式
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException 
	 */
	public ModelAndView getMod(HttpServletRequest request, HttpServletResponse response) throws BusinessException, CloneNotSupportedException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/function_mod");
		Map params = request.getParameterMap();
		long formId = ParamUtil.getLong(params, "formId", 0L); // 当前表单id
		String fieldName = ParamUtil.getString(params, "fieldName"); // 当前公式编辑字段名称
		// A single field name compared with equals, so only one field can be excluded.
		String filterFields = ParamUtil.getString(params, "filterFields"); // 需要排除的字段名称
		String fieldTableName = ParamUtil.getString(params, "fieldTableName", ""); // 当前公式编辑字段表名
		FormBean form = null;
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}
		// 提取当前字段
		FormFieldBean field = form.getFieldBeanByName(fieldName);

		List<FormFieldBean> tempList = form.getAllFieldBeans();

		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		for (FormFieldBean f : tempList) {
			// Only DECIMAL fields other than the excluded one are offered, scoped by table through
			// filterField.
			if (!f.getName().equals(filterFields) && f.getFieldType().equals(FieldType.DECIMAL.getKey())) {
				// 需要判断是表内还是主表
				filterField(fieldTableName, f, fieldList);
			}
		}
		modelAndView.addObject("form", form);
		modelAndView.addObject("field", field);
		modelAndView.addObject("fieldList", fieldList);
		return modelAndView;
	}

	/**
	 * 扩展属性公式
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException 
	 */
	public ModelAndView extend(HttpServletRequest request, HttpServletResponse response) throws BusinessException, CloneNotSupportedException {
		// 加载公式选择界面
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/extend");
		Map params = request.getParameterMap();
		long formId = ParamUtil.getLong(params, "formId", 0L); // 当前表单id
		// When non-zero, the edited field is read from this form and the candidate list further
		// down is built.
		long otherFormId = ParamUtil.getLong(params, "otherformId", 0L); // 其它表单id
		String fieldName = ParamUtil.getString(params, "fieldName"); // 当前公式编辑字段名称
		String fieldTableName = ParamUtil.getString(params, "fieldTableName"); // 当前公式编辑字段表名
		String extendSubDep = ParamUtil.getString(params, "extendSubDep"); // 扩展人员按部门选择增加子阶层选择
		FormBean form = null;
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}
		FormBean otherForm = null;
		// 提取当前字段
		FormFieldBean field = null;
		// Set when the name is not a field of either form but a master-table system field such as
		// a flow state.
		boolean isSystem = false;
		if (otherFormId == 0) {
			field = form.getFieldBeanByName(fieldName);
		} else {
			otherForm = formCacheManager.getForm(otherFormId);
			field = otherForm.getFieldBeanByName(fieldName);
		}
		// Names missing from both forms are resolved as MasterTableField entries. The name must be
		// one of them, since its bean is used without a check.
		if (field == null) {
			// 提取上述字段体系内没有的字段 当前表单的流程字段
			field = Enums.MasterTableField.getEnumByKey(fieldName).getFormFieldBean();
			isSystem = true;
		}
		field = (FormFieldBean) field.clone();
		
		String html = "";
		StringBuffer sb = new StringBuffer("");
		// The real bean decides how the value input is rendered. The field itself supplies the
		// name, display and type used in matching.
		FormFieldBean realField = field.findRealFieldBean();
		// 流程属性
		if (field.getName().equals(SystemDataField.approvalState.getKey())) {
			sb.append("<input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_tb_5' id='UnflowFormDataLockState_" + Enums.FormDataStateEnum.FLOW_DRAFT.getKey() + "' name='"
					+ "UnflowFormDataLockState" + "' value='" + Enums.FormDataStateEnum.FLOW_DRAFT.getKey() + "' text=''/>"
					+ "<span class='padding_t_5'>" + Enums.FormDataStateEnum.FLOW_DRAFT.getText() + "</span>");
			sb.append("<br/><input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_b_5' id='UnflowFormDataLockState_"
					+ Enums.FormDataStateEnum.FLOW_UNAUDITED.getKey() + "' name='" + "UnflowFormDataLockState" + "' value='" + Enums.FormDataStateEnum.FLOW_UNAUDITED.getKey()
					+ "'/><span class='padding_t_5'>" + Enums.FormDataStateEnum.FLOW_UNAUDITED.getText() + "</span>");
			sb.append("<br/><input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_b_5' id='UnflowFormDataLockState_"
					+ Enums.FormDataStateEnum.FLOW_AUDITEDPASS.getKey() + "' name='" + "UnflowFormDataLockState" + "' value='" + Enums.FormDataStateEnum.FLOW_AUDITEDPASS.getKey()
					+ "'/><span class='padding_t_5'>" + Enums.FormDataStateEnum.FLOW_AUDITEDPASS.getText() + "</span>");
			sb.append("<br/><input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_b_5' id='UnflowFormDataLockState_"
					+ Enums.FormDataStateEnum.FLOW_AUDITEDUNPASS.getKey() + "' name='" + "UnflowFormDataLockState" + "' value='"
					+ Enums.FormDataStateEnum.FLOW_AUDITEDUNPASS.getKey() + "'/><span class='padding_t_5'>" + Enums.FormDataStateEnum.FLOW_AUDITEDUNPASS.getText() + "</span>");
			html = sb.toString();
		}
		// 存档属性
		else if (field.getName().equals(SystemDataField.ratifyState.getKey())) {
			sb.append("<input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_tb_5' id='FlowFormDataVouchState_"
					+ Enums.FormDataRatifyFlagEnum.FLOW_UNVOUCH.getKey() + "' name='" + "FormDateSate_VOUCH" + "' value='" + Enums.FormDataRatifyFlagEnum.FLOW_UNVOUCH.getKey()
					+ "'/>" + Enums.FormDataRatifyFlagEnum.FLOW_UNVOUCH.getText());
			sb.append("<br/><input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_b_5' id='FlowFormDataVouchState_"
					+ Enums.FormDataRatifyFlagEnum.FLOW_VOUCHPASS.getKey() + "' name='" + "FormDateSate_VOUCH" + "' value='" + Enums.FormDataRatifyFlagEnum.FLOW_VOUCHPASS.getKey()
					+ "'/>" + Enums.FormDataRatifyFlagEnum.FLOW_VOUCHPASS.getText());
			sb.append("<br/><input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_b_5' id='FlowFormDataVouchState_"
					+ Enums.FormDataRatifyFlagEnum.FLOW_VOUCHUNPASS.getKey() + "' name='" + "FormDateSate_VOUCH" + "' value='" + Enums.FormDataRatifyFlagEnum.FLOW_VOUCHUNPASS.getKey()
					+ "'/>" + Enums.FormDataRatifyFlagEnum.FLOW_VOUCHUNPASS.getText());
			html = sb.toString();
		}
		// 归档属性
		else if (field.getName().equals(SystemDataField.flowState.getKey())) {
			sb.append("<input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_tb_5' id='FlowState_" + Enums.FromDataFinishedFlagEnum.END_NO.getKey()
					+ "' name='FlowState' value='" + Enums.FromDataFinishedFlagEnum.END_NO.getKey() + "'/>" + Enums.FromDataFinishedFlagEnum.END_NO.getText());
			sb.append("<br/><input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_b_5' id='FlowState_" + Enums.FromDataFinishedFlagEnum.END_YES.getKey()
					+ "' name='FlowState' value='" + Enums.FromDataFinishedFlagEnum.END_YES.getKey() + "'/>" + Enums.FromDataFinishedFlagEnum.END_YES.getText());
			sb.append("<br/><input type='checkbox' style='width:30px;height:14px;' class='xdBehavior_Boolean padding_b_5' id='FlowState_" + Enums.FromDataFinishedFlagEnum.STOP.getKey()
					+ "' name='FlowState' value='" + Enums.FromDataFinishedFlagEnum.STOP.getKey() + "'/>" + Enums.FromDataFinishedFlagEnum.STOP.getText());
			html = sb.toString();
		}
		else if (realField.getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
			if ("DATETIME".equals(realField.getFieldType()) || "TIMESTAMP".equals(realField.getFieldType())) {
				html = formManager.getFieldHTML(form, realField, null);
			}
			else if ("DECIMAL".equals(realField.getFieldType())) {
				html = formManager.getFieldHTML(form, realField, null);
			}
			else if ("VARCHAR".equals(realField.getFieldType())) {
				// 文本类型
				if (realField.getFormatType() != null && !"".equals(realField.getFormatType()) && !"flowTitle".equals(realField.getFormatType())) {
					//如果枚举字段需要判断字典的级别
					 if("select".equals(realField.getFormatType())){
						 long formatEnumId = realField.getFormatEnumId();
					     if(formatEnumId!=0){
					    	int formatEnumLevel =  realField.getFormatEnumLevel();
					    	// At enum level 0 a cloned bean is turned into a select on the format
					    	// enum and rendered normally. A deeper level renders a text box that
					    	// calls selectEnums with the enum id and level.
					    	if(formatEnumLevel==0){
					    		FormFieldBean cloneField = (FormFieldBean) realField.clone();
					    		cloneField.setInputType("select");
					    		cloneField.setEnumId(formatEnumId);
					    		cloneField.setEnumLevel(0);
					    		cloneField.setIsFinalChild(realField.isFormatEnumIsFinalChild());
					    		html = formManager.getFieldHTML(form, cloneField, null);
					    	}else{
					    		html = "<input type='text' value='' onclick='selectEnums(\""+formatEnumId+"\",\""+formatEnumLevel+"\")'>";
					    	}
					    	
					     }else{
					    	html = "<input type='text' value='' onclick='selectEnums()'>"; 
					     }
					    
					 }else{
						 field.setInputType(realField.getFormatType());
						 html = formManager.getFieldHTML(form, realField, null);
					 }
				}
				else {
					// A VARCHAR outwrite field with no usable format type is rendered as plain
					// text through a clone with input type "text".
					FormFieldBean cloneField = (FormFieldBean) realField.clone();
		    		cloneField.setInputType("text");
		    		html = formManager.getFieldHTML(form, cloneField, null);
				}
			}
		}
		else {
			//判断字段是否是枚举级别
			 if((realField.getInputTypeEnum() == FormFieldComEnum.SELECT) && 0!=realField.getEnumLevel()){
				 html = "<input type='text' value='' onclick='selectEnums(\""+ realField.getEnumId()+"\",\""+realField.getEnumLevel()+"\")'>";
			 }else{
				// is_extend_get_html is present only for the duration of this render call and is
				// removed straight after it, so the flag does not stay on the bean.
				realField.putExtraAttr("is_extend_get_html", true); 
				html = formManager.getFieldHTML(form, realField, null);
				realField.getExtraMap().remove("is_extend_get_html");
				// String.replace changes every "style='" in the html, so each styled element of an
				// org control gets width:200px prepended.
				if(realField.getInputTypeEnum().isOrg()){ 
					//组织类控件设置固定宽度
					html = html.replace("style='", "style='width:200px;");
				}
			 }
		}
		modelAndView.addObject("realField", realField);
		if (Strings.isNotBlank(extendSubDep) && "true".equals(extendSubDep)) {

			// Applied to the rendered html so an org department picker can confirm sub-department
			// exclusion, as in the IN dialog.
			html = html.replaceAll("isConfirmExcludeSubDepartment:false", "isConfirmExcludeSubDepartment:true");

		}
		String fieldDisplay = null;
		// Current-form fields display as "{display}", and system fields use the MasterTableField
		// text. For the other form, the table suffix comes from the field's owner table, or from
		// the master table for system fields.
		if (otherFormId == 0) {
			if (isSystem) {
				fieldDisplay = "{" + Enums.MasterTableField.getEnumByKey(fieldName).getText() + "}";
			} else {
				fieldDisplay = "{" + field.getDisplay() + "}";
			}
		} else {
			if (isSystem) {
				fieldDisplay = "{b" + Functions.substringAfter(otherForm.getMasterTableBean().getTableName(), "_") + "." + field.getDisplay() + "}";
			} else {
				fieldDisplay = "{b" + Functions.substringAfter(field.getOwnerTableName(), "_") + "." + field.getDisplay() + "}";
			}
			// 提取当前字段候选字段
			if (!isSystem) {
				List<FormFieldBean> tempList = form.getAllFieldBeans();
				List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
				boolean isMaster = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.MASTER.getTableSufName()));
				boolean isSlave = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.SLAVE.getTableSufName()));
				for (FormFieldBean f : tempList) {
					if (isMaster) {
						if (!f.isMasterField())
							continue;
					} else if (isSlave) {
						// 子表
						if (!f.isMasterField()) {
							if (!f.getOwnerTableName().equals(fieldTableName)) {
								continue;
							}
						}
					}
					InputTypeFileter filter = InputTypeFileter.getEnumByKey(f.getFinalInputType());
					FormFieldBean rf = f.findRealFieldBean();
					if (filter == null && f.getFinalInputType(true).equals(field.getFinalInputType(true))
							&& rf.getExternalType().equals(realField.getExternalType())
							&& f.getFinalFieldType().equals(field.getFinalFieldType())) {
						// 字段类型一致的加入候选字段
						fieldList.add(f);
					}
					//子表弹框：左值可以选择不一样类型的字段
					if(FormFieldComEnum.EXTEND_MEMBER.getKey().equals(f.getFinalInputType(true)) && rf.getExternalType() == ExternalType.Inner.ordinal()){
						if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if(FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(f.getFinalInputType(true))){
						if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if(FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(f.getFinalInputType(true)) && rf.getExternalType() == ExternalType.Inner.ordinal()){
						if (FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if(FormFieldComEnum.EXTEND_POST.getKey().equals(f.getFinalInputType(true)) && rf.getExternalType() == ExternalType.Inner.ordinal()){
						if (FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
					if(FormFieldComEnum.EXTEND_LEVEL.getKey().equals(f.getFinalInputType(true))){
						if (FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
				}
				
				modelAndView.addObject("otherForm", otherForm);
				modelAndView.addObject("fieldList", fieldList);
			}
		}
		// The include options apply when either the edited field or its real bean has a
		// multi-value org input type.
		boolean showInclude = false;
		//判断传进来的值
		FormFieldComEnum comEnum = FormFieldComEnum.getEnumByKey(field.getFinalInputType(true));
		FormFieldComEnum comEnum1 = FormFieldComEnum.getEnumByKey(realField.getFinalInputType(true));
		showInclude = ((null != comEnum) && comEnum.isMultiOrg()) || ((null!= comEnum1) && comEnum1.isMultiOrg());
		modelAndView.addObject("showInclude", showInclude);
		// For the current form, fields of the same kind, single-value or multi-value, are listed
		// unless they are LONGTEXT or the field itself. Member, department and post fields must
		// also be Inner. Both lists are published under the same fieldList key.
		if (showInclude && otherFormId == 0) {
			if (Strings.isBlank(fieldTableName))
				fieldTableName = field.getOwnerTableName();
			List<FormFieldBean> tempList = form.getAllFieldBeans();
			List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
			boolean isMaster = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.MASTER.getTableSufName()));
			boolean isSlave = (Strings.isNotBlank(fieldTableName) && fieldTableName.contains(TableType.SLAVE.getTableSufName()));
			for (FormFieldBean f : tempList) {
				if (isMaster) {
					if (!f.isMasterField())
						continue;
				} else if (isSlave) {
					// 子表
					if (!f.isMasterField()) {
						if (!f.getOwnerTableName().equals(fieldTableName)) {
							continue;
						}
					}
				}
				if (Enums.FieldType.LONGTEXT.getKey().equals(f.getFieldType()))
					continue;
				if (f.getName().equals(field.getName()))// 排除自己
					continue;
				FormFieldBean rf = f.findRealFieldBean();
				if (FormFieldComEnum.EXTEND_MEMBER.getKey().equals(f.getFinalInputType(true)) || FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(f.getFinalInputType(true))) {
					if(rf.getExternalType() == ExternalType.Inner.ordinal()){
						if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
				}
				if (FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(f.getFinalInputType(true)) || FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(f.getFinalInputType(true))) {
					if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(field.getFinalInputType(true))) {
						fieldList.add(f);
					}
				}
				if (FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(f.getFinalInputType(true)) || FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(f.getFinalInputType(true))) {
					if(rf.getExternalType() == ExternalType.Inner.ordinal()){
						if (FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
				}
				if (FormFieldComEnum.EXTEND_POST.getKey().equals(f.getFinalInputType(true)) || FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(f.getFinalInputType(true))) {
					if(rf.getExternalType() == ExternalType.Inner.ordinal()){
						if (FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(field.getFinalInputType(true))) {
							fieldList.add(f);
						}
					}
				}
				if (FormFieldComEnum.EXTEND_LEVEL.getKey().equals(f.getFinalInputType(true)) || FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(f.getFinalInputType(true))) {
					if (FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(field.getFinalInputType(true))) {
						fieldList.add(f);
					}
				}
			}
			modelAndView.addObject("fieldList", fieldList);
		}
		// Master-table fields of the current form are matched by the same rules as the other-form
		// candidates, but without any table scope.
		List<FormFieldBean> currentFieldList = new ArrayList<FormFieldBean>();
		List<FormFieldBean> tempList = form.getMasterTableBean().getFields();
		
		for (FormFieldBean f : tempList) {
			InputTypeFileter filter = InputTypeFileter.getEnumByKey(f.getFinalInputType());
			FormFieldBean rf = f.findRealFieldBean();
			if (filter == null && f.getFinalInputType(true).equals(field.getFinalInputType(true))
					&& rf.getExternalType().equals(realField.getExternalType())
					&& f.getFinalFieldType().equals(field.getFinalFieldType())) {
				// 字段类型一致的加入候选字段
				currentFieldList.add(f);
			}
			//子表弹框：左值可以选择不一样类型的字段
			if(FormFieldComEnum.EXTEND_MEMBER.getKey().equals(f.getFinalInputType(true)) && rf.getExternalType() == ExternalType.Inner.ordinal()){
				if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(field.getFinalInputType(true))) {
					currentFieldList.add(f);
				}
			}
			if(FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(f.getFinalInputType(true))){
				if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(field.getFinalInputType(true))) {
					currentFieldList.add(f);
				}
			}
			if(FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(f.getFinalInputType(true)) && rf.getExternalType() == ExternalType.Inner.ordinal()){
				if (FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(field.getFinalInputType(true))) {
					currentFieldList.add(f);
				}
			}
			if(FormFieldComEnum.EXTEND_POST.getKey().equals(f.getFinalInputType(true)) && rf.getExternalType() == ExternalType.Inner.ordinal()){
				if (FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(field.getFinalInputType(true))) {
					currentFieldList.add(f);
				}
			}
			if(FormFieldComEnum.EXTEND_LEVEL.getKey().equals(f.getFinalInputType(true))){
				if (FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(field.getFinalInputType(true))) {
					currentFieldList.add(f);
				}
			}
		}
		modelAndView.addObject("currentFieldList", currentFieldList);
		
		// Role selection is offered only for a current-form single member field whose real bean is
		// Inner.
		if(otherFormId==0){
			boolean canSelectRole = FormFieldComEnum.EXTEND_MEMBER.getKey().equals(field.getFinalInputType(true));
			boolean isV5Input = realField.getExternalType() == ExternalType.Inner.ordinal();
			modelAndView.addObject("canSelectRole",canSelectRole && isV5Input);
		}
		
		// Concurrent posts are offered only when the group-version flag is set.
		boolean needConcurrpost = true;
		
		//非集团版不需要兼职岗位
		if(!(Boolean) SysFlag.sys_isGroupVer.getFlag()){
			needConcurrpost = false;
		}
		
		modelAndView.addObject("needConcurrpost", needConcurrpost);
		modelAndView.addObject("fieldDisplay", fieldDisplay);
		modelAndView.addObject("form", form);
		modelAndView.addObject("field", field);
		// The final input type is taken from the edited field, not from its real bean.
		modelAndView.addObject("inputType", field.getFinalInputType(true));
		modelAndView.addObject("html", html);

		return modelAndView;
	}

	/**
	 * 公式说明
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ModelAndView formulaHelp(HttpServletRequest request, HttpServletResponse response) {
		// Forms of the manageInfo type get the import explanation page; any other value, including
		// a missing one, gets the general formula help.
		String formType = request.getParameter("formType");
		ModelAndView modelAndView = null;
		if (Strings.equals(formType, String.valueOf(FormType.manageInfo.getKey()))) {
			modelAndView = new ModelAndView("ctp/form/common/importExplain");
		} else {
			modelAndView = new ModelAndView("ctp/form/formula/formulaHelp");
		}
		return modelAndView;
	}

	/*
	 * 自定义函数列表页
	 */
	public ModelAndView customFunctionList(HttpServletRequest request, HttpServletResponse response) {
		// The request parameters are passed through unchanged so the list page can carry its
		// context to the edit page.
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/customFunctionList");

		modelAndView.addObject("formId", request.getParameter("formId"));
		modelAndView.addObject("formulaType", request.getParameter("formulaType"));
		modelAndView.addObject("componentType", request.getParameter("componentType"));
		modelAndView.addObject("fieldName", request.getParameter("fieldName"));
		modelAndView.addObject("fieldTableName", request.getParameter("fieldTableName"));

		return modelAndView;
	}

	/*
	 * 自定义函数使用说明页
	 */
	public ModelAndView customFunctionHelp(HttpServletRequest request, HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/customFunctionHelp");

		return modelAndView;
	}

	/*
	 * 自定义函数编辑界面
	 */
	public ModelAndView formulaFunctionDesign(HttpServletRequest request, HttpServletResponse response) throws BusinessException {

		// Opens the custom-function editor, either for a new function or, when id is non-zero, for
		// an existing one.
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/editCustomFunction");
		FormBean form = null;
		Map params = request.getParameterMap();
		long formId = ParamUtil.getLong(params, "formId", 0L); // 当前表单id
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}

		String componentType = ParamUtil.getString(params, "componentType");
		String formulaType = ParamUtil.getString(params, "formulaType");
		String fieldName = ParamUtil.getString(params, "fieldName");
		String pageType = ParamUtil.getString(params, "pageType");

		long id = ParamUtil.getLong(params, "id", 0L);

		// Without a form, or without a matching field, needTable is sent as an empty string.
		FormFieldBean ffb = form == null ? null : form.getFieldBeanByName(fieldName);
		// 根据组件类型和公式类型判断返回值的类型
		int returnType = FormulaEnums.CustomFunctionType.VARCHAR.getKey();
		if ("componentType_condition".equals(componentType)) {
			returnType = FormulaEnums.CustomFunctionType.BOOLEAN.getKey();
		} else if ("componentType_formula".equals(componentType)) {
			returnType = "formulaType_number".equals(formulaType) || "auto_number".equals(formulaType) ? FormulaEnums.CustomFunctionType.DECIMAL.getKey()
					: FormulaEnums.CustomFunctionType.VARCHAR.getKey();
		}

		modelAndView.addObject("formId", form == null ? 0 : form.getId());
		modelAndView.addObject("formulaType", returnType);
		modelAndView.addObject("returnTypeDisplay", FormulaEnums.CustomFunctionType.getEnumByKey(returnType).getValueType());
		modelAndView.addObject("needTable", ffb == null ? "" : ffb.getOwnerTableName());
		// For an existing function, its stored fields are exposed as the request attribute
		// ffcustomArea rather than through the model.
		if (id != 0) {
			FormCustomFunction customBean = formCustomFunctionManager.selectById(id);
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(id));
			map.put("functionName", customBean.getFunctionName());
			map.put("codeText", customBean.getCodeText());
			// 参数以"|"分隔：参数值|参数名
			if (customBean.getFunctionParam() == null || customBean.getFunctionParam().split("\\|", -1).length <= 1) {
				map.put("functionParam", "");
				map.put("selectParam", "");
			} else {
				map.put("functionParam", customBean.getFunctionParam().split("\\|", -1)[0]);
				map.put("selectParam", customBean.getFunctionParam().split("\\|", -1)[1]);
			}
			
			request.setAttribute("ffcustomArea",map);
		}

		modelAndView.addObject("pageType", pageType);
		modelAndView.addObject("fieldName", fieldName);
		return modelAndView;
	}

	/**
	 * 保存自定义函数：有id时修改，否则新增
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView saveOrUpdateCustomFunction(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// The values come from the JSON request body. Missing strings become "", and a missing
		// returnType becomes 0.
		Map params = ParamUtil.getJsonParams();

		// 获取前台传来的值
		String functionName = params.get("functionName") == null ? "" : params.get("functionName").toString();
		String paramValue = params.get("functionParam") == null ? "" : params.get("functionParam").toString();
		String paramName = params.get("selectParam") == null ? "" : params.get("selectParam").toString();
		String codeText = params.get("codeText") == null ? "" : params.get("codeText").toString();
		int returnType = params.get("returnType") == null ? 0 : Integer.parseInt(params.get("returnType").toString());

		FormCustomFunction customBean = null;
		// Functions are always attached to the form being edited, for both new and updated
		// entries.
		FormBean form = formManager.getEditingForm();

		// A missing or empty id creates a new function with a fresh id and stores it through
		// addCache. Any other id must parse as a long, and that function is loaded, overwritten
		// and stored through updateCache.
		if (params.get("id") == null || "".equals(params.get("id").toString())) {
			customBean = new FormCustomFunction();
			customBean.setIdIfNew();
			customBean.setFunctionName(functionName);
			// Value and name are joined with "|", the format that formulaFunctionDesign splits
			// when editing.
			customBean.setFunctionParam(paramValue + "|" + paramName);
			customBean.setReturnType(returnType);
			customBean.setCodeText(codeText);
			customBean.setFormId(form.getId());
			// Every save, new or updated, leaves the function in the UNAUDITED state.
			customBean.setAuditState(FormCustomFuncAuditEnum.UNAUDITED.getKey());
			formCustomFunctionManager.addCache(customBean);
		}else {
			long id = Long.parseLong(params.get("id").toString());
			customBean = formCustomFunctionManager.selectById(id);
			customBean.setAuditState(0);
			customBean.setFunctionName(functionName);
			customBean.setFunctionParam(paramValue + "|" + paramName);
			customBean.setReturnType(returnType);
			customBean.setCodeText(codeText);
			customBean.setFormId(form.getId());
			customBean.setAuditState(FormCustomFuncAuditEnum.UNAUDITED.getKey());
			formCustomFunctionManager.updateCache(customBean);
		}
		LOGGER.info("审核自定义函数："+form.getId()+"_"+customBean.getId()+"_"+customBean.getAuditState());

		return null;
	}

	// 删除自定义函数
	public ModelAndView delCustomFunction(HttpServletRequest request, HttpServletResponse response) throws BusinessException {

		// ids must be a comma-separated list of numeric ids. They are deleted in order, so a
		// non-numeric entry stops the loop with NumberFormatException after the earlier ids are
		// already gone.
		String ids = request.getParameter("ids") == null ? "" : request.getParameter("ids");
		String[] idValue = ids.split(",");
		for (int i = 0; i < idValue.length; i++) {
			formCustomFunctionManager.delById(Long.parseLong(idValue[i]));
		}
		
		return null;
	}

	/**
	 * 获取前行数据 获取当前字段
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException 
	 */
	public ModelAndView getPreRow(HttpServletRequest request, HttpServletResponse response) throws BusinessException, CloneNotSupportedException {
		// 加载公式选择界面
		ModelAndView modelAndView = new ModelAndView("ctp/form/formula/function_preRow");
		// Lists the fields offered for a previous-row reference to the edited field.
		Map params = request.getParameterMap();
		long formId = ParamUtil.getLong(params, "formId", 0L); // 当前表单id
		String fieldName = ParamUtil.getString(params, "fieldName"); // 当前公式编辑字段名称
		String oFieldName = ParamUtil.getString(params, "oFieldName");
		FormBean form = null;
		if (formId == 0) {
			// 在编辑期
			form = formManager.getEditingForm();
		} else {
			// 直接取缓存
			form = formCacheManager.getForm(formId);
		}
		// 提取当前字段
		FormFieldBean field = form.getFieldBeanByName(fieldName);
		// 提取oFieldName对应的字段
		FormFieldBean oField = form.getFieldBeanByName(oFieldName);
		List<FormFieldBean> tempList = form.getAllFieldBeans();

		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		// A DECIMAL edited field gets sub-table DECIMAL fields from its own table. Otherwise,
		// candidates are sub-table fields of its own table of any type, but only when the edited
		// field itself is VARCHAR; for other types the list stays empty.
		for (FormFieldBean f : tempList) {
			// 数字字段
			if (field.getFieldType().equals(FieldType.DECIMAL.getKey())) {
				// 如果当前字段是子表上的就需要只在子表上显示字段
				if (f.isSubField() && field.getOwnerTableName().equals(f.getOwnerTableName())
						&& field.getFieldType().equals(f.getFieldType())) {
					fieldList.add(f);
				}
			}
			// 不是子表的字段主表不参与
			else {
				if (field.getOwnerTableName().equals(f.getOwnerTableName()) && field.getFieldType().equals(FieldType.VARCHAR.getKey())) {
					if (f.isSubField())
						fieldList.add(f);
				}
			}
		}
		modelAndView.addObject("form", form);
		modelAndView.addObject("field", field);
		modelAndView.addObject("oField", oField);
		modelAndView.addObject("fieldList", fieldList);
		return modelAndView;
	}

	/**
	 * @param formCacheManager
	 *            the formCacheManager to set
	 */
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		// Injected cache used by every handler that reads a form by id.
		this.formCacheManager = formCacheManager;
	}

	public FormCustomFunctionManager getFormCustomFunctionManager() {
		return formCustomFunctionManager;
	}

	public void setFormCustomFunctionManager(FormCustomFunctionManager formCustomFunctionManager) {
		// Injected manager for custom-function storage, used by the design, save and delete
		// handlers.
		this.formCustomFunctionManager = formCustomFunctionManager;
	}

	public void setFormManager(FormManager formManager) {
		// Injected manager supplying the editing form and field HTML rendering.
		this.formManager = formManager;
	}

}
