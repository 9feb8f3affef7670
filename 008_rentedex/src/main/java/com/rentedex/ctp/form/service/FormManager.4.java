package com.rentedex.ctp.form.service;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.content.mainbody.handler.MainbodyHandler;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FormCalcParamVO;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;

@SuppressWarnings("unchecked")
public class FormManager {

    private static final Log                 LOGGER                 = CtpLogFactory.getLog(FormManager.class);
    private MainbodyManager         ctpMainbodyManager;
    private FormCacheManager                 formCacheManager;
    private FormRelationManager              formRelationManager;
    private FormDataManager                  formDataManager;
    private FormListManager                  formListManager;
    private TemplateManager                  templateManager;


    /**
	 * 是否存在可编辑字段
	 * @param rightId
	 * @return
	 */
	public boolean canEdit(Long rightId, Long formId) {
		boolean retVal = false;
		
		// Assumes the form is cached and rightId resolves to a view; every field needs an
		// authorization entry.
		FormBean form = this.formCacheManager.getForm(formId);
		FormAuthViewBean formAuth = form.getAuthViewBeanById(rightId);
		
		List<FormFieldBean> fields = form.getAllFieldBeans();
		for(FormFieldBean field : fields){
			FormAuthViewFieldBean fieldAuth = formAuth.getFormAuthorizationField(field.getName());
			String fieldAccess = fieldAuth.getAccess();
			// A field with edit or add access is enough; checking stops at the first one.
			if(fieldAccess.equalsIgnoreCase(Enums.FieldAccessType.edit.getKey()) || fieldAccess.equalsIgnoreCase(Enums.FieldAccessType.add.getKey())) {
				retVal = true;
				break;
			}
		}
		
		// Only sub tables are checked here; the main table is skipped.
		if(!retVal){//增加子表权限为可增加/可删除的时，也认为是可编辑的，是否可以找到待处理入口
			List<FormTableBean> tableList = form.getTableList();
			for(FormTableBean tableBean : tableList){
				if(!tableBean.isMainTable()){
					if(formAuth.allowAdd(tableBean.getTableName()) || formAuth.allowDelete(tableBean.getTableName())){
						retVal = true;
						break;
					}
				}
			}
		}
		return retVal;
	}

	public StringBuilder getCategory2HTML(Long accountId, Long parentCategoryId, boolean showRoot) throws BusinessException {
		StringBuilder categoryHTML = new StringBuilder();
		List<CtpTemplateCategory> templeteCategories = this.getFormCategoryListByMyAccount();
		if(parentCategoryId!=null){
				// Only direct children are returned, but removing them together with the parent
				// also hides every deeper descendant. category2HTML only descends from nodes it
				// has already printed.
				List<CtpTemplateCategory> notNeedCategorys = this.getSubCategorys(AppContext.currentAccountId(), parentCategoryId);

				notNeedCategorys.add(this.templateManager.getCtpTemplateCategory(parentCategoryId));
				templeteCategories.removeAll(notNeedCategorys);
		}
		StringBuilder sb = new StringBuilder();
		//处理根节点
		if (showRoot) {
			// The root option uses the fixed value "2".
			categoryHTML.append("<option value=\"2\">").append(ResourceUtil.getString("form.bindseeyon.label")).append("</option>");
		}


		// 循环节点。level 节点等级
		List<Long> categoryTypes = new ArrayList<Long>();
		// The form and collaboration module keys act as root parent ids: only categories whose
		// parentId equals one of them start a branch.
		categoryTypes.add(new Long(ModuleType.form.getKey()));
		categoryTypes.add(new Long(ModuleType.collaboration.getKey()));
		return sb.append(category2HTML(  templeteCategories, categoryHTML, categoryTypes, 1));
	}

