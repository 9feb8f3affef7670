/*
 * Parses, checks and renders one call of a workflow branch-condition function written as
 * name(p1,p2,...). parse takes the text between the first "(" and the last ")" and stores it as
 * paramValues and as a comma-joined paramString. validate then checks the values against the
 * subclass's declared parameter count and the allowed types for each position, recording which
 * type matched and any nested function. translateFunction gives the readable form only after
 * validate has succeeded. Because the instance fields carry this state from call to call, parse
 * must run before validate, and validate before translateFunction, to get a translated result.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.util.condition.ExpressionElement;

import java.util.Map;

import org.apache.commons.logging.Log;

public abstract class ConditionBaseFunction implements ConditionFunction {
	private static Log log = CtpLogFactory.getLog(ConditionBaseFunction.class);
	
	/**
	 * Resolved from AppContext once, when the class is initialized.
	 */
	public static final ProcessOrgManager processOrgManager = (ProcessOrgManager)AppContext.getBean("processOrgManager");
	public static final ProjectApi projectManager = (ProjectApi)AppContext.getBean("projectApi");
	public static final EnumManager enumManagerNew = (EnumManager)AppContext.getBean("enumManagerNew");
	
	private static OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
	
	/**
	 * Error kinds set by the single-type check. Kind 1 ends the search over a parameter's allowed
	 * types and keeps that check's message. Kind 2 is a mismatch, so the next allowed type is
	 * tried; if every type fails, a message listing the expected types is built.
	 */
	public static final int ErrirType_1 = 1;
	public static final int ErrirType_2 = 2;
	protected static Log logger = CtpLogFactory.getLog(ConditionBaseFunction.class); 
	/**
	 * Parameters joined by commas. It stays null when parse saw no parameters, and getFunctionText
	 * then prints empty parentheses.
	 */
	protected String paramString;
	protected String errorMsg;
	protected int errorType;
	protected String[] paramValues;
	/**
	 * For each position, the allowed type the value actually matched. validate sizes it by
	 * getParamNum.
	 */
	protected ParamType[] paramValueTypes;
	/**
	 * For each position, the parsed nested function when that parameter matched the function type;
	 * other slots stay null.
	 */
	protected Object[] paramRealValues;
	/**
	 * validated and success gate translateFunction: for apps other than office, only a validate
	 * run that succeeded gives the translated text.
	 */
	protected boolean validated = false;
	protected boolean success = true;
	protected ExpressionElement element;
	/**
	 * Resets the flags and result arrays, then checks in order: the subclass's type table has one
	 * entry per parameter, the parsed value count matches, and each value fits one of its allowed
	 * types. The first failure returns false with errorMsg set. paramCounts only feed the count
	 * message. When getParamNum is zero, every check is skipped and true is returned.
	 */
	public boolean validate(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap, int... paramCounts) {
		validated = true;
		success = true;
		int paramNum = this.getParamNum();
		paramValueTypes = new ParamType[paramNum];
		paramRealValues = new Object[paramNum];
		ParamType[][] paramTypes = getAllParamTypes();
		if(paramNum > 0){
			// A missing or wrong-sized type table is an error in the subclass's definition, not in
			// the user's expression.
			if(paramTypes == null || paramTypes.length == 0 || paramTypes.length != paramNum){
				success = false;
				this.errorMsg = ResourceUtil.getString("workflow.label.msg.funDefinitionError");
				return success;
			}
			
			success = validateParamCount(paramNum, paramCounts);
			if(!success){
				success = false;
				return success;
			}
			success = validateParamType(paramNum, paramTypes, appName, formAppId, fieldMap);
			if(!success){
				success = false;
				return success;
			}
		}
		return success;
	}
	protected boolean validateParamType(int paramNum,ParamType[][] paramTypes,String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		boolean success = true;
		int len = paramNum;
		// Stops at the first parameter that fits none of its types and keeps that parameter's
		// message; later parameters are not checked.
		for(int i =0; i < len ; i++){
			ParamType[] paramType = paramTypes[i];
			String paramValue = this.paramValues[i];
			success = paramTypeIsRight(appName, formAppId, fieldMap, paramType, paramValue, i+1);
			if(!success){
				success = false;
				break;
			}
		}
		return success;
	}
	/**
	 * Fails when there are no parsed values or their count differs from paramNum. The message key
	 * depends on how many allowed counts the caller passed. With paramCounts {2,3}, key
	 * workflow.branchValidate.31 is filled with 2 and 3 and followed by the function text. With
	 * none, or more than five, key .52 gets the first count, or paramNum if there is none.
	 */
	protected boolean validateParamCount(int paramNum, int... paramCounts) {
		boolean success = true;
		if(paramValues == null || paramValues.length == 0 || paramValues.length != paramNum){
			success = false;
			switch (paramCounts.length) {
			case 1:
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.26",paramCounts[0]) + "    " + getFunctionText();
				break;
			case 2:
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.31",paramCounts[0],paramCounts[1]) + "    " + getFunctionText();
				break;
			case 3:
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.43",paramCounts[0],paramCounts[1],paramCounts[2]) + "    " + getFunctionText();
				break;
			case 4:
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.44",paramCounts[0],paramCounts[1],paramCounts[2],paramCounts[3]) + "    " + getFunctionText();
				break;
			case 5:
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.45",paramCounts[0],paramCounts[1],paramCounts[2],paramCounts[3],paramCounts[4]) + "    " + getFunctionText();
				break;
			default:
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.52",paramCounts.length > 0 ? paramCounts[0] : paramNum) + "    " + getFunctionText();
				break;
			}
		}
		return success;
	}
	/**
	 * Tries the allowed types of one parameter in order, and stores the first that fits in
	 * paramValueTypes at paramIndex-1. A kind 1 failure, such as a missing form field, ends the
	 * search at once and keeps its own message. A message listing every allowed type is built only
	 * when the last failure is of kind 2.
	 */
	private boolean paramTypeIsRight(String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fieldMap, ParamType[] paramTypes,
			String paramValue, int paramIndex) {
		boolean success = false;
		int len = paramTypes.length;
		for(int i =0; i < len ; i++){
			ParamType paramType = paramTypes[i];
			boolean oneofvalue = paramTypeIsRight(appName, formAppId, fieldMap, paramType, paramValue, paramIndex);
			if(oneofvalue){
				paramValueTypes[paramIndex-1] = paramType;
				success = true;
				break;
			}else{
				if(this.errorType == ConditionBaseFunction.ErrirType_1){
					success = false;
					break;
				}
				
			}
		}
		if(!success){
			if(this.errorType == ConditionBaseFunction.ErrirType_2){
				StringBuilder sb = new StringBuilder("");
				String first = ResourceUtil.getString("workflow.branchValidate.59", paramIndex);
				sb.append(first);
				
				if(paramTypes!=null && paramTypes.length>0){
					if(paramTypes.length == 1){
						String type = getTypeName(paramTypes[0]);
						sb.append(type);
					}
					else if(paramTypes.length == 2){
						String type1 = getTypeName(paramTypes[0]);
						String type2 = getTypeName(paramTypes[1]);
						sb.append(type1).append(" or ").append(type2);
					}
					else{
						// With types A, B, C, D the text reads [A] or [B]、[C]、[D]. Each name from
						// the second on gets a trailing 、, and the last one is removed below.
						String type1 = getTypeName(paramTypes[0]);
						String type2 = getTypeName(paramTypes[1]);
						sb.append(type1).append(" or ").append(type2).append("、");
						for(int i=2; i<paramTypes.length ; i++){
							String tempType = getTypeName(paramTypes[i]);
							sb.append(tempType).append("、");
						}
						// 删除最后一个“、”
						sb.deleteCharAt(sb.length()-1);
					}
				}
				sb.append("    ").append(getFunctionText());
				sb.append("!");

				this.errorMsg = sb.toString();
			}	
		}
		return success;
	}
	
	/**
	 * Checks one value against one type and sets errorType on failure; only the missing-field
	 * cases also set errorMsg. The string_ types first need a string; then the first and last
	 * characters are dropped and the inside is checked as a field reference, a long id, a date or
	 * a date-time.
	 */
	private boolean paramTypeIsRight(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap, ParamType paramType, String paramValue, int paramIndex){
		boolean success = true;
		switch (paramType) {
		case string:
			if(!ConditionValidateUtil.isString(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
			}
			break;
		case booleann:
			if(!ConditionValidateUtil.isBoolean(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
			}
			break;
		case formField:
			if(!ConditionValidateUtil.isStartEndLikeField(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
				break;
			}
			String fieldName = ConditionValidateUtil.parseFormFieldName(paramValue);
			// 字段是否存在
			WorkflowFormFieldBO field = fieldMap.get(fieldName);
			if(field == null){
				this.errorType = ConditionBaseFunction.ErrirType_1;
				success = false;
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.0",paramValue) + "    " + getFunctionText();
			}
			break;
		case string_formField:
			if(!ConditionValidateUtil.isString(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
				break;
			}
			String fieldOrDisplay = paramValue.substring(1, paramValue.length()-1);
			if(!ConditionValidateUtil.isStartEndLikeField(fieldOrDisplay)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
				break;
			}
			String fieldName2 = ConditionValidateUtil.parseFormFieldName(fieldOrDisplay);
			WorkflowFormFieldBO field2 = fieldMap.get(fieldName2);
			if(field2 == null){
				this.errorType = ConditionBaseFunction.ErrirType_1;
				success = false;
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.0",paramValue) + "    " + getFunctionText();
			}
			break;
		case string_long:
			if(!ConditionValidateUtil.isString(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
				break;
			}
			String idString = paramValue.substring(1, paramValue.length()-1);
			if(!ConditionValidateUtil.isLong(idString)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
			}
			break;
		case string_date:
			if(!ConditionValidateUtil.isString(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
				break;
			}
			String date = paramValue.substring(1, paramValue.length()-1);
			if(!ConditionValidateUtil.isValidDate(date)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
			}
			break;
		case string_datetime:
			if(!ConditionValidateUtil.isString(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
				break;
			}
			String datetime = paramValue.substring(1, paramValue.length()-1);
			if(!ConditionValidateUtil.isValidDateTime(datetime)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
			}
			break;
		case function:
			// A nested function is recognized only by ending in ")" after trimming. It is then
			// parsed and validated recursively with the same field map, and its error message and
			// parsed object are copied up.
			if(paramValue==null || "".equals(paramValue) || !paramValue.trim().endsWith(")")){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
				break;
			}
			ConditionFunction function = ConditionFunctionUtil.parse(paramValue);
			// When the parser returns null, success stays true and no nested object is recorded.
			if(function!=null){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = function.validate(appName, formAppId, fieldMap);
				this.errorMsg = function.getErrorMsg();
				this.paramRealValues[paramIndex-1] = function;
			}
			break;
		case number:
			if(!ConditionValidateUtil.isInt(paramValue)){
				this.errorType = ConditionBaseFunction.ErrirType_2;
				success = false;
			}
			break;
		}
		return success;
	}
	
	/**
	 * Localized name of a type, wrapped as "[ name ]" for the mismatch message.
	 */
	private String getTypeName(ParamType paramType) {
		String result = "";
		switch (paramType) {
		case string:
			result = ResourceUtil.getString("workflow.branchValidate.60");
			break;
		case booleann:
			result = ResourceUtil.getString("workflow.branchValidate.62");
			break;
		case formField:
			result = ResourceUtil.getString("workflow.branchValidate.63");
			break;
		case string_formField:
			result = ResourceUtil.getString("workflow.branchValidate.64");
			break;
		case string_long:
			result = ResourceUtil.getString("workflow.branchValidate.65");
			break;
		case string_date:
			result = ResourceUtil.getString("workflow.branchValidate.66");
			break;
		case string_datetime:
			result = ResourceUtil.getString("workflow.branchValidate.67");
			break;
		case function:
			result = ResourceUtil.getString("workflow.branchValidate.68");
			break;
		case number:
			result = ResourceUtil.getString("workflow.branchValidate.61");
			break;
		}
		return "[ "+ result +" ]";
	}
	/**
	 * 解析出参数
	 * 格式 ：functionName(param1,param2,param3)
	 * 子类扩展
	 * @param functionText
	 */
	public void parse(String functionText) {
		// Null or blank text leaves every field as it was.
		if(functionText==null || "".equals(functionText.trim())){
			return ;
		}
		int index = functionText.indexOf("(");
		int lastIndex = functionText.lastIndexOf(")");
		// Using the first "(" and the last ")" keeps nested calls inside the parameter text:
		// f(a,g(b)) gives name f and parameter text a,g(b). Without such a pair nothing is parsed.
		if(index>-1 && lastIndex>-1 && index<lastIndex){
			String functionName = functionText.substring(0, index);
			String params = functionText.substring(index+1, lastIndex);
			this.parse(functionName, params);
		}
	}
	/**
	 * 子类扩展
	 * @param functionName
	 * @param paramText
	 */
	public void parse(String functionName, String paramText) {
		String[] params = ConditionValidateUtil.parseFunctionParam(paramText);
		this.parse(functionName, params);
	}
	
	public void parse(String functionName, String[] params) {
		// Stores the array as given and rebuilds paramString, so ["a","b"] gives a,b. A null or
		// empty array leaves paramString unchanged.
		this.paramValues = params;
		StringBuilder sb = new StringBuilder("");
		if(params!=null && params.length>0){
			sb.append(params[0]);
			int len = params.length;
			for(int i=1; i<len; i++){
				sb.append(",").append(params[i]);
			}
			this.paramString = sb.toString();
		}
	}
	public String[] getAllParams(){
		return paramValues;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	public String getFunctionText(){
		// Rebuilds the call as written: name f with params a,b gives f(a,b). Every error message
		// uses this as its suffix.
		return getFunctionName() + "(" + (paramString==null?"":paramString)+ ")";
	}
	
	public abstract ParamType[][] getAllParamTypes();
	
	public abstract ParamType getReturnType();
	
	public abstract int getParamNum();
	public abstract String getFunctionName();
	public String getParamString() {
		return paramString;
	}
	
	/**
	 * 考虑共享，单位获得第四个参数
	 * @param id
	 * @return
	 */
	protected String getNextWord(Long id){
		// For a unit that is not a group, gives its short name in parentheses, so short name ABC
		// gives (ABC). A group, a null id, a failed lookup or an unknown id gives an empty string.
		String forth = "";
		if(id!=null){
			V3xOrgAccount account = null;
			try {
				account = processOrgManager.getAccountById(id.toString());
			} catch (BPMException e) {
				logger.error("分支翻译时查询单位失败！",e);
			}
			if(account!=null){
				if(account.isGroup()){
					forth = "";
				}else{
					forth = "("+account.getShortName()+")";
				}
			}
		}
		return forth;
	}
	/**
	 * 重写函数翻译
	 */
	public String translateFunction(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap){
		// Apps other than office get the raw function text unless validate has run and succeeded;
		// office always goes on to the subclass's translate.
		if(!"office".equals(appName)){
			if(!this.validated){
				return getFunctionText();
			}else if(this.validated){
				if(!this.success){
					return getFunctionText();
				}
			}
		}
		return translate(flag, appName, formAppId, fieldMap);
	}
	/**
	 * 子类实现
	 * @param flag
	 * @param appName
	 * @param formAppId
	 * @param fieldMap
	 * @return
	 */
	public abstract String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap);
	
	public ExpressionElement getExpressionElement() {
		return element;
	}
	public void setExpressionElement(ExpressionElement element) {
		this.element = element;
	}
	
	/**
	 * 获取枚举项的显示值
	 * 
	 * @param third
	 * @return
	 */
	protected String getCtpEnumItemShowValue(String third) {
		// third is a delimited id, and its first and last characters are dropped. A blank id gives
		// '' and a non-numeric or unknown id returns the input unchanged. Any exception, including
		// from a null or too-short input, is logged and also returns the input.
		try {
			CtpEnumItem item = null;
			String valueId = third.substring(1, third.length() - 1);
			if ("".equals(valueId.trim())) {
				third = "''";
				return third;
			}
			if (!WorkflowUtil.isLong(valueId)) {
				log.warn("分支条件翻译，枚举id不是一个long型！id=" + valueId);
			} else {
				item = enumManagerNew.getCtpEnumItem(Long.parseLong(valueId));
			}
			if (item == null)
				return third;
			return item.getShowvalue();
		} catch (Throwable e) {
			log.warn("枚举值获取异常", e);
		}
		return third;
	}
	
	/**
	 * 获取单位，部门，人员，岗位的名称
	 * 
	 * @param type
	 * @param third
	 * @return
	 */
	protected String getOrgFieldValueName(String type, String third) {
		// Looks up the entity by type and trimmed id joined with "|" and returns its name. A blank
		// id gives '' and an unknown id returns the input. Only BusinessException is caught, so
		// other failures, such as from an input shorter than two characters, reach the caller.
		V3xOrgEntity entity = null;
		try {
			String valueId = third.substring(1, third.length() - 1);
			if ("".equals(valueId.trim())) {
				third = "''";
			} else {
				valueId = valueId.trim();
				entity = orgManager.getEntity(type + "|" + valueId);
			}
		} catch (BusinessException e) {
			log.warn("", e);
		}
		if (entity != null) {
			third = entity.getName();
		}
		return third;
	}
}
