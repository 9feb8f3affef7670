/*
 * Condition function "differDateTime", which takes a datetime form field and either another form
 * field or a quoted datetime string. translate renders the pair as "first - second". After the
 * base two-parameter check, validate chooses its test by the kind of the second parameter.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class DifferDateTime extends ConditionBaseFunction {
	
	/**
	 * The first slot accepts only a form field; the second accepts a form field or a datetime
	 * string.
	 */
	public static final ParamType[][] paramTypes = {{ParamType.formField},{ParamType.formField,ParamType.string_datetime}};
	public static final int paramNum = paramTypes.length;
	public static final ParamType returnType = ParamType.booleann;
	public static final String functionName = "differDateTime";

	@Override
	public String getFunctionName() {
		return functionName;
	}

	@Override
	public String translate(int flag,String appName,Long formAppId,Map<String, WorkflowFormFieldBO> fieldMap) {
		return this.paramValues[0] + " - " + this.paramValues[1];
	}

	@Override
	public boolean validate(String appName,Long formAppId,Map<String, WorkflowFormFieldBO> fieldMap) {
		success = true;
		success = super.validate(appName,formAppId,fieldMap,paramNum);//时间类函数参数类型和个数校验
		if(success){
			String fieldName1 = this.paramValues[0];
			// When the second parameter was parsed as a field, both fields must be datetime
			// fields.
			if(this.paramValueTypes[1].equals(ParamType.formField)){
				String fieldName2 = this.paramValues[1];
				boolean result = ConditionValidateUtil.isTwoDateTimeField(fieldName1, fieldName2, fieldMap);
				if(!result){
					success = false;
					errorMsg = ResourceUtil.getString("workflow.branchValidate.5",paramValues[0],paramValues[1]) + "    " +this.getFunctionText();
				}
			}else{
				//格式检查
				String date = this.paramValues[1].substring(1, this.paramValues[1].length()-1);
				boolean result = ConditionValidateUtil.isDatetimeFormField(fieldName1, fieldMap);
				// The datetime text is tested only when the first field passes
				// isDatetimeFormField; otherwise the call is accepted as is.
				if(result){
					result = ConditionValidateUtil.isValidDateTime(date);
					if(!result){
						success = false;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.40",this.paramValues[1],"'2012-12-31 15:30'") + "    " +this.getFunctionText();
					}		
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