	/**
	 * 获取所有的子节点，用做设置移动父节点使用，可以设置其父节点
	 * */
	private List<CtpTemplateCategory> getSubCategorys(Long accountId ,Long id) throws BusinessException {
		//所有表单分类
		
		UniqueList list = new UniqueList();
		List<ModuleType> intList = new ArrayList<ModuleType>();
		intList.add(ModuleType.form);
		List<CtpTemplateCategory> templeteCategories = templateManager.getCategorys(accountId, intList);
		if(templeteCategories != null){
			for(CtpTemplateCategory ctpTemplateCategory : templeteCategories){
				// Keeps only form categories whose parentId equals id; a null category list yields
				// an empty result.
				if(ctpTemplateCategory!=null&&ctpTemplateCategory.getParentId()!= null && ctpTemplateCategory.getParentId().equals(id)){
					list.add(ctpTemplateCategory);
				}
			}

		}
		return list;
	}

	@SuppressWarnings("unused")
	private StringBuilder category2HTML(List<CtpTemplateCategory> categories, StringBuilder categoryHTML, List<Long> currentNode,
			int level) throws BusinessException {
		for (CtpTemplateCategory category : categories) {

			Long parentId = category.getParentId();
			// Depth-first: each matching category is followed immediately by its own subtree. A
			// cycle in parent ids would recurse without end.
			if (currentNode.contains(parentId)) {
				// 直接输出
				categoryHTML.append(
						"<option value='" + category.getId() + "' title='" + Strings.toHTML(category.getName().trim()) + "'>");

				// Indent is four &nbsp; per level, e.g. level 2 gives eight.
				for (int i = 0; i < level; i++) {
					categoryHTML.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				}
				categoryHTML.append(Strings.toHTML(category.getName().trim()) + "</option>\n");
				List<Long> categoryTypes = new ArrayList<Long>();
				categoryTypes.add(category.getId());
				category2HTML(categories, categoryHTML, categoryTypes, level + 1);
			}
		}
		return categoryHTML;
	}

	@AjaxAccess
	public boolean isEnabled(Long formId) {
		return this.formCacheManager.isEnabled(formId);
	}

	public boolean isEnabled(FormBean formBean) {
		return this.formCacheManager.isEnabled(formBean);
	}

	public String getPrintFormHTML(int moduleType, long moduleId, long formId, long dataId,long rightId) {
		String html = "";
		CtpContentAllBean content = new CtpContentAllBean();
		content.setCreateId(AppContext.currentUserId());
		content.setModuleType(moduleType);
		content.setModuleId(moduleId);
		content.setModuleTemplateId(0L);
		content.setContentTemplateId(formId);
        content.setContentType(MainbodyType.FORM.getKey());
        content.setContentDataId(dataId);
        content.setTitle("");
        content.setContent("");
        content.setSort(0);
        content.setRightId(String.valueOf(rightId));
        content.setStatus(MainbodyStatus.STATUS_RESPONSE_NEW);
        // A throwaway content bean that exists only to have the form handler render the data for
        // printing.
        content.setViewState(5);

        try {
			MainbodyHandler handler = ctpMainbodyManager.getContentHandler(content.getContentType());
			handler.handleContentView(content);
        } catch (Exception e) {
			// Rendering errors are logged, and whatever HTML the bean holds is still used.
			LOGGER.error(e.getMessage(), e);
		}
		html = content.getContentHtml();
		// Replaces every occurrence in the HTML, field text included, not only style values.
		html = html.replace("nowrap", "pre-wrap");
		return html;
	}


	public String preExcFormula( String formulaStr, String formulaType, long formId, long oFormId, boolean allowSubFieldAloneUse, boolean checkSubFieldMethod) {
		FormBean form = null;
		
		// A formId of 0 means the form currently being edited.
		if(formId == 0) {
			form = this.getEditingForm();
		} else {
			form = this.formCacheManager.getForm(formId);
		}
		FormBean oForm = this.formCacheManager.getForm(oFormId);
		
		return FormulaUtil.preExcFormula( formulaStr, formulaType, form, oForm, allowSubFieldAloneUse, checkSubFieldMethod);
	}
	
