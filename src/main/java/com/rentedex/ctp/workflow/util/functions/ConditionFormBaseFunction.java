/*
 * Adds a form-field check on top of the base validation. After every parameter has matched a type,
 * each one that matched as a form field is looked up in fieldMap. It is then checked against the
 * field type of the expression this function belongs to. The first failing check replaces errorMsg
 * and returns false.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.util.condition.ValidateResult;

import java.util.Map;

/**
 * 有有效性验证的基类,的对流程字段进行验证的函数
 */
public abstract class ConditionFormBaseFunction extends ConditionBaseFunction {
	@Override
	public boolean validate(String appName, Long formAppId,	Map<String, WorkflowFormFieldBO> fieldMap, int... paramCounts) {
		boolean success = true;
		success = super.validate(appName, formAppId, fieldMap, paramCounts);
		if(success){
			int len = paramValueTypes.length;
			for(int i =0; i < len ; i++){
				ParamType tempType = paramValueTypes[i];
				String fieldOrDisplay = paramValues[i];
				if(tempType.equals(ParamType.formField)){
					String fieldName = ConditionValidateUtil.parseFormFieldName(fieldOrDisplay);
					WorkflowFormFieldBO field = fieldMap.get(fieldName);
					// Needs setExpressionElement to have been called first, since the element's
					// expression supplies the expected field type; a null result counts as a pass.
					ValidateResult fieldTypeResult = ConditionValidateUtil.validateMainSonFormField(this.getExpressionElement().getExpression().getFieldType(), field);
					if(fieldTypeResult!=null && !fieldTypeResult.isSuccess()){
						success = fieldTypeResult.isSuccess();
						this.errorMsg = fieldTypeResult.getMsg();
						return success;
					}
				}
			}
		}
		
		return success;
	}
}
