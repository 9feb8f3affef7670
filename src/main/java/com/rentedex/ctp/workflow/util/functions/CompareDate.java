/*
 * Handles a date comparison condition with three arguments: a quoted operator, a left-hand form
 * field or function, and a right-hand form field or quoted date or datetime. translate joins the
 * three parts into one readable expression. validate runs the inherited argument check first, then
 * checks the operator and the date kinds on each side, and records the outcome in success and
 * errorMsg. The getter overrides return the static type table, count and return type.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class CompareDate extends ConditionFormBaseFunction {

    /**
     * One row per argument position, listing the types accepted there, so the third argument may
     * be a form field, a date string or a datetime string.
     */
    public static final ParamType[][] paramTypes = { { ParamType.string }, { ParamType.formField }, { ParamType.formField, ParamType.string_date, ParamType.string_datetime } };

    /**
     * Taken from the table's row count, so it is 3.
     */
    public static final int paramNum = paramTypes.length;

    public static final ParamType returnType = ParamType.booleann;

    public static final String functionName = "compareDate";

    @Override
    public String getFunctionName() {
        return functionName;
    }

    /**
     * 翻译函数参数
     */
    @Override
    public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        // Drops the first and last character of the operator argument, so '>=' becomes >=. The
        // operands are joined unchanged, delimiters included.
        String operator = paramValues[0].substring(1, paramValues[0].length() - 1);
        return paramValues[1] + " " + operator + " " + paramValues[2];
    }

    /**
     * 校验函数的合法性
     */
    @Override
    public boolean validate(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        success = true;

        // The base check is given the required argument count. The operator and date checks below
        // run only when it passes; otherwise its own error message is kept.
        success = super.validate(appName, formAppId, fieldMap, paramNum);
        if (success) {
            String operator = paramValues[0].substring(1, paramValues[0].length() - 1);
            // Only the six equality and ordering operators are accepted. Anything else fails with
            // argument 1 named in the message.
            if (!"==".equals(operator) && !"!=".equals(operator) && !">".equals(operator) && !">=".equals(operator)
                    && !"<".equals(operator) && !"<=".equals(operator)) {
                success = false;
                errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "==、!=、>、>=、<、<=");

            } else {
                // With a function on the left, a right-hand field must be a date-only field and a
                // right-hand constant must parse as a date.
                if (paramValueTypes[1].equals(ParamType.function)) {
                    if (paramValueTypes[2].equals(ParamType.formField)) {
                        String fieldName = ConditionValidateUtil.parseFormFieldName(paramValues[2]);
                        boolean isDateFormField = ConditionValidateUtil.isOnlyDateFormField(fieldName, fieldMap);
                        if (!isDateFormField) {
                            success = false;
                            errorMsg = ResourceUtil.getString("workflow.branchValidate.4", paramValues[2]) + "    "
                                    + this.getFunctionText();
                        }
                    } else {
                        // Strips the constant's delimiters before parsing, so '2012-12-31' is
                        // checked as 2012-12-31.
                        String date = paramValues[2].substring(1, paramValues[2].length() - 1);
                        if (!ConditionValidateUtil.isValidDate(date)) {
                            success = false;
                            errorMsg = ResourceUtil.getString("workflow.branchValidate.40", paramValues[2], "'2012-12-31'")
                                    + "    " + this.getFunctionText();
                        }
                    }

                } else if (paramValueTypes[1].equals(ParamType.formField)) {
                    String fieldName1 = ConditionValidateUtil.parseFormFieldName(paramValues[1]);

                    if (paramValueTypes[2].equals(ParamType.formField)) {
                        String fieldName2 = ConditionValidateUtil.parseFormFieldName(paramValues[2]);
                        // Two fields pass only when isTwoDateField accepts both as date fields.
                        boolean isTwoDateField = ConditionValidateUtil.isTwoDateField(fieldName1, fieldName2, fieldMap);

                        if (!isTwoDateField) {
                            success = false;
                            errorMsg = ResourceUtil.getString("workflow.branchValidate.5", paramValues[1], paramValues[2])
                                    + "    " + this.getFunctionText();
                        }
                    } else {
                        String date = paramValues[2].substring(1, paramValues[2].length() - 1);
                        // The constant's format depends on the left field's kind. A timestamp
                        // field needs a plain date, and a datetime field needs a date and time
                        // such as 2012-12-31 15:30. A field of any other kind leaves the constant
                        // unchecked.
                        boolean isTimestamp = ConditionValidateUtil.isTimestampFormField(fieldName1, fieldMap);
                        if (isTimestamp) {
                            if (!ConditionValidateUtil.isValidDate(date)) {
                                success = false;
                                errorMsg = ResourceUtil.getString("workflow.branchValidate.40", paramValues[2],
                                        "'2012-12-31'") + "    " + this.getFunctionText();
                            }
                        } else {
                            boolean isDatetime = ConditionValidateUtil.isDatetimeFormField(fieldName1, fieldMap);
                            if (isDatetime) {
                                if (!ConditionValidateUtil.isValidDateTime(date)) {
                                    success = false;
                                    errorMsg = ResourceUtil.getString("workflow.branchValidate.40", paramValues[2],
                                            "'2012-12-31 15:30'") + "    " + this.getFunctionText();
                                }
                            }

                        }

                    }

                }
            }

        }

        // True only when every applicable check passed; errorMsg is set only on a failing path.
        return success;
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

}