	public String preExcCondition(String formulaStr, String formulaType,long formId,long oFormId, boolean allowSubFieldAloneUse,boolean checkSubFieldMethod,String queryOrReportId){
		FormBean form = null;
		
		if(formId == 0) {
			form = this.getEditingForm();
		} else {
			form = this.formCacheManager.getForm(formId);
		}
		FormBean oForm = this.formCacheManager.getForm(oFormId);
		
		return FormulaUtil.preExcCondition(formulaStr, formulaType, form, oForm, allowSubFieldAloneUse, checkSubFieldMethod, queryOrReportId);
	}	
	
	
	public boolean refreshFormData(Long formId,FormDataMasterBean data, FormAuthViewBean auth, boolean needSn, boolean needSysRelation,boolean calcSubRelation) throws BusinessException{
		// Shorthand with needAttr false and no moduleId.
		return this.refreshFormData(formId,data,auth,needSn,needSysRelation,false,null,calcSubRelation);
	}
	
	public boolean refreshFormData(Long formId,FormDataMasterBean data, FormAuthViewBean auth, boolean needSn, boolean needSysRelation,boolean needAttr,Long moduleId,boolean calcSubRelation) throws BusinessException{
		boolean retVal = true;
		FormBean form = this.formCacheManager.getForm(formId);
		// Returns false only when the form is not in the cache; data is left untouched then.
		if(form == null){
			retVal = false;
		} else {
			//清空是否计算过所有公式的标记
			data.getExtraMap().remove("calcAll");
			data.getExtraMap().remove("formRelationGroups");

			FormCalcParamVO paramVO = new FormCalcParamVO();
			paramVO.setFormBean(form);
			paramVO.setMasterBean(data);
			paramVO.setAuthViewBean(auth);
			paramVO.setNeedHtml(false);
			paramVO.setNeedCalSN(needSn);
			paramVO.setNeedDealSysRelation(needSysRelation);
			paramVO.setNeedAttr(needAttr);
			paramVO.setModuleId(moduleId);
			paramVO.setCalcSubRelation(calcSubRelation);
			formDataManager.calcAll(paramVO);
		}

		return retVal;
	}
	

	public String getFieldHTML(FormBean form, FormFieldBean field, Object value) throws BusinessException {
		String html = FormFieldComBean.FormFieldComEnum.getHTML(form, field, value);
		return html;
	}


	public String getFieldHTML(FormBean form, FormFieldBean fieldBean,  Object value, boolean bizModel) throws BusinessException {
		String html = FormFieldComBean.FormFieldComEnum.getHTML(form, fieldBean, new FormAuthViewFieldBean(fieldBean), value, bizModel);
		return html;
	}


	public String getFieldHTML(Map<String, Object> map) throws BusinessException{
		// A missing formId defaults to 0, which selects the form being edited.
		Long formId = ParamUtil.getLong(map, "formId", 0l);
		FormBean form = null;
		if(formId == 0) {
			form = this.getEditingForm();
		} else {
			form = this.formCacheManager.getForm(formId);
		}

		String fieldName = ParamUtil.getString(map, "fieldName", true);
		FormFieldBean field = form.getFieldBeanByName(fieldName);
		String inputType = ParamUtil.getString(map, "inputType", true);
		String fieldType = ParamUtil.getString(map, "fieldType", true);
		// The requested input and field type are set on the form's field object before rendering.
		field.setInputType(inputType);
		field.setFieldType(fieldType);
		String value = ParamUtil.getString(map, "value", false);
		return this.getFieldHTML(form, field, value);
	}


