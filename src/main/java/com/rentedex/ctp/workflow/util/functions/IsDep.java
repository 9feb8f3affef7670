/*
 * Implements the isDep condition function: three boolean parameters plus a quoted list of id|flag
 * entries. validate runs the inherited count check first and reads paramValues only if it passes,
 * then requires each entry to be a numeric id of an existing Department followed by a boolean
 * flag. translate hands the function text to the department translator, and IsNotDep reuses
 * everything except the name and operator.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class IsDep extends ConditionOrgBaseFunction{
	/**
	 * Positions 0–2 are booleans and position 3 is the quoted entry list; paramNum is taken from
	 * this length, so it is 4.
	 */
	public static final ParamType[][] paramTypes = { { ParamType.booleann }, { ParamType.booleann }, { ParamType.booleann }, { ParamType.string } };

	public static final int paramNum = paramTypes.length;

	public static final ParamType returnType = ParamType.booleann;

	public static final String functionName = "isDep";

	public String getFunctionName() {
		return functionName;
	}

	@Override
	public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		String translateValue = "";
		try {
			// On BPMException the error is logged and an empty string is returned instead of
			// throwing.
			translateValue = processOrgManager.branchTranslateDepartment(this.getFunctionText(), "isDep(", " == ");
		}catch (BPMException e) {
			logger.error("", e);
		}
		return translateValue;
	}

	@Override
	public boolean validate(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		success = true;
		//参数个数
		success = super.validate(appName, formAppId, fieldMap,paramNum);
		if(!success) return success;
		// Index 3 is safe here because the count check has already passed. Example:
		// "'101|true,102|false'" becomes "101|true,102|false" and then two entries.
		String idString=paramValues[3].substring(1, paramValues[3].length()-1);//去除两个单引号 '5481155853902077644'
		String[] idStrings=WorkflowUtil.splitString(idString, ",");//按，分组
		
		for(String s : idStrings){
			// A bare pipe is regex alternation, hence the character class. String.split drops
			// trailing empty parts, so "101|" yields one element and fails the length test.
			String[] temp=s.split("[|]");//[]为关键字
			if(temp==null || temp.length!=2 || temp[1]==null){
				success = false;
				String parameter = ResourceUtil.getString("workflow.branchValidate.30", Integer.valueOf(4));
				this.errorMsg = parameter + "    " + this.getFunctionText();
				break;
			}
			//判断id是否为Long
			if(!ConditionValidateUtil.isLong(temp[0])){
				success = false;
				String parameter = ResourceUtil.getString("workflow.branchValidate.29", Integer.valueOf(4));
				this.errorMsg = parameter + "    " + this.getFunctionText();
				break;
			}
			
			//判断是否存在  Department
			if(!ConditionValidateUtil.isEntityExist("Department", Long.parseLong(temp[0]))){
				success = false;
				String type = ResourceUtil.getString("workflow.branchGroup.2");
				this.errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", type, temp[0], type) + "    " + this.getFunctionText();
				break;
			}
			
			//判断是否为包括子部门
			if(!ConditionValidateUtil.isBoolean(temp[1].trim())){
				success = false;
				String parameter = ResourceUtil.getString("workflow.branchValidate.30", Integer.valueOf(4));
				this.errorMsg = parameter + "    " + this.getFunctionText();
				break;
			}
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
		String[] result = new String[] { this.paramValues[0], this.paramValues[1], this.paramValues[2] };
		return result;
	}

}
