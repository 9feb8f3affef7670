/*
 * Implements isAccount, whose arguments are two boolean values and an account id. validate runs
 * the inherited parameter check and, if it passes, confirms that the id names an existing Account.
 * translate hands the function text to the organisation manager's account translator with
 * "isAccount(" and " == ", and returns an empty string on BPMException. getBooleanParams exposes
 * the first two arguments.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class IsAccount extends ConditionOrgBaseFunction {
	
	/**
	 * Slots 0 and 1 take booleans and slot 2 takes a string_long id; paramNum is 3.
	 */
	public static final ParamType[][] paramTypes={
		{ParamType.booleann},	
		{ParamType.booleann},	
		{ParamType.string_long}	
	};
	
	public static final int paramNum = paramTypes.length;
	public static final ParamType returnType = ParamType.booleann;
	public static final String functionName = "isAccount";
	
	@Override
	public String getFunctionName() {
		return functionName;
	}
	
    @Override
    public String translate(int flag,String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        String text = "";
        try {
            text = processOrgManager.branchTranslateAccount(getFunctionText(),"isAccount(", " == ");
        }
        catch (BPMException e) {
           logger.error("", e);
        }
        return text;
    }
	
    @Override
    public boolean validate(String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        this.success = true;
        this.success = super.validate(processId, activityId, fieldMap,paramNum);
        if(this.success){
        	// The id is argument 3 without its outer characters, so '42' becomes 42;
        	// Long.parseLong throws NumberFormatException on non-numeric text.
        	String idString = paramValues[2].substring(1,paramValues[2].length()-1);
        	boolean  isExist = ConditionValidateUtil.isEntityExist("Account", Long.parseLong(idString));
        	if(!isExist){
        		this.success = false;
        	    String entityName = ResourceUtil.getString("workflow.branchGroup.1");
        	    // branchGroup.1 supplies the entity name shown in the not-found message.
        	    this.errorMsg= ResourceUtil.getString("workflow.branchTranslate.4",entityName,idString,entityName)+ "    " + getFunctionText();
        		return this.success ;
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

    
    @Override
    public String[] getBooleanParams() {
        // Returns the first two arguments as they were written, so the array always has length 2;
        // paramValues must already be populated when this is called.
        String[] result = new String[2];
        result[0] = this.paramValues[0];
        result[1] = this.paramValues[1];
        return result;
    }
}
