/*
 * Serves the form designer's popup pages. Each public handler reads request parameters, loads a
 * form from the form cache or falls back to the form currently being edited, filters its fields
 * and system variables, and puts the results into a ModelAndView with a fixed view path.
 * formInputChoose does the heaviest filtering: it chains several passes over the field list and
 * then over the system-variable list, and it uses filterEchosettingField to match fields by type.
 * selectFormField and selectFormField4Portal hand the filtering to a strategy picked by
 * selectType. The managers are injected through setters and must be set before any handler runs.
 */
package com.rentedex.ctp.form.modules.component;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.component.impl.Left2RightUtil;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthDesignManager;
import com.rentedex.ctp.form.modules.engin.formula.CustomSelectEnums;
import com.rentedex.ctp.form.modules.engin.formula.CustomSelectEnums.DateTime4CustomSelect;
import com.rentedex.ctp.form.modules.engin.formula.CustomSelectEnums.SystemVar4CustomSelect;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.SystemDataField;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

public class ComponentController extends BaseController {
	
	/**
	 * Second source of a form: the handlers use its editing form when the cache has no form for
	 * the requested id.
	 */
	private FormManager formManager;
	/**
	 * First source of a form, looked up by the formId request parameter.
	 */
	private FormCacheManager formCacheManager;
	private ComponentManager componentManager;
	private SerialNumberManager serialNumberManager;
	/**
	 * Supplies the organisation enums and user image enums listed by userConditionSet.
	 */
	private EnumManager enumManagerNew;
	/**
	 * Supplies the replacement field list that formInputChoose uses when isBathUpdate is present.
	 */
	private FormBindDesignManager formBindDesignManager;
	/**
	 * Gives the default-value lists, keyed by input type, that formInputChooseRename reads,
	 * including the data_system entry.
	 */
	private FormAuthDesignManager formAuthDesignManager;
	
