/*
 * Checks and renders the five-argument isPost condition: four boolean flags followed by a post id.
 * validate runs the base checks with the accepted argument counts of this form and of IsPost, then
 * confirms the post exists. translate hands the raw function text to processOrgManager for
 * display, and getBooleanParams exposes the flags by position. Results and messages go into the
 * inherited success and errorMsg fields.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

/**
 * 岗位判断流程函数2 isPost(boolean, boolean, boolean, boolean, postId)
 *
 */

public class IsPost2 extends ConditionOrgBaseFunction {
	/**
	 * Position order matters: slots 0-3 are booleans and slot 4 is the post id, which validate
	 * reads at index 4, so paramNum is 5.
	 */
	public static final ParamType[][] paramTypes = new ParamType[][] {{ParamType.booleann}, {ParamType.booleann}, {ParamType.booleann}, {ParamType.booleann}, {ParamType.string_long}};
	public static final int paramNum = paramTypes.length;
	public static final ParamType returnType = ParamType.booleann; 
	public static final String functionName = "isPost";

    public String getFunctionName() {
        return functionName;
    }
    
    @Override
    public String translate(int flag, String appName, 
    		Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        String str = "";
        try {
            // On BPMException the error is only logged, and the empty string is returned.
            str = processOrgManager.branchTranslatePost(getFunctionText(), "isPost(", " == ");
        } catch(BPMException e) {
            logger.error("", e);
        }
        return str;
    }
    
    @Override
    public boolean validate(String appName, Long formAppId, 
			Map<String, WorkflowFormFieldBO> fieldMap) {
        success = true;
        success = super.validate(appName, formAppId, fieldMap, IsPost.paramNum, paramNum);
        if(success) {
           //b 岗位ID判断岗位是否存在
            String post = paramValues[4].substring(1, paramValues[4].length() - 1);
            if(!ConditionValidateUtil.isEntityExist("Post", Long.parseLong(post))) {
            		success = false;
            		String entityName = ResourceUtil.getString("workflow.branchGroup.4");
            		errorMsg = ResourceUtil.getString("workflow.branchTranslate.4" , entityName, post, entityName ) + "    " + getFunctionText();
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
		// Slot 0 stays null, and slots 1-3 copy the arguments at the same positions, so the first
		// flag and the post id are not included.
		String[] boolParams = new String[4];
		boolParams[1] = paramValues[1];
		boolParams[2] = paramValues[2];
		boolParams[3] = paramValues[3];
		return boolParams;
	}

}
