/*
 * Base class for organization-related condition functions that adds one rule to the common
 * validation. Once the base check passes, a call whose boolean-style arguments are all the string
 * "false" is rejected, with a message listing their positions. Subclasses supply those arguments
 * through getBooleanParams.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;

import java.util.Map;

/**
 * <p>Description : 组织相关基类函数</p>
 */
public abstract class ConditionOrgBaseFunction extends ConditionBaseFunction {

	@Override
	public boolean validate(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap, int... paramCounts) {
		//布尔参数全为false时校验不通过并提示
		boolean success = true;
		success = super.validate(appName, formAppId, fieldMap, paramCounts);
		if(success){
			String[] booleanParamValues = getBooleanParams();
			if(booleanParamValues != null && isAllParamIsFalse(booleanParamValues)){
				success = false;
				// Positions are 1-based and only non-null entries are listed, so {"false", null,
				// "false"} gives "[1,3]".
				StringBuilder sb = new StringBuilder("[");
				for(int i = 0,len = booleanParamValues.length; i < len; i++){
					String param = booleanParamValues[i];
					if(param != null){
						sb.append(i+1).append(",");
					}
				}
				// Drops the trailing comma before the closing bracket.
				sb.deleteCharAt(sb.length()-1);
				sb.append("]");
				errorMsg = ResourceUtil.getString("workflow.branchValidate.56",sb.toString(),"false") + "    " +getFunctionText();
			}
		}
		return success;
	}

	/**
	 * Null or empty input gives false, and null entries are skipped. The match against "false" is
	 * exact and case-sensitive, so "FALSE" counts as not false.
	 */
	protected boolean isAllParamIsFalse(String ... params){
		boolean result = true;
		if(params != null && params.length > 0){
			String falseText = Boolean.FALSE.toString();
			for(String param : params){
				if(param!=null && !falseText.equals(param)){
					result = false;
					break;
				}
			}
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Returning null skips the all-false rule.
	 */
	abstract public String[] getBooleanParams();
	
}
