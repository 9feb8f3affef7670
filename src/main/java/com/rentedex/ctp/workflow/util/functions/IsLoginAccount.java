/*
 * Implements the isLoginAccount condition function, which takes one quoted numeric id and returns
 * a boolean. validate checks the count through the base class and then confirms that the id names
 * an existing Account, building the error from two different group labels. There are no boolean
 * parameters. Translation passes only an operator, with no function-name prefix, unlike most of
 * the other functions.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class IsLoginAccount extends ConditionOrgBaseFunction {
	public static final ParamType[][] paramTypes = { {ParamType.string_long } };

	public static final int paramNum = paramTypes.length;

	public static final ParamType returnType = ParamType.booleann;

	public static final String functionName = "isLoginAccount";

	public String getFunctionName() {
		return functionName;
	}
	
	@Override
	public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		String translateValue = "";
		try {
			translateValue = processOrgManager.branchTranslateLoginAccount(this.getFunctionText(), " == ");
		}catch (BPMException e) {
			logger.error("", e);
		}
		return translateValue;
	}


	@Override
	public boolean validate(String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fieldMap) {
		success = true;
		//参数个数
		success = super.validate(appName, formAppId, fieldMap,paramNum);
		if(!success) return success;
		
		// The only parameter is at index 0; its first and last characters are dropped before
		// Long.parseLong reads the id.
		String idString=paramValues[0].substring(1, paramValues[0].length()-1);//去除两个单引号 '5481155853902077644'
				
		//判断是否存在  Account
		if(!ConditionValidateUtil.isEntityExist("Account", Long.parseLong(idString))){
			success = false;
			String type1 = ResourceUtil.getString("workflow.branchGroup.1.3");
			String type2 = ResourceUtil.getString("workflow.branchGroup.1");
			this.errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", type1, idString, type2) + "    " + this.getFunctionText();
		}		
		return success;
	}

	@Override
	public ParamType[][] getAllParamTypes() {
		return this.paramTypes;
	}

	@Override
	public ParamType getReturnType() {
		return this.returnType;
	}
	  public int getParamNum() { return this.paramNum; }

	@Override
	public String[] getBooleanParams() {
		
		// Callers receive null here, not an empty array, because this function has no boolean
		// parameters.
		return null;
	}

}
