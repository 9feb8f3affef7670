/*
 * Checks and renders the single-argument isRole condition, where the argument is either a numeric
 * role id or one of a fixed set of role names. validate runs the base checks with the counts of
 * all four isRole forms, then applies role rules to the first argument, and finally asks
 * ConditionValidateUtil whether the role exists. translate passes the function text to
 * processOrgManager and returns an empty string if that throws BPMException.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 角色判断流程函数1:
 * isRole(roleId)
 * 
 */
public class IsRole extends ConditionOrgBaseFunction {
	public static final ParamType[][] paramTypes = new ParamType[][] {{ParamType.string}};
	public static final int paramNum = paramTypes.length;
	public static final ParamType returnType = ParamType.booleann; 
	public static final String functionName = "isRole";
	// 固定角色
	public static final Set<String> fixedRoles = new HashSet<String>();
	// 固定角色枚举的显示字符描述
	public static final String allRoleMsg = "DepLeader、DepAdmin、DepartmentGovdocSend、DepartmentGovdocRec";
	
	static {
	    // Filled once when the class loads. The entries mirror the names listed in allRoleMsg and
	    // are stored in lower case, so validate matches them without regard to case.
	    if(fixedRoles.isEmpty()) {
	        fixedRoles.add("DepLeader".toLowerCase());
	        fixedRoles.add("DepAdmin".toLowerCase());
	        fixedRoles.add("DepartmentGovdocRec".toLowerCase());
	        fixedRoles.add("DepartmentGovdocSend".toLowerCase());
	    }	}

    public String getFunctionName() {
        return functionName;
    }
    
    @Override
    public String translate(int flag, String appName, 
    		Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        String str = "";
        try {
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
        success = super.validate(appName, formAppId, fieldMap, paramNum, IsRole2.paramNum, IsRole3.paramNum, IsRole4.paramNum);
        if(success) {
           //b 判断值有效性
            String param = paramValues[0].substring(1, paramValues[0].length() - 1);
            // The lower-cased copy is used only for the fixed-role lookups; the numeric tests and
            // the existence check use the original text.
            String lowerCaseParam = param.toLowerCase();
            // 数字并且参数个数不对
            if(WorkflowUtil.isLong(param) && paramValues.length != paramNum) {
            		success = false;
            		errorMsg = ResourceUtil.getString("workflow.branchValidate.26", 1) + "    " + getFunctionText();
            		return success;
            }//是字符串且不是固定角色并且参数长度为该参数要求的最大
            else if(!WorkflowUtil.isLong(param) && paramValues.length == paramNum && !fixedRoles.contains(lowerCaseParam)) {
            		success = false;
            		errorMsg = ResourceUtil.getString("workflow.branchValidate.57", paramNum, "DepLeader") + "    " + getFunctionText();
            		return success;
            } // 参数个数不对角色系统授权不一样
            else if(paramValues.length != paramNum && fixedRoles.contains(lowerCaseParam)) {
            		success = false;
            		errorMsg = ResourceUtil.getString("workflow.branchValidate.58", param, paramNum) + "    " + getFunctionText();
            		return success;
            } else if(!WorkflowUtil.isLong(param) && !fixedRoles.contains(lowerCaseParam)) {
            		success = false;
            		errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, allRoleMsg) + "    " + getFunctionText();
            		return success;
            }
            
           //判断角色是否存在
            if(!ConditionValidateUtil.isRoleExist(param)) {
            		success = false;
        			String entityName = ResourceUtil.getString("workflow.branchGroup."+5);
            		// Unlike the other messages, this one rebuilds the call text from "isRole" and
            		// paramString rather than getFunctionText.
            		errorMsg = ResourceUtil.getString("workflow.branchTranslate.4" , entityName, param, entityName ) + "    " + "isRole" + paramString;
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
		return null;
	}

}