	public ModelAndView formInputChoose(HttpServletRequest request,HttpServletResponse response)throws Exception{
		ModelAndView mav =new ModelAndView("ctp/form/component/forminputchoose");
		
		// When formId is absent, -1 is used, so the cache lookup misses and the editing form is
		// used. If neither source yields a form, the else branch at the end throws a
		// BusinessException.
		long formId = ReqUtil.getLong(request, "formId", -1L);
		FormBean formBean = formCacheManager.getForm(formId);
		if(formBean == null){
			formBean = formManager.getEditingForm();
		}
		
		String isRelationFlow = ReqUtil.getString(request, "isRelationFlow");
		//权限数据回显
		String isEchoSetting = ReqUtil.getString(request, "isEchoSetting");
		String needAttr = ReqUtil.getString(request, "needAttr");
		String onlyHANDWRITE = ReqUtil.getString(request, "onlyHANDWRITE");
		String isBathUpdate = ReqUtil.getString(request, "isBathUpdate");
		//ajax获取要显示的数据id集合（1，2，3）
		String pcShowFields = ReqUtil.getString(request, "pcShowFields");
		if(formBean!=null){
			List<FormFieldBean> tempList = formBean.getAllFieldBeans();
			List<FormFieldBean> list = new ArrayList<FormFieldBean>();
			List<String> showIdList = new ArrayList<String>();
			// pcShowFields is comma-separated, for example "t1.field1,t1.field2,start_date". Each
			// entry is matched against "ownerTable.fieldName" for form fields and against the key
			// for system variables.
			if(!StringUtil.checkNull(pcShowFields)){
				String[] showIds = pcShowFields.split(",");
				showIdList = Strings.newArrayList(showIds);
			}
			// Each field passes through the filters in order, and the first continue drops it.
			// Only fields that reach an add call are kept.
			for(FormFieldBean field : tempList){
				//视图回显过滤关联表单字段
				if(Strings.isNotBlank(isEchoSetting)){
					// With echo setting on, only fields whose resolved real field has the Inner
					// external type survive. This check runs before the opinion check below, so an
					// opinion field on a non-inner base is still dropped.
					if(field.findRealFieldBean().getExternalType() != OrgConstants.ExternalType.Inner.ordinal()){
						continue;
					}
				}
				//流程表单lable类型过滤关联表单生成的字段
				if(isRelationFlow!=null && field.getFormRelation()!=null && field.getFormRelation().isFormRelationFlow()){
					continue;
				}
				//数据视图回显设置，过滤处理意见
				if(Strings.isNotBlank(isEchoSetting)){
					// Under echo setting, processing-opinion fields and fields whose final input
					// type is map-marked are added directly and skip the remaining type filters.
					if(field.getInputTypeEnum() == FormFieldComEnum.FLOWDEALOPITION
							|| FormFieldComEnum.MAP_MARKED.getKey().equals(field.getFinalInputType(true))){
						list.add(field);
						continue;
					}
				}
				FormFieldComEnum inputTypeEnum = field.getInputTypeEnum();
				// An outwrite field whose format type is map-marked is dropped here in every mode.
				if(inputTypeEnum == FormFieldComEnum.OUTWRITE && Strings.isNotBlank(field.getFormatType()) && FormFieldComEnum.MAP_MARKED == FormFieldComEnum.getEnumByKey(field.getFormatType())) {//定位标注是基础字段类型
					continue;
				}
				//权限设置，过滤机构参数和附件
				if("false".equals(onlyHANDWRITE)){
					//是否需要去掉附件（true：过滤各种类型的附件）
					if("false".equals(needAttr)){
						if(field.isAttachment(true, true)){
							continue;
						}
					}
					//过滤需要排除的输入类型（附件除外）
					FormulaEnums.InputTypeFileter filter = FormulaEnums.InputTypeFileter.getEnumByKey(field.getRealInputType());
					if(!field.isAttachment(true, true) && filter != null){
						continue;
					}
					list.add(field);
				} else {
					FormFieldComEnum type = field.getInputTypeEnum();
					if (type != FormFieldComEnum.HANDWRITE && type != FormFieldComEnum.MAP_LOCATE
							&& type != FormFieldComEnum.MAP_MARKED && type != FormFieldComEnum.MAP_PHOTO) {
						list.add(field);
					}
				}
			}
			// The batch-update list replaces everything filtered above. The show-id and echo
			// filters below still apply to it.
			if (Strings.isNotBlank(isBathUpdate)) {
				list = this.formBindDesignManager.getBathUpdateFields(formBean);
			}
			
			// The show-id filter keeps the order of the field list, not the order of the ids in
			// the request.
			if(showIdList.size()>0){
				List<FormFieldBean> tempFieldList = new ArrayList<FormFieldBean>();
				for(FormFieldBean field : list){
					String name = field.getOwnerTableName() + "." + field.getName();
					if(showIdList.contains(name)){
						tempFieldList.add(field);
					}
				}
				list.clear();
				list.addAll(tempFieldList);
			}
			
			String fieldType = ReqUtil.getString(request,"fieldType");
			String formatType = ReqUtil.getString(request,"formatType");
			// Here isEchoSetting is read as an int, while the field loop only tested it for
			// non-blank, so the value 1 turns both on. Example: fieldType VARCHAR with formatType
			// textarea keeps text VARCHAR fields, textarea fields and opinion fields.
			if(ReqUtil.getInt(request,"isEchoSetting")==1){
				if("VARCHAR".equals(fieldType)){
					List<FormFieldBean> tList = filterEchosettingField(formatType, list);
					list.clear();
					list.addAll(tList);
				}
			}  
			
			mav.addObject("fieldList",list);
			mav.addObject("choose",request.getParameter("choose"));				
			mav.addObject("splitObj",ReqUtil.getString(request,"splitObj",""));
						
			// In echo mode at most two variables are offered, chosen by formatType. Otherwise the
			// flow or non-flow variable set is chosen by form type.
			List<SystemDataField> systemVarList = new ArrayList<SystemDataField>() ;
			if(ReqUtil.getInt(request,"isEchoSetting")==1){
				// A blank formatType counts as text-like, so it gets the flow title variable.
				if(StringUtil.checkNull(formatType) || "flowTitle".equals(formatType) || "text".equals(formatType) || "textarea".equals(formatType)){
					systemVarList.add(SystemDataField.flowTitleName);
				}
				// 正文附件回显设置
				if (!StringUtil.checkNull(formatType)){
					// The flow form content variable is offered only for attachment formats on
					// process forms that have a red template.
					if(("attachment".equals(formatType) || "multiattachment".equals(formatType))
							&& (Enums.FormType.processesForm.getKey() == formBean.getFormType() && formBean.hasRedTemplete())){
						systemVarList.add(SystemDataField.flowFormContent);
					}
				}
			} else {
				if (Enums.FormType.processesForm.getKey() == formBean.getFormType()) {
					systemVarList.addAll(SystemDataField.getFlowDataField());
				}else{
					//系统变量添加
					systemVarList.addAll(SystemDataField.getUnFlowDataField());	
				}
			}
			
			// The same show-id list filters the system variables, this time by key.
			if(showIdList.size()>0){
				List<SystemDataField> tempSysList = new ArrayList<SystemDataField>();
				for(SystemDataField field : systemVarList){
					String name = field.getKey();
					if(showIdList.contains(name)){
						tempSysList.add(field);
					}
				}
				systemVarList.clear();
				systemVarList.addAll(tempSysList);
			}
			
			//公文表单过滤审核状态系统变量
			if(formBean.isGovDocForm()){
				List<SystemDataField> newSystemVarList = new ArrayList<SystemDataField>();
				for(SystemDataField systemDataField : systemVarList){
					if(!SystemDataField.ratifyState.name().equals(systemDataField.name())) {
						newSystemVarList.add(systemDataField);						
					}
				}
				
				systemVarList.clear();
				systemVarList.addAll(newSystemVarList);
			}
			
			mav.addObject("systemVarList",systemVarList);
			// customJson is URL-decoded as UTF-8. A malformed escape makes URLDecoder throw
			// IllegalArgumentException, which propagates out of the handler.
			mav.addObject("customJson", URLDecoder.decode(ReqUtil.getString(request,"customJson", ""),"UTF-8"));
			String pageFrom = ReqUtil.getString(request,"pageFrom");
			// Only forms of type 2 receive the pageFrom value. Every other form type gets an empty
			// string.
			if(formBean.getFormType() == 2){
				mav.addObject("pageFrom",pageFrom);
			}else{
				mav.addObject("pageFrom","");
			}
			
			mav.addObject("isGovDocForm",formBean.isGovDocForm());
			
			return mav;
		}else{
			throw new BusinessException(ResourceUtil.getString("form.formula.notfindform"));
			 
		}
	}

