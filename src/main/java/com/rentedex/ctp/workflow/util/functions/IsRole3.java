/*
 * Checks and renders the five-argument isRole form: a role given by name or numeric id, followed
 * by four boolean flags. validate runs the base checks with the counts of all four isRole forms,
 * then restricts which roles may appear at five arguments and checks that the role exists.
 * translate goes through processOrgManager.branchTranslateRole and returns an empty string on
 * BPMException.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

/**
 * 角色判断流程函数3: BPM角色固定和系统授权的角色
 * isRole(roleId, boolean, boolean, boolean, boolean)
 *
 */
public class IsRole3 extends ConditionOrgBaseFunction {
	public static final ParamType[][] paramTypes = new ParamType[][] {{ParamType.string}, {ParamType.booleann}, {ParamType.booleann}, {ParamType.booleann}, {ParamType.booleann}};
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
        success = super.validate(appName, formAppId, fieldMap, IsRole.paramNum, IsRole2.paramNum, paramNum, IsRole4.paramNum);
        // The role rules run only when the base checks pass. The first argument has its first and
        // last character removed before matching.
        if(success) {
        	//b 判断值有效性
        	String param = paramValues[0].substring(1, paramValues[0].length() - 1);
        	//如果参数字符串不是DepManager,DepLeader, DepAdmin,DepartmentGovdocRec,DepartmentGovdocSend中的任何一个
        	// 且不是"^-?\d+$"-系统角色数字正则
			if(paramValues.length == paramNum && !"DepManager".equalsIgnoreCase(param) 
					&& !"DepLeader".equalsIgnoreCase(param)
					&& !"DepAdmin".equalsIgnoreCase(param)
					&& !"DepartmentGovdocRec".equalsIgnoreCase(param)
					&& !"DepartmentGovdocSend".equalsIgnoreCase(param) 
					&&  (param == null || !param.matches("^-?\\d+$")) ) {
				// Reached with five arguments when the name is none of the five listed roles and
				// the text is not an optional minus sign followed by digits. For example "-12" or
				// "DepAdmin" pass, while "Admin" fails.
				success = false;
			    errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, 
			    		("DepManager" + "、" ) + ("DepLeader" + "、")  + ("DepAdmin" + "、") 
			    		+ ("DepartmentGovdocRec" + "、") + ("DepartmentGovdocSend" + "、")) + "    " + getFunctionText();
			} else if(paramValues.length != paramNum && "DepManager".equalsIgnoreCase(param)) {
				// At any other argument count only DepManager is rejected here; every other name
				// or id goes straight to the existence check.
				success = false;
			    errorMsg = ResourceUtil.getString("workflow.branchValidate.58", "DepLeader" , paramNum) + "    " + getFunctionText();
			} else if(!ConditionValidateUtil.isRoleExist(param)) {
            	String id = paramValues[0].substring(1, paramValues[0].length() - 1);
            	success = false;
            		String entityName = ResourceUtil.getString("workflow.branchGroup."+5);
            	errorMsg = ResourceUtil.getString("workflow.branchTranslate.4" ,entityName, id, entityName) + "    " + "isRole" + paramString;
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
		// Slot 0 stays null for the role argument, and slots 1-4 copy the four flags at the same
		// positions, so the array length equals paramNum.
		String[] boolParams = new String[5];
		boolParams[1] = paramValues[1];
		boolParams[2] = paramValues[2];
		boolParams[3] = paramValues[3];
		boolParams[4] = paramValues[4];
		return boolParams;
	}

}
