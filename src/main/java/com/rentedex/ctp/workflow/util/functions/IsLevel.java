/*
 * Implements the isLevel condition function in its five-parameter form: four booleans followed by
 * a quoted numeric level id. validate defers the count check to the base class and then checks
 * that the id names an existing Level, setting errorMsg to a localized message plus the function
 * text when it does not. translate uses the level translator with an equality operator. IsNotLevel
 * inherits everything else.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class IsLevel extends ConditionOrgBaseFunction {
	public static final ParamType[][] paramTypes = { { ParamType.booleann }, { ParamType.booleann }, { ParamType.booleann }, { ParamType.booleann }, { ParamType.string_long } };

	public static final int paramNum = paramTypes.length;

	public static final ParamType returnType = ParamType.booleann;

	public static final String functionName = "isLevel";

	public String getFunctionName() {
		return functionName;
	}
	
	@Override
	public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		String translateValue = "";
		try {
			translateValue = processOrgManager.branchTranslateLevel(this.getFunctionText(), "isLevel(", " == ");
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
		success = super.validate(appName, formAppId, fieldMap, paramNum, IsLevel2.paramNum);
		if(!success) return success;
		
		// Drops the first and last characters, leaving the text that Long.parseLong reads below.
		String idString=paramValues[4].substring(1, paramValues[4].length()-1);//去除两个单引号 '5481155853902077644'
		
		//判断是否存在  Level
		if(!ConditionValidateUtil.isEntityExist("Level", Long.parseLong(idString))){
			success = false;
			String type = ResourceUtil.getString("workflow.branchGroup.3");
			this.errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", type, idString, type) + "    " + this.getFunctionText();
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
		// Four slots: slot 0 is null, and slots 1–3 carry the second to fourth boolean parameters.
		String[] result = new String[] { null, this.paramValues[1], this.paramValues[2],this.paramValues[3] };
		return result;
	}

}