	/**
	 * 兼容表单回显
	 * @param formatType
	 * @param list
	 * @return
	 * @throws BusinessException 
	 */
	private List<FormFieldBean> filterEchosettingField(String formatType, List<FormFieldBean> list) throws BusinessException {
		
		// Each candidate is resolved to its real field, and the real field, not the wrapper, goes
		// into the result. A relation field is therefore replaced by its target field.
		List<FormFieldBean> tList = new ArrayList<FormFieldBean>();
		for(FormFieldBean fieldBean : list){
			FormFieldBean field = fieldBean.findRealFieldBean();
			
			String inputType = field.getInputType();
			
			// For an outwrite field, the format type serves as the effective input type in every
			// comparison below.
			if("outwrite".equals(inputType)){
				inputType = field.getFormatType();
			}
			
			// A blank or text formatType accepts text-like VARCHAR fields. When formatType is
			// blank and this test fails, nothing else is tried, because the else branch needs a
			// non-blank formatType.
			if((StringUtil.checkNull(formatType) || "text".equals(formatType))
					&& ("text".equals(inputType) || "lable".equals(inputType) || "checkbox".equals(inputType) || "flowdealoption".equals(inputType))
					&& "VARCHAR".equals(field.getFieldType())){
				tList.add(field);
			}else if(!StringUtil.checkNull(formatType)){
				if("textarea".equals(formatType) && (
						("text".equals(inputType) && "VARCHAR".equals(field.getFieldType())) 
						|| "textarea".equals(inputType)
						|| "flowdealoption".equals(inputType) )){
					tList.add(field);
					
				}else if("multiattachment".equals(formatType) && "attachment".equals(inputType)){
					// Each multi format also accepts its single-valued counterpart; for example,
					// multimember accepts member fields. Same-named pairs fall through to the
					// equality test at the end.
					tList.add(field);
					
				}else if("multimember".equals(formatType) && "member".equals(inputType)){
					tList.add(field);
					
				}else if("multiaccount".equals(formatType) && "account".equals(inputType)){
					tList.add(field);
					
				}else if("multidepartment".equals(formatType) && "department".equals(inputType)){
					tList.add(field);
					
				}else if("multipost".equals(formatType) && "post".equals(inputType)){
					tList.add(field);
					
				}else if("multilevel".equals(formatType) && "level".equals(inputType)){
					tList.add(field);
					
				}else if("select".equals(formatType) && ("radio".equals(inputType) || "select".equals(inputType))){
					tList.add(field);
					
				}else if("image".equals(formatType) && ("image".equals(inputType) || "barcode".equals(inputType))){
					tList.add(field);
					
				}else if("flowTitle".equals(formatType) && fieldBean.getFormRelation() != null && "flowName".equals(fieldBean.getFormRelation().getToRelationAttr())){
					// flowTitle matches fields whose relation attribute is flowName. The relation
					// is read from the wrapper, because the resolved field is what gets added.
					tList.add(field);
				}else if(inputType.equals(formatType)){
					// This fallback keeps a field whose effective input type equals formatType
					// exactly.
					tList.add(field);
				}
			}
			
		}
		
		return tList;
	
	}