	/**
	 * 根据枚举构建下拉框HTML，首项为空选项，去除state=0的枚举项
	 * @return
	 * @throws BusinessException
	 */
	public String getFieldHTML4Select(long enumId, boolean isFinalChild,int enumType) throws BusinessException{
		EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
		List<CtpEnumItem> enumList = null;
		
		// For an item node, items are loaded under the given root id. Otherwise the final-level
		// items, or the items at level 0, of the enum are used.
		if(enumType!=com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			if(isFinalChild){
				enumList = enumManager.getLastCtpEnumItem(enumId);
			}else{
				enumList = enumManager.getCtpEnumItem(enumId, 0);
			}
		}else{
			List<Long> ids = new ArrayList<Long>() ;
			ids.add(enumId);
			enumList = enumManager.getEnumItemByRootId(ids);
		}
		CtpEnumItem nullItem = enumManager.createEmptyEnum(0);
		// The empty item is inserted before filtering, so it is dropped too if its state is 0.
		enumList.add(0,nullItem);
		//从enumList去除state=0的枚举
		if(null!=enumList && enumList.size()>0){
			List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for(CtpEnumItem cei : enumList){
				// A null state counts as usable; only an explicit 0 is removed.
				if(null == cei.getState() || cei.getState()!=0){
					newList.add(cei);
				}
			}
			enumList = newList;
		}
		String html = "<select id='field' name='field' style='width:100%'>";
		html += FormFieldComBean.FormFieldComEnum.getMultRelationHtmlStr(enumList, false);
		html += "</select>";
		return html;
	}


	public String hasDifferSubTable(long formId,String condition) throws BusinessException {
		FormBean form = null;
		// Both 0 and -1 select the form currently being edited.
		if(formId != 0 && formId != -1) {
			form = this.formCacheManager.getForm(formId);
		} else {
			form = this.getEditingForm();
		}
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		formulaBean.loadFromFormula(condition);
		
		boolean b = formulaBean.hasDifferSubTable();
		return String.valueOf(b);
	}


	public boolean hasRight4UserCol(Long member, Long moduleId) throws BusinessException{
		return formRelationManager.hasRight4UserCol(member, moduleId);
	}


	public boolean hasFormInCategory(Long categoryId)throws BusinessException{
		return formListManager.checkCategorys(categoryId);
	}

	/**
	 * 提交前是否需要进行值校验
	 * @param formId 表单ID
	 * @return
	 */
	public boolean hasCheckRule(Long formId){
		boolean result = false;
		List<FormConditionActionBean> checkRules = this.formCacheManager.getFormCheckRule(formId);
		// True as soon as the form has at least one check rule.
		if(Strings.isNotEmpty(checkRules)){
			result = true;
		}
		return result;
	}

	/**
	 * 表单是否可以批处理
	 * */
	public boolean isFormCanBatchDeal(Long formId,Long rightId) {
		boolean result = true;
		FormBean bean = this.formCacheManager.getForm(formId);
		//存在不可为空字段的不能批处理
		if (result && null!=bean && bean.hasNotNullableField(rightId)) {
			result = false;
		}
		return result;
	}
	
	public void validate(Long formId,FormDataMasterBean cacheMasterData) throws BusinessException{
		FormBean fb = this.formCacheManager.getForm(formId);
		List<FormConditionActionBean> checkRules = this.formCacheManager.getFormCheckRule(formId);
		if(Strings.isNotEmpty(checkRules)){
			FormDataMasterBean masterBean = null;
			boolean isRefreshData = false;//重新刷关联对象标示
			try{
				boolean isNew = "true".equals(String.valueOf((Object) cacheMasterData.getExtraAttr("isNew")));
				// Rules for new or state-0 data run against a clone with refreshed relations. If
				// the clone passes, the cached data is validated too, so both must satisfy the
				// rules.
				if (isNew || cacheMasterData.getState() == 0) {
					if(needRefershRelation(fb)){
						masterBean = formRelationManager.cloneAndRefreshMasterData(cacheMasterData, fb);
						isRefreshData = true;
						LOGGER.info("表单： "+fb.getId()+fb.getFormName()+" 数据："+masterBean.getId()+" 发起的时候通过重新刷新关联执行校验规则");
					}
				}
			}catch(Exception e){
				LOGGER.error("新建数据获取克隆对象异常！");
			}
			if(masterBean==null){
				isRefreshData = false;
				masterBean = cacheMasterData;
			}
			executeValidate(formId,masterBean);
			if(isRefreshData){
				executeValidate(formId,cacheMasterData);
			}
		}
	}

