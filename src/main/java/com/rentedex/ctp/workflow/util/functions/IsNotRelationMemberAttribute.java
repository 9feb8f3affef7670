/*
 * Negated form of IsRelationMemberAttribute. Only the name and translation change; unlike most of
 * the other negated functions, no operator string is passed, only the
 * "isNotRelationMemberAttribute(" prefix, and a BPMException yields an empty string.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class IsNotRelationMemberAttribute extends IsRelationMemberAttribute {
  public static final String functionName = "isNotRelationMemberAttribute";


	public String getFunctionName() {
		return functionName;
	}
	   
	@Override
	public String translate(int flag, String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fieldMap) {
		String translateValue = "";
		try {
			translateValue = processOrgManager.branchTranslateRelationMemberAttribute(this.getFunctionText(), "isNotRelationMemberAttribute(");
		}catch (BPMException e) {
			logger.error("", e);
		}
		return translateValue;
	}
   

}
