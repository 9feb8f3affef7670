/*
 * Validates and renders the five-argument compareLevel condition: an operator, three boolean
 * arguments and a level id literal. validate runs the inherited check, requires the operator to be
 * --, >> or <<, and requires the last argument to name an existing Level. The three boolean
 * arguments get no check here beyond the inherited one. translate delegates to processOrgManager
 * in the same way as CompareLevel.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class CompareLevel2 extends ConditionFormBaseFunction {
    public static final ParamType[][] paramTypes = {
            {ParamType.string}, {ParamType.booleann},{ParamType.booleann},{ParamType.booleann},{ParamType.string_long}
    };

    /**
     * Five rows, so 5; CompareLevel passes this value to its base check too.
     */
    public static final int paramNum = paramTypes.length;

    public static final ParamType returnType = ParamType.booleann;

    /**
     * Same name as the three-argument CompareLevel.
     */
    public static final String functionName = "compareLevel";

    @Override
    public String getFunctionName() {
        return functionName;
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



    @Override
    public String translate(int flag, String processId, Long processTemplateId, Map<String, WorkflowFormFieldBO> formfieldmap) {
        String functionText = "";

        try {
            // A BPMException is logged and leaves functionText empty, so callers receive "" rather
            // than an exception.
            functionText = processOrgManager.branchTranslateCompareLevel(getFunctionText(), formfieldmap);
        }
        catch (BPMException e) {
            logger.error("", e);
        }

        return functionText;
    }

    @Override
    public boolean validate(String processId, Long processTemplateId, Map<String, WorkflowFormFieldBO> formfieldmap) {
        success = true;
        // CompareLevel.paramNum (3) comes first and this class's 5 second, so both classes hand
        // the base check the same pair.
        success = super.validate(processId, processTemplateId, formfieldmap, CompareLevel.paramNum, paramNum);
        if(!success)
            return success;

        String operator = paramValues[0].substring(1, paramValues[0].length() - 1);

        //判断三个表达式符号
        if (!"--".equals(operator) && !">>".equals(operator) && !"<<".equals(operator)) {
            success = false;
            errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "--、>>、<<") + "    " + functionName+paramString;
            return success;
        }

        //判断level存不存在
        String targetValue = paramValues[4].substring(1, paramValues[4].length() - 1);
        boolean isExist = ConditionValidateUtil.isEntityExist("Level", Long.parseLong(targetValue));
        if (!isExist) {
            success = false;
            String text = ResourceUtil.getString("workflow.branchGroup.3");
            errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", text, targetValue, text) + "    "
                    + getFunctionText();
            return success;
        }



        return success;
    }
}