	/**
	 * formId defaults to 0 here. The field and system lists both come from the strategy that
	 * Left2RightUtil returns for selectType.
	 */
	@SuppressWarnings("unchecked")
	public ModelAndView selectFormField(HttpServletRequest request,
			HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView(
				"ctp/form/component/selectFormField");
		long formId = ReqUtil.getLong(request, "formId", 0L);
		String selectType = ReqUtil.getString(request, "selectType");
		FormBean formBean = formCacheManager.getForm(formId);
		if (formBean == null) {
			formBean = formManager.getEditingForm();
		}
		String extParams = ReqUtil.getString(request, "extParams", "");
		// extParams sits in the thread context only around the two filter calls, so the strategy
		// can read it without a parameter; it is removed before returning.
		AppContext.putThreadContext("extParams", extParams);
		//基类获取拖拽需要的字段数据
		ComponentLeft2Right left2Right = Left2RightUtil.get(selectType);
		mav.addObject("fieldList", left2Right.filterFieldList(formBean));
		mav.addObject("sysList", left2Right.filterSystemVarList(formBean));
		AppContext.removeThreadContext("extParams");
		return mav;
	}
	/**
	 * 首页用户定制特殊处理提取数据方法
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	public ModelAndView selectFormField4Portal(HttpServletRequest request,
			HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView(
				"ctp/form/component/selectFormField");
		//portal id 表单ID|查询ID
		String singleBoardId = request.getParameter("singleBoardId");
		// singleBoardId has the form "formId|queryId"; for example, "123|456" gives form 123 and
		// query 456. The pipe is escaped because split takes a regex. A missing parameter, a
		// missing second part or a non-numeric part throws.
		Long formId = Long.parseLong(singleBoardId.split("\\|")[0]);
		Long queryId = Long.parseLong(singleBoardId.split("\\|")[1]);
		String selectType = ReqUtil.getString(request, "selectType");
		FormBean formBean = formCacheManager.getForm(formId);
		if (formBean == null) {
			formBean = formManager.getEditingForm();
		}
		//基类获取拖拽需要的字段数据
		ComponentLeft2Right left2Right = Left2RightUtil.get(selectType);	
		// The queryId is passed to the portal-specific variants of both filters.
		mav.addObject("fieldList", left2Right.filterFieldList4Portal(formBean,queryId));
		mav.addObject("sysList", left2Right.filterSystemVarList4Portal(formBean,queryId));

		return mav;
	}
	
	public ModelAndView rename(HttpServletRequest request,HttpServletResponse response)throws BusinessException{
		
		ModelAndView mav =new ModelAndView("ctp/form/component/rename");
		
		return mav;
	}
	
	/**
	 * Works out the effective input type of one field and the system variables that may fill it,
	 * for the rename dialog.
	 */
	public ModelAndView formInputChooseRename(HttpServletRequest request,HttpServletResponse response)throws Exception{
		ModelAndView mav =new ModelAndView("ctp/form/component/forminputchooserename");
		String fieldName = ReqUtil.getString(request,"fieldName");
		String  pageFormFlag  = ReqUtil.getString(request,"pageFrom"); 
		// Only pageFrom bindDesign does any work. Other callers get urlPage false and an otherwise
		// empty model.
		if("bindDesign".equals(pageFormFlag)){
			// Names not starting with "field" are treated as system columns. start_member_id gets
			// three member variables, and start_date or modify_date get the date type. Any other
			// such name returns with only urlPage set.
			if(!fieldName.startsWith("field")){
				if("start_member_id".equals(fieldName)){
					List<String[]> memberSys = new ArrayList<String[]>();
					memberSys.add(new String[]{FormulaVar.org_currentUserId.getKey(),FormulaVar.org_currentUserId.getText()});
					memberSys.add(new String[]{SystemVar4CustomSelect.org_currentUserDeptManagerId.getKey(),SystemVar4CustomSelect.org_currentUserDeptManagerId.getText()});
					memberSys.add(new String[]{SystemVar4CustomSelect.org_currentUserSuperiorDeptManagerId.getKey(),SystemVar4CustomSelect.org_currentUserSuperiorDeptManagerId.getText()});
					mav.addObject("systemVarList",memberSys);
					mav.addObject("inputType","member"); 
					mav.addObject("pageFrom","bindDesign");
				}
				if("start_date".equals(fieldName)||"modify_date".equals(fieldName)){
					mav.addObject("inputType","date"); 
					mav.addObject("pageFrom","bindDesign");
				}
				mav.addObject("urlPage",false);
				return mav;
			}
			// The field is looked up in the editing form, not by formId, so fieldName must name a
			// field of that form.
			FormBean fb = formManager.getEditingForm(); 
			FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
			// The first default-value lookup uses the declared type. It is replaced below when the
			// field is a relation or an outwrite field.
			Map<String, List<String[]>> returnMap = formAuthDesignManager.customSelectDefaultValue(ffb.getInputTypeEnum(),ffb.getExternalType());
			boolean relationOutwrite = false;
			String inputType = ffb.getInputType();
			Integer externalType = ffb.getExternalType();
			// fieldType is taken from the wrapper field before any relation is resolved and is
			// never updated, so the query and exchange checks below use the wrapper's column type.
			String fieldType = ffb.getFieldType();
			FormFieldComEnum inputTypeEnum = ffb.getInputTypeEnum();
			// Relation fields take their input type, external type and defaults from the target
			// field.
			if(FormFieldComEnum.RELATION == inputTypeEnum || FormFieldComEnum.RELATIONFORM == inputTypeEnum){
				FormFieldBean realFieldBean = ffb.findRealFieldBean();
				inputType = realFieldBean.getInputType();
				externalType = realFieldBean.getExternalType();
				inputTypeEnum=realFieldBean.getInputTypeEnum();
				returnMap = formAuthDesignManager.customSelectDefaultValue(inputTypeEnum,externalType);
				// Marks a relation whose target is outwrite, so that ffb is swapped for the target
				// in the outwrite branch below.
				if("outwrite".equals(inputType)){
					relationOutwrite = true;
				}
			}
			// Outwrite and prepared fields get an input type derived from the stored column type
			// of ffb.
			if (FormFieldComEnum.OUTWRITE == inputTypeEnum || FormFieldComEnum.PREPAREWRITE == inputTypeEnum) {

				if (relationOutwrite) {
					//需要判断是不是流程标题
					ffb = ffb.findRealFieldBean();
				}
				String outFieldType = ffb.getFieldType();
				if ("VARCHAR".equals(outFieldType)) {
					String formatType = ffb.getFormatType();
					// A flow title format is treated as plain text with text defaults. Other
					// VARCHAR formats use the format type as input type.
					if ("flowTitle".equals(formatType)) {
						inputType = "text";
						returnMap = formAuthDesignManager.customSelectDefaultValue(FormFieldComEnum.TEXT,null);
					} else {
						inputType = ffb.getFormatType();
						FormFieldComEnum formatTypeEnum = FormFieldComEnum.getEnumByKey(inputType);
						returnMap = formAuthDesignManager.customSelectDefaultValue(formatTypeEnum, ffb.getExternalType());
					}

				}

				// 基础字段类型处理
				if ("DECIMAL".equals(outFieldType)) {
					// The decimal date variables set here are overwritten by the data_system step
					// below and then restored by the text-plus-DECIMAL check.
					inputType = "text";
					mav.addObject("systemVarList", getDecimalSystemVar());
				}

				if ("TIMESTAMP".equals(outFieldType)) {
					inputType = "date";
				}

				if ("DATETIME".equals(outFieldType)) {
					inputType = "datetime";
				}

			}
			
			//根据字段输入类型查找同类型字段
			List<FormFieldBean> sameTypeFields = new ArrayList<FormFieldBean>();
			// For extended date types, same-type fields are collected, including relation fields
			// whose target has that type, so the dialog can offer them as sources.
			if(FormFieldComEnum.EXTEND_DATE == inputTypeEnum || FormFieldComEnum.EXTEND_DATETIME == inputTypeEnum){
				sameTypeFields = fb.getFieldsByType(inputTypeEnum);
				List<FormFieldBean> relations = fb.getFieldsByType(FormFieldComEnum.RELATION);
				for(FormFieldBean rffb : relations){
					FormFieldBean realField = rffb.findRealFieldBean();
					if(inputTypeEnum == realField.getInputTypeEnum()){
						sameTypeFields.add(rffb);
					}
				}
				// The iterator's remove drops the field itself without a
				// ConcurrentModificationException. Removal matches by id, so a relation wrapper
				// whose id equals ffb's is also removed.
				Iterator<FormFieldBean> iter = sameTypeFields.iterator();
				while(iter.hasNext()){
					FormFieldBean f = iter.next();
					if(ffb.getId().equals(f.getId())){
						iter.remove();
					}
				}
				mav.addObject("sameTypeFields",sameTypeFields);
			}
			
			
			// Each data_system entry is a key and display text. For text-like input types, entries
			// whose text contains the case-sensitive substring "ID" are dropped. A null or empty
			// list gives an empty result here, while other types pass it on unchanged.
			List<String[]> dataSys = returnMap.get("data_system");
			if ("text".equals(inputType) || "textarea".equals(inputType)
					|| "lable".equals(inputType)
					|| ("exchangetask".equals(inputType) && "VARCHAR".equals(fieldType) )
					|| ("querytask".equals(inputType) && "VARCHAR".equals(fieldType)) ) {
				List<String[]> disDataSys = new ArrayList<String[]>();
				if(null != dataSys && dataSys.size() != 0){
					for (String[] data : dataSys) {
						if (!data[1].contains("ID")) {
							disDataSys.add(data);
						}
					}
				}
				mav.addObject("systemVarList",disDataSys);
			} else {
				mav.addObject("systemVarList",dataSys);
			}
			//聚合表单的用户自定义表单字段需要注意
			if(("text".equals(inputType) || "lable".equals(inputType))
					 && "DECIMAL".equals(ffb.getFieldType())){
				mav.addObject("systemVarList",getDecimalSystemVar());
			}
			if("urlPage".equals(ffb.getFormatType())){
				mav.addObject("urlPage",true);
			}else{
				mav.addObject("urlPage",false);
			}
			// Query and exchange task fields map to a basic input type by the wrapper's column
			// type. DECIMAL also swaps in the decimal date variables.
			if ("querytask".equals(inputType) || "exchangetask".equals(inputType)) {

				if ("VARCHAR".equals(fieldType)) {
					inputType = "text";
				}
				if ("DECIMAL".equals(fieldType)) {
					inputType = "text";
					mav.addObject("systemVarList", getDecimalSystemVar());
				}

				if ("TIMESTAMP".equals(fieldType)) {
					inputType = "date";
				}

				if ("DATETIME".equals(fieldType)) {
					inputType = "datetime";
				}
			}

			mav.addObject("inputType",inputType);
			mav.addObject("externalType",externalType);
			mav.addObject("fieldType",fieldType);
			mav.addObject("digitNum",ffb.getDigitNum());
			mav.addObject("fieldLength",ffb.getFieldLength());
			mav.addObject("pageFrom", ReqUtil.getString(request, "pageFrom"));
			return mav;
		}
		mav.addObject("urlPage",false);
		return mav;
	}

