/*
 * Negated form of the four-parameter IsLevel2. It reports the same name as IsNotLevel and passes
 * the same prefix and inequality operator to the level translator, inheriting validation
 * unchanged.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class IsNotLevel2 extends IsLevel2 {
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
