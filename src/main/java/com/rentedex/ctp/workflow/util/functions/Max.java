/*
 * Describes the max condition function, which takes one form field and returns a number. validate
 * runs the parent's one-parameter check, then, when a field map is given, requires a decimal field
 * that is not a master field. translate returns the function text unchanged, and Min inherits all
 * of this under another name.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

/**
 * 取某个字段值的最大值
 *
 */
public class Max extends ConditionBaseFunction{
	/**
	 * A single form-field parameter, so paramNum is 1.
	 */
	public static final ParamType[][] paramTypes = {
		{ParamType.formField}
	};
	public static final int paramNum=paramTypes.length;
	public static final ParamType returnType=ParamType.number;
	public static final String functionName="max";
	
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
		// With a null or empty field map the field checks are skipped and the parent's result
		// stands.
		if(fields!=null && fields.size()>0){
			String fieldName = paramValues[0];
			boolean result = ConditionValidateUtil.isDecimalFormField(fieldName, fields);
			if(!result){
				success = false;
				errorMsg = ResourceUtil.getString("workflow.branchValidate.37") + "    " + getFunctionText();
			}else{
				// isDecimalFormField gets the raw argument, but the map is keyed by the name that
				// parseFormFieldName returns.
				fieldName = ConditionValidateUtil.parseFormFieldName(fieldName);
				WorkflowFormFieldBO f = fields.get(fieldName);
				// Both failures set the same message, so a non-decimal field and a master field
				// look alike in errorMsg.
				if(f.isMasterField()){
					success = false;
					errorMsg = ResourceUtil.getString("workflow.branchValidate.37") + "    " + getFunctionText();
				}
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
