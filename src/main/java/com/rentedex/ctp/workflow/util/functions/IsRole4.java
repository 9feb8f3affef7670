/*
 * Defines a six-parameter isRole condition function: a quoted role type or numeric role id, four
 * boolean flags and a form field, returning a boolean. validate first lets the parent check the
 * call against the parameter counts of IsRole, IsRole2, IsRole3 and this class, then checks the
 * first argument, and then asks ConditionValidateUtil whether the role exists. Results go into the
 * inherited success and errorMsg fields. translate hands the whole function text to
 * processOrgManager and returns an empty string if that throws.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class IsRole4 extends ConditionOrgBaseFunction{

	/**
	 * One row per parameter position, in call order; paramNum comes from the row count, so adding
	 * a row changes the accepted count.
	 */
	public static final ParamType[][] paramTypes = {
		{ParamType.string},
		{ParamType.booleann},
		{ParamType.booleann},
		{ParamType.booleann},
		{ParamType.booleann},
		{ParamType.formField},
	};
	public static final int paramNum=paramTypes.length;
	public static final ParamType returnType=ParamType.booleann;
	public static final String functionName="isRole";
	
	@Override
	public String getFunctionName() {
		return functionName;
	}

	public String translate(int flag, String appName, Long formAppId,Map<String, WorkflowFormFieldBO> fields){
		String ret = "";
		try{
			// The prefix "isRole(" and the separator " == " are passed along with the raw text;
			// any failure is logged, and the empty string is returned instead of an exception.
			ret = processOrgManager.branchTranslateRole(getFunctionText(), "isRole(", " == ");
		}catch(Throwable e){
			logger.error("", e);
		}
		return ret;
	}
	
	@Override
	public boolean validate(String appName, Long formAppId,Map<String, WorkflowFormFieldBO> fields) {
		success = true;
		//accept the parameter counts of all isRole variants
		success = super.validate(appName, formAppId, fields,IsRole.paramNum,IsRole2.paramNum,IsRole3.paramNum,IsRole4.paramNum);
		if(success){
			// Drops the first and last characters, the quotes, so 'DepLeader' becomes DepLeader;
			// an argument shorter than two characters makes substring throw.
			String type = paramValues[0].substring(1, paramValues[0].length()-1);
			// With all six arguments, the type must be one of the five names, ignoring case, or an
			// optionally negative whole number such as -12; anything else fails and the message
			// lists the five names.
			if(paramValues.length==paramNum && !"DepManager".equalsIgnoreCase(type) && !"DepLeader".equalsIgnoreCase(type) && !"DepAdmin".equalsIgnoreCase(type) && !"DepartmentGovdocRec".equalsIgnoreCase(type) && !"DepartmentGovdocSend".equalsIgnoreCase(type) && (type ==null || !type.matches("^-?\\d+$"))){
				success = false;
				errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, new StringBuilder("DepManager").append("、").append("DepLeader").append("、").append("DepAdmin").append("、").append("DepartmentGovdocRec").append("、").append("DepartmentGovdocSend").append("、").toString()) + "    " + getFunctionText();
			}else if(paramValues.length!=paramNum && "DepManager".equalsIgnoreCase(type)){
				success = false;
				errorMsg = ResourceUtil.getString("workflow.branchValidate.58", "DepLeader", paramNum) + "    " + getFunctionText();
			}else{
				// Named types and numeric ids that passed the checks above are both looked up with
				// isRoleExist.
				String idString = paramValues[0].substring(1, paramValues[0].length()-1);
				boolean isExist = ConditionValidateUtil.isRoleExist(idString);
				if(!isExist){
					success = false;
					String entityName = ResourceUtil.getString("workflow.branchGroup.5");
					// This message rebuilds the call from functionName and paramString, not from
					// getFunctionText().
					errorMsg = ResourceUtil.getString("workflow.branchTranslate.4",  entityName, idString, entityName) +"    " + functionName + paramString;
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

	@Override
	public String[] getBooleanParams() {
		// Slot 0 stays null because the first parameter is the role string; slots 1 to 5 copy
		// paramValues by position, the form field in slot 5 included, so paramValues needs at
		// least six entries.
		String[] params=new String[6];
		params[1]=paramValues[1];
		params[2]=paramValues[2];
		params[3]=paramValues[3];
		params[4]=paramValues[4];
		params[5]=paramValues[5];
		return params;
	}
}
