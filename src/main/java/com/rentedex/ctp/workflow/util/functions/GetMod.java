/*
 * Implements getMod, a two-argument numeric function. validate runs the inherited parameter check.
 * Only when a field map is given, it then requires the first argument to be a decimal form field
 * and checks the second according to how it was matched. Another form field must form a valid
 * decimal pair with the first, while a number must pass isInt. translate returns the function text
 * unchanged.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class GetMod extends ConditionBaseFunction {
    
    /**
     * Row 0 allows only a form field, and row 1 allows a number or a form field, so paramNum is 2.
     */
    public static final ParamType[][] paramTypes={
        {ParamType.formField},    
        {ParamType.number,ParamType.formField}    
    };
    
    public static final int paramNum = paramTypes.length;
    public static final ParamType returnType = ParamType.number;
    private static final String functionName = "getMod";
    @Override
    public String getFunctionName() {
        return functionName;
    }
    
    @Override
    public String translate(int flag,String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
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
        
        // A null or empty field map skips every type check below, leaving the inherited result.
        if(fieldMap!=null && fieldMap.size()>0){
            String fieldName1 =  paramValues[0];
            boolean result = ConditionValidateUtil.isDecimalFormField(fieldName1, fieldMap);
            if(!result){
                this.success = false;
                this.errorMsg = ResourceUtil.getString("workflow.branchValidate.37")+ "    " + getFunctionText() ;
                return this.success;
            }
            
            // paramValueTypes[1] tells which alternative of row 1 the second argument was matched
            // as; any other type falls through with success still true.
            if(this.paramValueTypes[1].equals(ParamType.formField)){
                String fieldName2 =  paramValues[1];
                boolean resutl1 = ConditionValidateUtil.isTwoDecimalField(fieldName1, fieldName2, fieldMap);
                if(!resutl1){
                    this.success = false;
                    // The message names both arguments, paramValues[0] and paramValues[1], before
                    // the function text.
                    this.errorMsg = ResourceUtil.getString("workflow.branchValidate.5",paramValues[0],paramValues[1])+ "    " + getFunctionText() ;
                    return this.success;
                }
            }else if(this.paramValueTypes[1].equals(ParamType.number)){
                // A numeric second argument must satisfy isInt, otherwise the
                // getModSecendParamNote message is set.
                boolean isInteger = ConditionValidateUtil.isInt(paramValues[1]);
                if(!isInteger){
                    this.success = false;
                    this.errorMsg = ResourceUtil.getString("workflow.label.branch.getModSecendParamNote")+ "    " + getFunctionText() ;
                    return this.success;
                }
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