	/**
	 * 获取小数行的系统变量
	 * 
	 * @return
	 */
	private List<String[]> getDecimalSystemVar() {

		// Builds a new four-entry list on each call, pairing each key with its display text for
		// this year, season, month and day.
		List<String[]> dataSystem = new ArrayList<String[]>();
		dataSystem.add(new String[] { FormulaVar.date_dec_thisYear.getKey(), FormulaVar.date_dec_thisYear.getText() });
		dataSystem.add(
				new String[] { FormulaVar.date_dec_thisSeason.getKey(), FormulaVar.date_dec_thisSeason.getText() });
		dataSystem.add(new String[] { FormulaVar.date_dec_thisMonth.getKey(), FormulaVar.date_dec_thisMonth.getText() });
		dataSystem.add(new String[] { FormulaVar.date_dec_thisDay.getKey(), FormulaVar.date_dec_thisDay.getText() });
		return dataSystem;
	}
	
	public ModelAndView formInputChooseSort(HttpServletRequest request,HttpServletResponse response)throws Exception{
		ModelAndView mav =new ModelAndView("ctp/form/component/forminputchoosesort");
		
		return mav;
	}
	

			
	/**
	 * The source parameter names the view directly. A null source skips the check and produces a
	 * ModelAndView with no view name.
	 */
	public ModelAndView forward(HttpServletRequest request,HttpServletResponse response)throws Exception{
		String url = request.getParameter("source");
		if (url != null && !isInternalViewName(url)) {
			throw new IllegalArgumentException("Invalid view name: " + url);
		}
		
		return new ModelAndView(url);
	}

