/*
 * Describes the year condition function over one form field, returning a number. validate runs the
 * parent's one-parameter check and, when a field map is supplied, requires a date field via
 * isDateFormField, naming the field on failure. translate returns the function text unchanged, and
 * Month and Weekday reuse all of this with only the name replaced.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

/**
 * This function gets the year from a date field; subclasses take other date parts.
 *
 */
public class Year extends ConditionBaseFunction {
	/**
	 * One form-field parameter, so paramNum is 1, shared by the Month and Weekday subclasses.
	 */
	public static final ParamType[][] paramTypes = {
		{ParamType.formField}
	};
	public static final int paramNum=paramTypes.length;
	public static final ParamType returnType=ParamType.number;
	
	/**
	 * Private, so subclasses cannot read it and must override getFunctionName to change the name.
	 */
	private static final String functionName="year";
	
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
		// Skipped when no field map is given, leaving the parent's result.
		if(fields!=null && fields.size()>0){
			String fieldName = paramValues[0];
			boolean result = ConditionValidateUtil.isDateFormField(fieldName, fields);
			if(!result){
				success = false;
				// Unlike the other functions, this message carries only the field name, not the
				// function text.
				errorMsg = ResourceUtil.getString("workflow.branchValidate.4", fieldName); 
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
