/*
 * Negated form of Include: it reuses Include's two-parameter validation and changes only
 * translation, handing the function text to the team translator with "exclude(" and " != ".
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Map;

public class Exclude extends Include {
    
    private static final String functionName = "exclude";
    @Override
    public String getFunctionName() {
        return functionName;
    }
    
    
    
    @Override
    public String translate(int flag,String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        String text = "";
        try {
            text = processOrgManager.branchTranslateTeam(getFunctionText(),"exclude(", " != ");
        }
        catch (BPMException e) {
           // On BPMException the empty string is returned.
           logger.error("", e);
        }
        return text;
    }

}
