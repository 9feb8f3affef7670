/*
 * Describes the toUpper condition function over one form field, returning a string. validate runs
 * the parent's one-parameter check, then applies a ConditionValidateUtil field check to the raw
 * argument when a field map is present. translate returns the function text as written.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

/**
 * This function gets the contents of a character field into upper case.
 */
public class ToUpper extends ConditionBaseFunction{
	/**
	 * One form-field parameter, so paramNum is 1.
	 */
	public static final ParamType[][] paramTypes = {
		{ParamType.formField}
	};
	public static final int paramNum=paramTypes.length;
	public static final ParamType returnType=ParamType.string;
	public static final String functionName="toUpper";
	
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
		// A parent failure returns before the field map is consulted.
		if(!success)
			return success ;
		// Without field metadata the field check cannot run, so only the parent check applies.
		if(fields!=null && fields.size()>0){
			String fieldName = paramValues[0];
			boolean isDecimal = ConditionValidateUtil.isDecimalFormField(fieldName, fields);
			if(!isDecimal){
				success = false;
				// The failure message is followed by the function text after four spaces, so the
				// faulty call can be seen.
				errorMsg = ResourceUtil.getString("workflow.branchValidate.37") + "    " + getFunctionText();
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
