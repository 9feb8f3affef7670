/*
 * Describes the time condition function over one form field, returning a string. validate runs the
 * parent's one-parameter check and, when a field map is supplied, requires the field to pass
 * isDateTimestampFormField. The error message carries the field name and an example value format,
 * and translate returns the function text unchanged.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class Time extends ConditionBaseFunction{
	/**
	 * One form-field parameter, so paramNum is 1.
	 */
	public static final ParamType[][] paramTypes = {
		{ParamType.formField}
	};
	public static final int paramNum=paramTypes.length;
	public static final ParamType returnType=ParamType.string;
	public static final String functionName="time";
	
	@Override
	public String getFunctionName() {
		return functionName;
	}

	public String translate(int flag, String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fields) {
		return getFunctionText();
	}

	@Override
	public boolean validate(String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fields) {
		success = true;
		success = super.validate(appName, formAppId, fields, paramNum);
		if(!success)
			return success ;
		// A null or empty field map skips the field check, leaving the parent's result.
		if(fields!=null && fields.size()>0){
			String fieldName = paramValues[0];
			boolean isDateTimeAndTimestamp = ConditionValidateUtil.isDateTimestampFormField(fieldName, fields);
			if(!isDateTimeAndTimestamp){
				success = false;
				// The example format goes in as a message argument, and the function text follows
				// after four spaces, as in the other functions.
				errorMsg = ResourceUtil.getString("workflow.branchValidate.40", fieldName, "'2012-12-31|2012-12-31 15:30'")  + "    " + getFunctionText();
			}
		}
		return success;
	}

	@Override
	public ParamType[][] getAllParamTypes() {
		return paramTypes;
	}

	@Override
	public ParamType getReturnType() {
		return returnType;
	}

	@Override
	public int getParamNum() {
		return paramNum;
	}
}
