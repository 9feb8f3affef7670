/*
 * Negated form of IsLoginAccount, inheriting its single-id validation. Translation passes only "
 * != " to the login-account translator, with no function-name prefix, and returns an empty string
 * if it throws.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class IsNotLoginAccount extends IsLoginAccount {
	 private static final String functionName = "isNotLoginAccount";


		public String getFunctionName() {
			return functionName;
		}
		
		@Override
		public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
			String translateValue = "";
			try {
				translateValue = processOrgManager.branchTranslateLoginAccount(this.getFunctionText(), " != ");
			}catch (BPMException e) {
				logger.error("", e);
			}
			return translateValue;
		}
}
