/*
 * Implements include over form data, with three call shapes: a lone kind, a kind and a form field,
 * or a kind, a form field and a second value. validate checks the definition and the count, and
 * requires the kinds text, FormFieldConst, field and FormFieldField to come with exactly three
 * arguments. It then runs the inherited type check and checks the fields named in the call against
 * fieldMap. Each must pass validateMainSonFormField for the enclosing expression's field type and
 * be a VARCHAR or LONGTEXT column. translate uses the same team translator as Include, and
 * Exclude2 reuses everything with the negated operator.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.util.condition.ValidateResult;

import java.util.Map;

public class Include2 extends ConditionFormBaseFunction {

    /**
     * Row 0 takes the kind string, row 1 a form field, and row 2 either a form field or a string
     * constant; paramNum is 3.
     */
    public static final ParamType[][] paramTypes = {
            { ParamType.string },
            { ParamType.formField },
            { ParamType.formField, ParamType.string } };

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
            // A BPMException leaves the result as the empty string.
            logger.error("", e);
        }
        return text;
    }

    
    @Override
    public boolean validate(String processId, Long activityId,
            Map<String, WorkflowFormFieldBO> fieldMap) {
        // This is the same reset as in Include.validate, with the arrays sized by getParamNum(),
        // which is 3 here and in Exclude2.
        this.validated = true;
        this.success = true;
        int paramNum = getParamNum();
        this.paramValueTypes = new ParamType[paramNum];
        this.paramRealValues = new Object[paramNum];
        ParamType[][] paramTypes = getAllParamTypes();
        if(paramNum>0){
            if (paramTypes == null || paramTypes.length == 0
                    || paramTypes.length != paramNum) {
                this.success = false;
                errorMsg = ResourceUtil
                        .getString("workflow.label.msg.funDefinitionError");
                return success;
            }
            // Include's count 2 and Include2's count 3 are both passed to the count check.
            this.success = validateParamCount(paramNum, Include.paramNum,Include2.paramNum);

            if (!this.success) {
                this.success = false;
                return this.success;
            }
            // Every kind comparison below is case-insensitive, unlike Include's text and field
            // checks.
            String type = paramValues[0].substring(1,paramValues[0].length() - 1);
            // Three arguments demand a text-like or field-like kind, and a text-like or field-like
            // kind demands three arguments. Any kind must be Team or one of those four. Team with
            // one or two arguments passes these checks.
            if (paramValues.length == 3 && !"text".equalsIgnoreCase(type) && !"FormFieldConst".equalsIgnoreCase(type) && !"field".equalsIgnoreCase(type) && !"FormFieldField".equalsIgnoreCase(type)) {
                this.success = false;
                errorMsg = ResourceUtil.getString("workflow.branchValidate.57",3,"text|field")+ "    " + getFunctionText();
                return this.success;
            }
            else if (paramValues.length != 3 && ("text".equalsIgnoreCase(type) || "FormFieldConst".equalsIgnoreCase(type) || "field".equalsIgnoreCase(type) || "FormFieldField".equalsIgnoreCase(type))) {
                this.success = false;
                errorMsg = ResourceUtil.getString("workflow.branchValidate.57","text|field",3) + "    " + getFunctionText();
                return this.success;
            }
            else if (!"Team".equalsIgnoreCase(type) && !"text".equalsIgnoreCase(type) && !"FormFieldConst".equalsIgnoreCase(type) && !"field".equalsIgnoreCase(type) && !"FormFieldField".equalsIgnoreCase(type)) {
                this.success = false;
                errorMsg = ResourceUtil.getString("workflow.branchValidate.35",1,"team、text、field")+ "    " + getFunctionText();
                return this.success;
            }
            // The type check runs only after the kind and the count agree.
            this.success = validateParamType(paramNum, paramTypes, processId,activityId, fieldMap);
            if (!this.success) {
                this.success = false;
                return this.success;
            }
            else {
                // For text kinds, argument 2 is a text form field and argument 3 is a quoted
                // constant.
                if ("text".equalsIgnoreCase(type) || "FormFieldConst".equalsIgnoreCase(type)) {
                    // The name is resolved through parseFormFieldName before the map lookup;
                    // isTextType below needs a non-null field with a non-null type.
                    String fieldName1 = ConditionValidateUtil.parseFormFieldName(this.paramValues[1]);
                    WorkflowFormFieldBO field1 = fieldMap.get(fieldName1);
                    // A null ValidateResult is treated as a pass; only an explicit failure stops
                    // here, with its message.
                    ValidateResult fieldTypeResult = ConditionValidateUtil.validateMainSonFormField(this.getExpressionElement().getExpression().getFieldType(), field1);
                    if (fieldTypeResult != null && !fieldTypeResult.isSuccess()){
                        this.success = fieldTypeResult.isSuccess();
                        this.errorMsg = fieldTypeResult.getMsg();
                        return this.success;
                    }
                    boolean isTextType = isTextType(field1);
                    if (!isTextType) {
                        this.success = false;
                        this.errorMsg = ResourceUtil.getString("workflow.branchValidate.6", this.paramValues[1]);
                        return this.success;
                    }
                    // 常量参数中不允许出现的特殊字符
                    String characters = "~!#$%^&*()_+={}[]\\/?|:'\"";
                    String thirdParam = this.paramValues[2];
                    // The constant must be a string literal; its outer characters are stripped, so
                    // 'abc' is checked as abc.
                    if (ConditionValidateUtil.isString(thirdParam)) {
                        thirdParam = thirdParam.substring(1, this.paramValues[2].length() - 1);
                        // A failure here or in the else below sets success to false but does not
                        // return, so control reaches the final return of this block.
                        if (!ConditionValidateUtil.notHasNormalChars(thirdParam, characters)) {
                            this.success = false;
                            // The message is prefixed with the literal include followed by
                            // paramString, instead of using getFunctionText().
                            this.errorMsg = ResourceUtil.getString("workflow.branchValidate.34", 3, characters) + "    " + "include" + paramString;
                            this.errorMsg = this.errorMsg.replace("\\{1\\}", characters);
                        }
                    }
                    else {
                        this.success = false;
                        this.errorMsg = ResourceUtil.getString("workflow.branchValidate.28", 3) + "    " + "include" + paramString;
                    }
                }
                else if ("field".equalsIgnoreCase(type) || "FormFieldField".equalsIgnoreCase(type)) {
                    // When argument 2 was matched as a function, its type is not checked; only a
                    // plain form field goes through the validateMainSonFormField and text-type
                    // tests.
                    if (!this.paramValueTypes[1].equals(ParamType.function)) {
                        if (this.paramValueTypes[1].equals(ParamType.formField)) {
                            String fieldName1 = ConditionValidateUtil.parseFormFieldName(this.paramValues[1]);
                            WorkflowFormFieldBO field1 = fieldMap.get(fieldName1);
                            ValidateResult fieldTypeResult = ConditionValidateUtil.validateMainSonFormField(this.getExpressionElement().getExpression().getFieldType(), field1);
                            if (fieldTypeResult != null && !fieldTypeResult.isSuccess()){
                                this.success = fieldTypeResult.isSuccess();
                                this.errorMsg = fieldTypeResult.getMsg();
                                return this.success;
                            }
                            boolean isTextType = isTextType(field1);
                            if (!isTextType) {
                                this.success = false;
                                this.errorMsg = ResourceUtil.getString("workflow.branchValidate.6", this.paramValues[1]);
                                return this.success;
                            }
                        }
                    }
                    // Argument 3 must name a form field present in fieldMap, otherwise
                    // branchValidate.33 is reported.
                    String fieldName2 = ConditionValidateUtil.parseFormFieldName(this.paramValues[2]);
                    WorkflowFormFieldBO field2 = fieldMap.get(fieldName2);
                    if (field2 == null) {
                        this.success = false;
                        this.errorMsg = ResourceUtil.getString("workflow.branchValidate.33",3, "{" ,"}" ) + "    " + getFunctionText();
                        return this.success;
                    }
                    // Unlike the earlier checks, these failures do not return early; the shared
                    // return at the end of the block reports them.
                    ValidateResult fieldTypeResult = ConditionValidateUtil.validateMainSonFormField(this.getExpressionElement().getExpression().getFieldType(), field2);
                    if (fieldTypeResult != null && !fieldTypeResult.isSuccess()){
                        this.success = fieldTypeResult.isSuccess();
                        this.errorMsg = fieldTypeResult.getMsg();
                    }
                    else {
                        boolean isTextType = isTextType(field2);
                        if (!isTextType) {
                            this.success = false;
                            this.errorMsg = ResourceUtil.getString("workflow.branchValidate.6", this.paramValues[2]);
                        }
                    }
                }
                else {
                    // Any kind that reaches here, Team included, is rejected with the
                    // branchValidate.35 message.
                    this.success = false;
                    this.errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "team、text、field");
                }
                return this.success;
            }
        }
        // Reached only when getParamNum() is not positive, with success still true.
        return this.success;
    }

    
    /**
     * Matches the field's column type, upper-cased, against VARCHAR and LONGTEXT; varchar gives
     * true and DECIMAL gives false.
     */
    private boolean isTextType(WorkflowFormFieldBO field1) {
        if ("VARCHAR".equals(field1.getFieldType().toUpperCase())
                || "LONGTEXT".equals(field1.getFieldType().toUpperCase())) {
            return true;
        }
        return false;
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
