/*
 * Checks and renders the four-argument isRole form: a role name followed by three boolean flags.
 * validate runs the base checks with the counts of all four isRole forms, then ties the role name
 * to the argument count and checks that the role exists. translate shares
 * processOrgManager.branchTranslateRole with the other isRole forms and returns an empty string on
 * BPMException. getBooleanParams exposes the three flags by position.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

/**
 * 角色判断流程函数2: DepManager/DepLeader
 * isRole(roleId, boolean, boolean, boolean)
 */
public class IsRole2 extends ConditionOrgBaseFunction {
	public static final ParamType[][] paramTypes = new ParamType[][] {{ParamType.string}, {ParamType.booleann}, {ParamType.booleann}, {ParamType.booleann}};
	public static final int paramNum = paramTypes.length;
	public static final ParamType returnType = ParamType.booleann; 
	public static final String functionName = "isRole";

	public String getFunctionName() {
        return functionName;
    }
    
    @Override
    public String translate(int flag, String appName, 
    		Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        String str = "";
        try {
            // The prefix "isRole(" and the " == " operator are the same for all isRole forms
            // shown.
            str = processOrgManager.branchTranslateRole(getFunctionText(), "isRole(", " == ");
        } catch(BPMException e) {
            logger.error("", e);
        }
        return str;
    }
    
    @Override
    public boolean validate(String appName, Long formAppId, 
			Map<String, WorkflowFormFieldBO> fieldMap) {
        success = true;
        // a.参数个数
        success = super.validate(appName, formAppId, fieldMap, IsRole.paramNum, paramNum, IsRole3.paramNum, IsRole4.paramNum);
        if(success) {
        	//b 判断值有效性
        	String param = paramValues[0].substring(1, paramValues[0].length() - 1);
        	// 参数个数与角色不匹配
			if(paramValues.length == paramNum && !"DepManager".equalsIgnoreCase(param)) {
				// Role names compare without regard to case. With four arguments only DepManager
				// is accepted, and DepManager at any other count fails on the next branch.
				success = false;
			    errorMsg = ResourceUtil.getString("workflow.branchValidate.57", paramNum, "DepManager") + "    " + getFunctionText();
			} else if(paramValues.length != paramNum && "DepManager".equalsIgnoreCase(param)) {
				success = false;
			    errorMsg = ResourceUtil.getString("workflow.branchValidate.58", "DepLeader", paramNum) + "    " + getFunctionText();
			} else if(!"DepLeader".equalsIgnoreCase(param) && !"DepManager".equalsIgnoreCase(param)) {
				// Passes DepLeader in any case at another count, or DepManager in any case
				// at four parameters.
				success = false;
			    errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "DepManager、DepLeader") + "    " + getFunctionText();
			}
			else if(!ConditionValidateUtil.isRoleExist(param)) {
            	// id is the same text as param, taken again from the raw first argument.
            	String id = paramValues[0].substring(1, paramValues[0].length() - 1);
            	success = false;
            		String entityName = ResourceUtil.getString("workflow.branchGroup."+5);
            	errorMsg = ResourceUtil.getString("workflow.branchTranslate.4" , entityName, id, entityName ) + "    " + "isRole" + paramString;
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
		// Slot 0 stays null, matching the role-name argument; slots 1-3 copy the three flags at
		// the same positions.
		String[] boolParams = new String[4];
		boolParams[1] = paramValues[1];
		boolParams[2] = paramValues[2];
		boolParams[3] = paramValues[3];
		return boolParams;
	}

}
