/*
 * Checks and renders the three-argument compareLevel condition: an operator (--, >> or <<), a
 * level form field, and either a second level field or a level id literal. validate runs the
 * inherited parameter check and then stops at the first rule broken, setting the inherited success
 * flag and errorMsg. translate passes the raw function text to processOrgManager to get the
 * display text.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class CompareLevel extends ConditionFormBaseFunction {
    /**
     * Each row lists the types accepted at one argument position; the third position takes either
     * a form field or a string_long literal.
     */
    public static final ParamType[][] paramTypes = {
            {ParamType.string}, {ParamType.formField},{ParamType.formField,ParamType.string_long}
    };

    /**
     * Derived from the rows, so it is 3; CompareLevel2 also reads it for its own base check.
     */
    public static final int paramNum = paramTypes.length;

    public static final ParamType returnType = ParamType.booleann;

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
            // A BPMException is logged and the method returns the empty string instead.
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
        // Passes both this class's count (3) and CompareLevel2's (5); the two classes use the same
        // function name.
        success = super.validate(processId, processTemplateId, formfieldmap, paramNum, CompareLevel2.paramNum);
        if(!success)
            return success;

        // Drops the first and last character, so a wrapped value such as '>>' yields >>; a value
        // shorter than two characters makes substring throw.
        String operator = paramValues[0].substring(1, paramValues[0].length() - 1);

        //判断三个表达式符号
        if (!"--".equals(operator) && !">>".equals(operator) && !"<<".equals(operator)) {
            success = false;
            errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "--、>>、<<") + "    " + functionName+paramString;
            return success;
        }

        //判断第一个字段是否为单值职务级别字段
        boolean isSingle = ConditionValidateUtil.isSingleLevelFormField(paramValues[1], formfieldmap);
        if (!isSingle) {
            success = false;
            errorMsg = ResourceUtil.getString("workflow.branchValidate.51", paramValues[1]) + "    " + functionName+paramString;
            return success;
        }

        //判断level存不存在
        if (paramValueTypes[2].equals(ParamType.formField)) {
            // 字段类型
            boolean isFieldMatch = ConditionValidateUtil.isSingleLevelFormField(paramValues[2], formfieldmap);
            if (!isFieldMatch) {
                success = false;
                errorMsg = ResourceUtil.getString("workflow.branchValidate.51", paramValues[2]) + "    " + functionName+paramString;
                return success;
            }
        } else {
            // 非字段类型
            String targetValue = paramValues[2].substring(1, paramValues[2].length() - 1);
            boolean isExist = ConditionValidateUtil.isEntityExist("Level", Long.parseLong(targetValue));
            if (!isExist) {
                success = false;
                String text = ResourceUtil.getString("workflow.branchGroup.3");
                errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", text, targetValue, text) + "    "
                        + getFunctionText();
                return success;
            }
        }


        return success;
    }
}
