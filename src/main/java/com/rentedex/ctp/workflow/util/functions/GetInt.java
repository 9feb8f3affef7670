/*
 * Implements getInt, a one-argument function over a form field that yields a number. validate
 * first runs the inherited parameter check. Then, when a field map is supplied, it requires the
 * argument to name a decimal form field. translate returns the function text unchanged.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class GetInt extends ConditionBaseFunction {
    
    public static final ParamType[][] paramTypes={
        {ParamType.formField}    
    };
    
    public static final int paramNum = paramTypes.length;
    public static final ParamType returnType = ParamType.number;
    public static final String functionName = "getInt";
    
    @Override
    public String getFunctionName() {
        return functionName;
    }
    
    
    @Override
    public String translate(int flag,String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        // The function text is emitted as written, with no lookup or check.
        return getFunctionText();
    }
    
    
    @Override
    public boolean validate(String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        this.success = true;
        this.success = super.validate(processId, activityId, fieldMap,paramNum);
        if(!this.success){
            return this.success;
        }
        // With a null or empty field map the decimal check is skipped and the inherited result
        // stands.
        if(fieldMap!=null && fieldMap.size()>0){
            String fieldName =  paramValues[0];
            boolean result = ConditionValidateUtil.isDecimalFormField(fieldName, fieldMap);
            if(!result){
                this.success = false;
                // The branchValidate.37 message is followed by the offending function text.
                this.errorMsg = ResourceUtil.getString("workflow.branchValidate.37")+ "    " + getFunctionText() ;
                return this.success;
            }
            
        }
        return this.success;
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