	private void executeValidate(Long formId,FormDataMasterBean masterBean) throws BusinessException{
		DataContainer dc = new DataContainer();
		FormBean fb = this.formCacheManager.getForm(formId);
		
		Map<String,Object> conditionMap = masterBean.getFormulaMap("componentType_condition");//给cacheMasterData根据服务器端数据来求值
		Map<String,Object> formulaMap = fb.getCheckRuleFormula(conditionMap);
		// forceCheck comes from the rule map as text. The value 2 selects the mode that collects
		// every failing simple condition into one message.
		int forceCheck = Integer.valueOf(formulaMap.get("forceCheck").toString());
		FormFormulaBean formula = (FormFormulaBean)formulaMap.get("checkRule");
		String formulaStr = formula.getExecuteFormulaForGroove();
		try{
			if(!StringUtil.checkNull(formulaStr)){
				String desc = fb.getCheckRuleDesc();
				if(StringUtil.checkNull(desc)){
					desc = formula.getFormulaDescription();
				}
				Object value = FormulaUtil.isMatch(formulaStr, conditionMap);// 返回多个单一条件的返回条件
				//forceCheck=2 表示单一条件直接取消提交，没有后续返回
				if (!(Boolean) value && forceCheck == 2) {
					getCheckRuleMsg(desc, fb, dc, (Boolean)value, formula.getFormulaForDisplay(), formula, masterBean,forceCheck);
				}

				// Each simple condition is evaluated separately. The first one that fails throws
				// with its own message and fields, so later conditions are not reported.
				if (!(Boolean) value) {
					List<String> conditions = FormulaValidate.parseToSimpleConditions(formula.getFormulaForDisplay());
					for(String condition: conditions){
						FormFormulaBean formulaBean = new FormFormulaBean(fb);
						formulaBean.loadFromFormula(condition);
						formulaStr = formulaBean.getExecuteFormulaForGroove();
						value = FormulaUtil.isMatch(formulaStr, conditionMap);
						getCheckRuleMsg(desc, fb, dc, (Boolean)value, condition, formulaBean, masterBean,forceCheck);
					}
				}
			}
		}catch(Exception e){
			// A rule failure thrown by getCheckRuleMsg also lands here. dc then already holds
			// ruleError and fields, so only the generic formula-error text is skipped. Any
			// exception is re-thrown as a BusinessException carrying dc as JSON.
			if(dc.isEmpty()){
				String exceptionMessage = ResourceUtil.getStringByParams("form.baseinfo.checkRule.formula.error") != null ?
							ResourceUtil.getStringByParams("form.baseinfo.checkRule.formula.error") : "form.baseinfo.checkRule.formula.error";
				dc.add("ruleError", exceptionMessage + "<br>(" + formula.getFormulaForDisplay() + ")");
				dc.add("fields", new ArrayList<String>());
			}
			dc.put("forceCheck", forceCheck);
			dc.add("formType",(fb.getFormType() != 2 && fb.getFormType() != 3)?"flow":"unflow");
			LOGGER.error(e.getMessage() + " formId: " + fb.getFormName() + " dataId: " + masterBean.getId(), e);
			throw new BusinessException(dc.getJson());
		}		
	}

	/**
	 * 取出计算时记录的用户操作提示，没有时返回空串。
	 * @return
	 */
	private String getSelfFunctionNoAuditError() {
		Object obj = AppContext.getThreadContext("CALC_FROM_USER_OPERATION_TIP");
		if(obj != null) {
			//用上后，清掉
			AppContext.removeSessionArrribute("CALC_FROM_USER_OPERATION_TIP");
			return obj.toString();
		}
		return "";
	}
	
