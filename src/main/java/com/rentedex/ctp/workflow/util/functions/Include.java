/*
 * Implements include for team membership: the first argument names the kind of value and, for the
 * team case, the second carries a team id. validate replaces the inherited check with its own
 * sequence: it allocates per-parameter arrays, checks the definition, checks the argument count,
 * checks the first argument's kind against the count, checks parameter types, and finally confirms
 * that the team id exists. translate hands the function text to the organisation manager's team
 * translator with "include(" and " == ". Exclude reuses all of this with the negated operator.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class Include extends ConditionOrgBaseFunction {
    
    /**
     * Two slots, a string kind and a string_long id, so paramNum is 2.
     */
    public static final ParamType[][] paramTypes = { { ParamType.string },
        { ParamType.string_long } };

    public static final int paramNum = paramTypes.length;
    public static final ParamType returnType = ParamType.booleann;
    public static final String functionName = "include";
    
    @Override
    public String getFunctionName() {
        return functionName;
    }
    
    @Override
    public String translate(int flag,String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        String text = "";
        try {
            text = processOrgManager.branchTranslateTeam(getFunctionText(),"include(", " == ");
        }
        catch (BPMException e) {
            logger.error("", e);
        }
        return text;
    }
    
    @Override
    public boolean validate(String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        // Resets state so each call starts fresh; the arrays are sized from getParamNum(), which
        // subclasses such as Exclude inherit as 2.
        this.validated = true;
        this.success = true;
        int paramNum = getParamNum();
        this.paramValueTypes = new ParamType[paramNum];
        this.paramRealValues = new Object[paramNum];
        ParamType[][] paramTypes = getAllParamTypes();
        if(paramNum>0){
            // Rejects a type table whose row count does not match the declared parameter count.
            if (paramTypes == null || paramTypes.length == 0
                    || paramTypes.length != paramNum) {
                this.success = false;
                errorMsg = ResourceUtil.getString("workflow.label.msg.funDefinitionError");
                return success;
            }
            // Include's count 2 and Include2's count 3 are both passed to the count check.
            this.success = validateParamCount(paramNum,Include.paramNum,Include2.paramNum);
            
            if(!this.success){
                this.success = false;
                return this.success ;
            }else{
                // The kind is the first argument without its outer characters; for 'Team' it is
                // Team.
                String type = paramValues[0].substring(1,paramValues[0].length()-1);
                // Two arguments require the kind Team, compared case-insensitively. Team with any
                // other count is rejected. A non-Team kind must be text or field, compared
                // case-sensitively.
                if(paramValues.length == 2 && !"Team".equalsIgnoreCase(type)){
                    this.success = false;
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.57",2,"team") + "    " + getFunctionText();
                    return this.success ;
                }else if(paramValues.length != 2 && "Team".equalsIgnoreCase(type)){
                    this.success = false;
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.58","team",2) + "    " + getFunctionText();
                    return this.success ;
                }else if(!"Team".equalsIgnoreCase(type) && !"text".equals(type)  && !"field".equals(type)){
                    this.success = false;
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.35",1,"team、text、field") + "    " + getFunctionText(); 
                    return this.success ;
                }
            }
            
            this.success = validateParamType(paramNum,paramTypes,processId,activityId, fieldMap);
            if(!this.success){
                this.success = false;
                return this.success ;
            }else{
                // The id is the second argument stripped the same way, so '12' gives 12;
                // Long.parseLong throws NumberFormatException if the result is not a decimal long.
                String idString = paramValues[1].substring(1,paramValues[1].length()-1);
                boolean  isExist = ConditionValidateUtil.isEntityExist("Team", Long.parseLong(idString));
                if(!isExist){
                    this.success = false;
                    String entityName = ResourceUtil.getString("workflow.branchGroup.6");
                    // branchGroup.6 supplies the entity name used twice in the not-found message.
                    this.errorMsg= ResourceUtil.getString("workflow.branchTranslate.4",entityName,idString,entityName)+ "    " + getFunctionText();
                    return this.success ;
                }
            }
        }
        return this.success;
    }

    @Override
    public ParamType[][] getAllParamTypes() {
        return paramTypes;
    }
    
    @Override
    public ParamType getReturnType() {
        return returnType;
    }

    @Override
    public int getParamNum() {
        return paramNum;
    }

    /**
     * 如果有布尔类型的参数，设定下这个对象成员变量，如果没有布尔类型的参数，返回null
     * @return String[]
     */
    @Override
    public String[] getBooleanParams() {
        return null;
    }
    
    
}
