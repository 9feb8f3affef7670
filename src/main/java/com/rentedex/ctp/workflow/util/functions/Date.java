/*
 * Condition function "date", which takes one form field and reports a string return. translate
 * gives back the call text unchanged. validate first runs the base count and type check with one
 * expected parameter, then requires that the field be a date or timestamp field.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class Date extends ConditionBaseFunction {
	public static final ParamType[][] paramTypes = {{ParamType.formField}};
	public static final int paramNum = paramTypes.length;
	public static final ParamType returnType = ParamType.string;
	public static final String functionName = "date";

	@Override
	public String getFunctionName() {
		return functionName;
	}

	@Override
	public String translate(int flag,String appName,Long formAppId,Map<String, WorkflowFormFieldBO> fieldMap) {
		return this.getFunctionText();
	}

	@Override
	public boolean validate(String appName,Long formAppId,Map<String, WorkflowFormFieldBO> fieldMap) {
		success = true;
		success = super.validate(appName,formAppId,fieldMap,paramNum);
		if(!success) return success;//时间类函数参数类型和个数校验
		//自定义校验
		if(fieldMap!= null && fieldMap.size() > 0){
			String fieldOrDisplay = this.paramValues[0];
			// The raw parameter is first reduced to a field name by ConditionValidateUtil before
			// its type is tested.
			String fieldName = ConditionValidateUtil.parseFormFieldName(fieldOrDisplay);
			boolean result = ConditionValidateUtil.isDateTimestampFormField(fieldName, fieldMap);
			if(!result){
				success = false;
				errorMsg = ResourceUtil.getString("workflow.branchValidate.40",paramValues[0],"'2012-12-31|2012-12-31 15:30'") + "    " +this.getFunctionText();
			}
		}
		return success;
		
	}

	@Override
	public ParamType[][] getAllParamTypes() {
		return paramTypes;
	}

	@Override
	public int getParamNum() {
		return paramNum;
	}

	@Override
	public ParamType getReturnType() {
		return returnType;
	}

}