	private void getCheckRuleMsg(String checkDesc,FormBean fb,DataContainer dc,Boolean value,String condition,FormFormulaBean formulaBean,FormDataMasterBean cacheMasterData,int forceCheck) throws BusinessException{
		// Does nothing when the condition held; otherwise it always ends by throwing.
		if(!value){
			List<String> fieldNameList = new ArrayList<String>();
			StringBuilder errorStr = new StringBuilder();
			Set<FormFieldBean> fieldBeans;
			if(forceCheck != 2){
				// A tip recorded during calculation replaces the standard message entirely.
				String selfFunctionNoAuditTip = getSelfFunctionNoAuditError();
				if(Strings.isNotBlank(selfFunctionNoAuditTip)) {
					errorStr.append(selfFunctionNoAuditTip);
				} else {
					errorStr.append(ResourceUtil.getStringByParams("form.baseinfo.checkRule.exception"));
					// "@formulaDes@" becomes a line break and "&quot;" is turned back into a quote
					// before HTML escaping, so the quote is escaped only once.
					errorStr.append(Strings.isBlank(checkDesc)?"":"<br>"+Strings.toHTML(checkDesc.replaceAll("@formulaDes@", "\r\n").replaceAll("&quot;", "\"")));
					errorStr.append("<br><br>");
					errorStr.append(ResourceUtil.getString("form.forminputchoose.reaseme"));
					errorStr.append("<br>");
					errorStr.append(FormulaValidate.getValidateErrorMSG4CheckRule(condition, fb));
				}
				dc.add("ruleError", errorStr.toString());
				fieldBeans = formulaBean.getInFormulaFormFieldBean();
			} else {
				//逐个校验单一条件，汇总不满足的条件及其字段
				String formulaStr = "";
				StringBuilder sb = new StringBuilder();
				fieldBeans = new HashSet<FormFieldBean>();
				// Re-evaluates each simple condition against the data's own formula map and
				// gathers the fields of the failing ones only.
				List<String> conditions = FormulaValidate.parseToSimpleConditions(condition);
				String contackWord = ResourceUtil.getString("form.baseinfo.checkRule.forcecheck.exception.and");
				for(String temp: conditions){
					FormFormulaBean tempFormulaBean = new FormFormulaBean(fb);
					tempFormulaBean.loadFromFormula(temp);
					formulaStr = tempFormulaBean.getExecuteFormulaForGroove();
					value = FormulaUtil.isMatch(formulaStr, cacheMasterData.getFormulaMap("componentType_condition"));
					if(!value){
						sb.append(FormulaValidate.getValidateErrorMSG4CheckRule(temp, fb)).append(" ").append(contackWord).append(" ");
						Set<FormFieldBean> tempSet = tempFormulaBean.getInFormulaFormFieldBean();
						fieldBeans.addAll(tempSet);
					}
				}
				// Strips the trailing conjunction. Example: failures "a>1" and "b<2" with the word
				// "and" give "a>1 and b<2 and ", then after trim and cut "a>1 and b<2 ".
				String fieldErrorStr = sb.toString().trim();
				if(fieldErrorStr.endsWith(contackWord)){
					fieldErrorStr = fieldErrorStr.substring(0, fieldErrorStr.length()-contackWord.length());
				}
				
				String selfFunctionNoAuditTip = getSelfFunctionNoAuditError();
				if(Strings.isNotBlank(selfFunctionNoAuditTip)) {
					errorStr.append(selfFunctionNoAuditTip);
				} else {
					errorStr.append(ResourceUtil.getStringByParams("form.baseinfo.checkRule.forcecheck.exception"));
					errorStr.append(Strings.isBlank(checkDesc)?"":"<br>"+Strings.toHTML(checkDesc.replaceAll("@formulaDes@", "\r\n").replaceAll("&quot;", "\"")));
					errorStr.append("<br><br>");
					errorStr.append(ResourceUtil.getString("form.forminputchoose.reaseme"));
					errorStr.append("<br>");
					errorStr.append(fieldErrorStr);
				}	
				dc.add("ruleError", errorStr.toString());
			}
			
			if(Strings.isNotEmpty(fieldBeans)){
				for (FormFieldBean formFieldBean : fieldBeans) {
					fieldNameList.add(formFieldBean.getName());
				}
			}
			dc.add("fields", fieldNameList);
			dc.put("forceCheck", forceCheck);
			// Form types 2 and 3 are reported as "unflow"; any other type is reported as "flow".
			dc.add("formType",(fb.getFormType() != 2 && fb.getFormType() != 3)?"flow":"unflow");	
			throw new BusinessException(dc.getJson());
		}
	}
}
