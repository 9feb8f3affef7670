/*
 * Negated form of the six-parameter IsPost. Validation and parameters are inherited, and only the
 * reported name and translation change, passing "isNotPost(" and " != " to the post translator.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class IsNotPost extends IsPost {
	 private static final String functionName = "isNotPost";


		public String getFunctionName() {
			return functionName;
		}
		
		@Override
		public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
			String translateValue = "";
			try {
				translateValue = processOrgManager.branchTranslatePost(this.getFunctionText(), "isNotPost(", " != ");
			}catch (BPMException e) {
				logger.error("", e);
			}
			return translateValue;
		}
}
