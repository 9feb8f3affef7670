/*
 * Negated form of IsRole, with inherited validation. Translation passes "isNotRole(" and " != " to
 * the role translator, and a BPMException is logged and yields an empty string.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class IsNotRole extends IsRole {
  public static final String functionName = "isNotRole";


	public String getFunctionName() {
		return functionName;
	}
	   
	@Override
	public String translate(int flag, String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fieldMap) {
		String translateValue = "";
		try {
			translateValue = processOrgManager.branchTranslateRole(this.getFunctionText(), "isNotRole(", " != ");
		}catch (BPMException e) {
			logger.error("", e);
		}
		return translateValue;
	}
   

}
