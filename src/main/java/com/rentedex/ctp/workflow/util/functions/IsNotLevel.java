/*
 * Negated form of the five-parameter IsLevel. Validation and parameters are inherited, and only
 * the reported name and translation change, with "isNotLevel(" and " != " passed to the level
 * translator.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class IsNotLevel extends IsLevel {
	 private static final String functionName = "isNotLevel";


		public String getFunctionName() {
			return functionName;
		}
		
		@Override
		public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
			String translateValue = "";
			try {
				translateValue = processOrgManager.branchTranslateLevel(this.getFunctionText(), "isNotLevel(", " != ");
			}catch (BPMException e) {
				logger.error("", e);
			}
			return translateValue;
		}
}
