/*
 * Implements the exist function, whose single string argument holds a nested condition. Both
 * validate and translate strip the argument's outer characters, build an Expression from the inner
 * text against the form-field map and mark it with field type 3 before using it. validate reports
 * the nested expression's own outcome. translate wraps the nested translation as exist(...) only
 * when the nested expression validates, and otherwise yields an empty string. translate itself
 * does no blank check on the inner text.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.Expression;
import com.rentedex.ctp.workflow.util.condition.ExpressionFactory;

import java.util.Map;

public class Exist extends ConditionBaseFunction {
    
    /**
     * One parameter slot accepting a string; paramNum is derived from the row count, here 1.
     */
    public static final ParamType[][] paramTypes={
        {ParamType.string}    
    };
    
    public static final int paramNum = paramTypes.length;
    public static final ParamType returnType = ParamType.number;
    public static final String functionName = "exist";
    
    @Override
    public String getFunctionName() {
        return functionName;
    }
    
    @Override
    public String translate(int flag,String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        // Drops the first and last character; an argument written 'X' gives the inner text X.
        String subConditionString = paramValues[0].substring(1, paramValues[0].length()-1);
        Expression e = ExpressionFactory.createExpression(subConditionString,fieldMap);
        e.setFieldType(3);
        if (e != null) {
            boolean valideOfGetInt = e.validate(processId,activityId,fieldMap);
            if (valideOfGetInt) {
               // For inner text whose translation is T, the result is exist(T).
               return functionName + "("+e.translate(flag,processId,activityId,fieldMap)+")";
            }
        }
        return "";
    }
    
    
    @Override
    public boolean validate(String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        
        this.success = true;
        // The inherited check runs first with paramNum 1; its failure is returned without errorMsg
        // being set here.
        this.success = super.validate(processId, activityId, fieldMap, paramNum);
        if(!this.success){
            return this.success;
        }
        
        String subConditionString = paramValues[0].substring(1, paramValues[0].length()-1);
        // A null or whitespace-only inner condition is rejected with the branchValidate.69
        // message.
        if(subConditionString!=null && !"".equals(subConditionString.trim())){
            Expression e = ExpressionFactory.createExpression(subConditionString,fieldMap);
            e.setFieldType(3);
            if(e != null){
                boolean validate = e.validate(processId, activityId, fieldMap);
                if(!validate){
                    this.success = false;
                    // The message pairs the exist-parameter note with the function text and the
                    // nested expression's error in parentheses.
                    this.errorMsg = ResourceUtil.getString("workflow.label.branch.existParamErrorNote") + "    " + getFunctionText() + "(" +e.getErrorMsg() + ")" ;
                }else{
                    // When the nested validate passes, its success flag and message are copied as
                    // they are.
                    this.success = e.isSuccess();
                    this.errorMsg = e.getErrorMsg();
                }
            }else{
                this.success = false;
                this.errorMsg = ResourceUtil.getString("workflow.branchValidate.69")+ "    " + getFunctionText() ;
            }
        }else{
            this.success = false;
            this.errorMsg = ResourceUtil.getString("workflow.branchValidate.69")+ "    " + getFunctionText() ;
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