	/**
	 * Rejects the redirect: and forward: prefixes and any ".." path segment. Backslashes become
	 * slashes before splitting, and segments are trimmed, so "a\ .. \b" is rejected too.
	 */
	private static boolean isInternalViewName(String viewName) {
		if (viewName.startsWith(UrlBasedViewResolver.REDIRECT_URL_PREFIX)
				|| viewName.startsWith(UrlBasedViewResolver.FORWARD_URL_PREFIX)) {
			return false;
		}
		for (String segment : viewName.replace('\\', '/').split("/")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 自定义用户选人条件设置
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ModelAndView userConditionSet(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mav =new ModelAndView("ctp/form/component/userConditionEdit");
		// Candidate input types, in the order the condition editor lists them.
		FormFieldComEnum[] fieldComEnums = 
			new FormFieldComEnum[]{FormFieldComEnum.TEXT,FormFieldComEnum.TEXTAREA,FormFieldComEnum.SELECT,FormFieldComEnum.RADIO,FormFieldComEnum.CHECKBOX,
									FormFieldComEnum.EXTEND_DATE,FormFieldComEnum.EXTEND_DATETIME,
									FormFieldComEnum.EXTEND_MEMBER,FormFieldComEnum.EXTEND_ACCOUNT,FormFieldComEnum.EXTEND_DEPARTMENT,
									FormFieldComEnum.EXTEND_POST,FormFieldComEnum.EXTEND_LEVEL,
									FormFieldComEnum.EXTEND_MULTI_MEMBER,FormFieldComEnum.EXTEND_MULTI_ACCOUNT,FormFieldComEnum.EXTEND_MULTI_DEPARTMENT,
									FormFieldComEnum.EXTEND_MULTI_POST,FormFieldComEnum.EXTEND_MULTI_LEVEL,
									FormFieldComEnum.EXTEND_PROJECT,FormFieldComEnum.RELATIONFORM};
		List<FormFieldComEnum> inputList = new ArrayList<FormFieldComEnum>();
		String productId =SystemProperties.getInstance().getProperty("system.ProductId");
		// Product ids 0, 7 and 12 drop account, multi-select and relation-form types. Product id 1
		// drops only the two account types. Every remaining type must also pass canUse.
		for(int i=0;i<fieldComEnums.length;i++){
	        //部分产品版本不显示单位、多选类型和关联表单
			if(("0".equals(productId)|| "7".equals(productId)|| "12".equals(productId)) 
					&& (fieldComEnums[i]==FormFieldComEnum.EXTEND_ACCOUNT 
							|| fieldComEnums[i]==FormFieldComEnum.EXTEND_MULTI_ACCOUNT
							|| fieldComEnums[i]==FormFieldComEnum.EXTEND_MULTI_MEMBER
							|| fieldComEnums[i]==FormFieldComEnum.EXTEND_MULTI_DEPARTMENT
							|| fieldComEnums[i]==FormFieldComEnum.EXTEND_MULTI_POST
							|| fieldComEnums[i]==FormFieldComEnum.EXTEND_MULTI_LEVEL
							|| fieldComEnums[i]==FormFieldComEnum.RELATIONFORM)
				){
				continue;
			}
			//该产品版本不显示单位类型
			else if("1".equals(productId) && (fieldComEnums[i]==FormFieldComEnum.EXTEND_ACCOUNT || fieldComEnums[i]==FormFieldComEnum.EXTEND_MULTI_ACCOUNT)){
				continue;
			}			
			if(!fieldComEnums[i].canUse()){
				continue;
			}
			inputList.add(fieldComEnums[i]);
		}
		//集成需要处理下，防止没有安装
		if((AppContext.hasPlugin("dee"))){
			inputList.add(FormFieldComEnum.EXTEND_EXCHANGETASK);
			inputList.add(FormFieldComEnum.EXTEND_QUERYTASK);
		}
		mav.addObject("userInputTypes", inputList);
		mav.addObject("text", FormFieldComEnum.TEXT);
		mav.addObject("textArea", FormFieldComEnum.TEXTAREA);
		mav.addObject("radio", FormFieldComEnum.RADIO);
		mav.addObject("select", FormFieldComEnum.SELECT);
		List<FormulaVar> systemVarList = new ArrayList<FormulaVar>();
		List<FormulaVar> dateVarList = new ArrayList<FormulaVar>();
		FormulaVar[] formulaVars = FormulaEnums.FormulaVar.getFormulaVars();
		// Only variables with org_ or date_ keys are kept. org_ variables come first and date_
		// variables follow, because the date list is appended afterwards.
		for(FormulaVar fv : formulaVars){
			if(fv.getKey().startsWith("date_")){
				dateVarList.add(fv);
			}else if(fv.getKey().startsWith("org_")){
				systemVarList.add(fv);
			}
		}
		systemVarList.addAll(dateVarList);
		mav.addObject("systemVarList", systemVarList);
		
		// Three sources are combined: the enums for a null account, the current account's
		// organisation enums and its user image enums. A null first result is replaced by an empty
		// list so the addAll calls work.
		List<CtpEnumBean> enums = enumManagerNew.getAllOrgCtpEnum(null);
		if (enums == null) {
		    enums = new ArrayList<CtpEnumBean>();
		}
		enums.addAll(enumManagerNew.getAllOrgCtpEnum(Long.valueOf(AppContext.currentAccountId())));
		enums.addAll(enumManagerNew.getUserImageEnums(Long.valueOf(AppContext.currentAccountId())));
		// The loop iterates backwards so that removing by index does not skip the entry that
		// shifts into the freed slot. Enums without items are removed.
		for (int i = enums.size() - 1; i >= 0; i--) {
		    if (enums.get(i).getItems() == null || enums.get(i).getItems().size() == 0) {
		        enums.remove(i);
		    }
		}
		mav.addObject("enums", enums);
		return mav;
	}
	
	public ModelAndView dateTimeFieldSetting(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mav =new ModelAndView("ctp/form/component/dateTimeFieldSetting");
		String inputType = request.getParameter("inputType");
		String fieldType = request.getParameter("fieldType");
		// Each date_ variable becomes a three-element entry: key, display text and the string
		// "true".
		DateTime4CustomSelect[] dateTimes = CustomSelectEnums.DateTime4CustomSelect.getDateTimeVars();
		List<String[]> dateVarList = new ArrayList<String[]>();
		for(DateTime4CustomSelect fv : dateTimes){
			if(fv.getKey().startsWith("date_")){
				dateVarList.add(new String[]{fv.getKey(), fv.getText(),"true"});
			}
		}
		mav.addObject("dateVarList", dateVarList);
		
		mav.addObject("inputType", inputType);
		mav.addObject("fieldType", fieldType);
		return mav;
	}
	
	public ModelAndView userDef4DateTime(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mav =new ModelAndView("ctp/form/component/userDef4DateTime");
		String inputType = request.getParameter("inputType");
		String fieldType = request.getParameter("fieldType");
		DateTime4CustomSelect[] dateTimes = CustomSelectEnums.DateTime4CustomSelect.getDateTimeVars();
		List<String[]> dateVarList = new ArrayList<String[]>();
		for(DateTime4CustomSelect fv : dateTimes){
			if(fv.getKey().startsWith("date_")){
				dateVarList.add(new String[]{fv.getKey(), fv.getText(),"true"});
			}
		}
		mav.addObject("dateVarList", dateVarList);
		// The same list object is exposed under both names, so both views see identical entries.
		mav.addObject("existDateVarList", dateVarList);
		mav.addObject("inputType", inputType);
		mav.addObject("fieldType", fieldType);
		return mav;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public ComponentManager getComponentManager() {
		return componentManager;
	}

	public void setComponentManager(ComponentManager componentManager) {
		this.componentManager = componentManager;
	}
	
	public SerialNumberManager getSerialNumberManager() {
		return serialNumberManager;
	}

	public void setSerialNumberManager(SerialNumberManager serialNumberManager) {
		this.serialNumberManager = serialNumberManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public EnumManager getEnumManagerNew() {
		return enumManagerNew;
	}

	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}

	public FormBindDesignManager getFormBindDesignManager() {
		return formBindDesignManager;
	}

	public void setFormBindDesignManager(FormBindDesignManager formBindDesignManager) {
		this.formBindDesignManager = formBindDesignManager;
	}

	public void setFormAuthDesignManager(FormAuthDesignManager formAuthDesignManager) {
		this.formAuthDesignManager = formAuthDesignManager;
	}

}
