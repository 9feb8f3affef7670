/*
 * Negated form of IsDep. The id-list validation and the three boolean parameters are inherited,
 * and only the name and translation change: the prefix "isNotDep(" and " != " go to the department
 * translator.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class IsNotDep extends IsDep{
	 private static final String functionName = "isNotDep";


		public String getFunctionName() {
			return functionName;
		}
		
		@Override
		public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
			String translateValue = "";
			try {
				translateValue = processOrgManager.branchTranslateDepartment(this.getFunctionText(), "isNotDep(", " != ");
			}catch (BPMException e) {
				logger.error("", e);
			}
			return translateValue;
		}
}
