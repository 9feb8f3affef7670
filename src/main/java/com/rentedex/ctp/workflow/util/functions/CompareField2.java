/*
 * Defines the four-parameter form of the compareField branch condition: an operator, a left form
 * field, a right form field or quoted constant, and a boolean. translate renders the condition as
 * "left operator right". It turns a right-hand value into a display name, through the app extend
 * manager for the office app or through the form data-map manager for other fields. validate runs
 * the base parameter check, then checks the operator, then checks the right side against the left
 * field's type or category. Both methods read paramValues and paramValueTypes from the base class,
 * and validate also sets the inherited success and errorMsg fields.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormFieldComEnum;

import java.util.Map;

/**
 * This class shares the name "compareField" with CompareField, so the two are told apart by
 * parameter count: four here, three there.
 */
public class CompareField2 extends ConditionFormBaseFunction {

    /**
     * Slot order is operator, left field, right field or constant, boolean; translate and validate
     * read only the first three slots.
     */
    public static final ParamType[][] paramTypes = { { ParamType.string }, { ParamType.formField }, { ParamType.formField, ParamType.string }, { ParamType.booleann } };

    /**
     * Derived from the array length, so it is 4; validate passes it together with
     * CompareField.paramNum to the base check.
     */
    public static final int paramNum = paramTypes.length;

    public static final ParamType returnType = ParamType.booleann;

    public static final String functionName = "compareField";

    @Override
    public String getFunctionName() {
        return functionName;
    }

    /**
     * 翻译函数参数
     */
    @Override
    public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        String field1 = this.paramValues[1];// 表单域名字
        // The operator arrives wrapped in one delimiter character on each side, and substring
        // strips both, so a quoted == becomes ==.
        String operator = this.paramValues[0].substring(1, this.paramValues[0].length() - 1);// 操作符
        String field2 = this.paramValues[2];
        if(ApplicationCategoryEnum.office.name().equals(appName)){
        	WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
        	if(validateManager != null){
        		// realType is dereferenced with getKey below, so getRealType must return a
        		// non-null value on this path.
        		WorkflowFormFieldComEnum realType = validateManager.getRealType(field1);
        		// Real types are matched by key, ignoring case. Member, department and select are
        		// translated; other types keep the raw value.
        		if(realType.getKey().equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MEMBER.getKey())){//人员
        			field2 = getOrgFieldValueName("Member",field2);
        		}else if(realType.getKey().equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_DEPARTMENT.getKey())){//部门
        			field2 = getOrgFieldValueName("Department",field2);
        		}else if(realType.getKey().equalsIgnoreCase(WorkflowFormFieldComEnum.SELECT.getKey())){//枚举
        			field2 = getCtpEnumItemShowValue(field2);
        		}
        	}
        }else if(ConditionValidateUtil.isStartEndLikeField(field1)){
        	// Only a right side that fails the same isStartEndLikeField check is translated;
        	// otherwise it is printed as given.
        	if(!ConditionValidateUtil.isStartEndLikeField(field2)){
                WorkflowFormDataMapManager workflowFormDataMapInvokeManager = WorkflowFormDataMapInvokeManager.getAppManager("form");
                // formAppId.toString() requires a non-null formAppId here, and unlike CompareField
                // every such value, departments included, goes through the form manager.
                field2 = workflowFormDataMapInvokeManager.translateFormFieldValieDisplayInfo(field1, field2, formAppId.toString());
        	}
        }
        // For example, field A, operator == and translated value B give "A == B".
        return field1 + " " + operator + " " + field2;

    }

    /**
     * 校验函数的合法性
     */
    @Override
    public boolean validate(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        success = true;

        // The base check accepts either parameter count, as in CompareField.
        success = super.validate(appName, formAppId, fieldMap, CompareField.paramNum, paramNum);
        if (!success) {
            return success;
        }

        // Same delimiter stripping as in translate.
        String operator = paramValues[0].substring(1, paramValues[0].length() - 1);
        // Unlike CompareField, "in" is rejected here; only == and != are valid.
        if ("==".equals(operator) || "!=".equals(operator)) {
            // The left parameter is always treated as a form field name here; paramValueTypes[1]
            // is not consulted.
            String fieldName1 = paramValues[1]; // 左边是表单域

            if (paramValueTypes[2].equals(ParamType.formField)) { // 右边是表单域:比较两个字段的类型一致
                String fieldName2 = paramValues[2]; // 右边是表单域
                // isEqual compares the two fields' types through fieldMap, and a mismatch names
                // both parameters in the message.
                boolean result = ConditionValidateUtil.isEqual(fieldName1, fieldName2, fieldMap);
                if (!result) { // 两个字段类型不一致
                    success = false;
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.5", paramValues[1], paramValues[2]) + "    " + this.getFunctionText();
                    return success;
                }

            } else { // 右边是常量:根据域类型，检查常量的合法性

                // Strips the constant's delimiters, so a quoted 123 becomes 123.
                String idString = paramValues[2].substring(1, paramValues[2].length() - 1);
                boolean isOrg = false;
                boolean isProject = false;
                boolean isCheckbox = false;
                // A blank or whitespace-only constant is accepted before any type check, including
                // for checkbox fields.
                if ("".equals(idString.trim())) {
                    return success;
                }

                // Reached only for non-blank constants; the returned array must hold at least two
                // elements.
                String[] formFieldInfo = ConditionValidateUtil.getFormFieldInfo(fieldName1, fieldMap);
                String type = formFieldInfo[0]; // Member、Account、Department
                String typeCatagroy = formFieldInfo[1]; // org、text、select...

                // Stays empty for org types not listed below and for other categories; it is read
                // only by the not-found messages of the org and project branches.
                String textType = "";
                if ("org".equals(typeCatagroy)) { // 数据库字段是组织机构类型
                    isOrg = true;

                    if (type.equals("Member")) { // 人员
                        textType = "workflow.branchGroup.7"; // 人员

                    } else if (type.equals("Account")) { // 单位
                        textType = "workflow.branchGroup.1"; // 单位

                    } else if (type.equals("Department")) { // 部门
                        textType = "workflow.branchGroup.2"; // 部门

                    } else if (type.equals("Post")) { // 岗位
                        textType = "workflow.branchGroup.4"; // 岗位

                    } else if (type.equals("Level")) { // 职务级别
                        textType = "workflow.branchGroup.3"; // 职务级别
                    }

                } else if ("project".equals(typeCatagroy)) { // 数据库字段是项目类型,idString里放的项目id
                    isProject = true;
                    textType = "workflow.branchValidate.53";

                } else if ("checkbox".equals(typeCatagroy)) { // 判断是否复选框
                    isCheckbox = true;
                }

                // At most one flag is set, so exactly one of the following branches runs, and any
                // category other than org, project or checkbox falls to the character check.
                if (isOrg) { // 数据库字段是组织机构类型

                    // The org id must be a plain number. The department suffix form 123|1 is
                    // rejected here, unlike in CompareField.
                    if (!ConditionValidateUtil.isLong(idString)) { // 组织机构id不是数字
                        success = false;
                        errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + functionName + this.paramString;
                        return success;
                    }

                    // This is reached only after isLong passed above.
                    if (!ConditionValidateUtil.isEntityExist(type, Long.parseLong(idString))) { // 给定id的组织机构不存在
                        success = false;
                        String entityName = ResourceUtil.getString(textType);
                        // Unlike the format errors, this message does not append the function
                        // text.
                        errorMsg = ResourceUtil.getString("workflow.branchValidate.39", idString, entityName);
                        return success;
                    }

                } else if (isProject) { // 数据库字段是项目类型,是长整型，但项目不存在
                    // Project ids get the same number check as org ids before the existence
                    // lookup.
                    if (!ConditionValidateUtil.isLong(idString)) {
                        success = false;
                        errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + functionName + this.paramString;
                        return success;
                    }

                    // The existence check takes the id as a string, after isLong has passed.
                    if (!ConditionValidateUtil.isProjectExist(idString)) {
                        success = false;
                        String entityName = ResourceUtil.getString(textType);
                        errorMsg = ResourceUtil.getString("workflow.branchValidate.39", idString, entityName);
                        return success;
                    }

                } else if (isCheckbox) { // 数据库字段是复选框类型
                    // Checkbox constants must first parse as an int, then equal exactly 1 or 0.
                    if (!ConditionValidateUtil.isInt(idString)) { // 不是数字
                        success = false;
                        errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + this.getFunctionText();
                        return success;
                    }

                    // A value that parses as an int but is not exactly the string 1 or 0, such as
                    // 2, fails here with that value in the message.
                    if (!("1".equals(idString) || "0".equals(idString))) { // 不等于0或1
                        success = false;
                        errorMsg = ResourceUtil.getString("workflow.branchValidate.35", idString, "0,1") + "    " + this.getFunctionText();
                        return success;
                    }

                } else { // 数据库字段不是组织机构类型
                    // Constants for other field categories must not contain characters from this
                    // set.
                    String characters = "~!@#$%^&*()_+={}[]\\/?|:'\"";
                    // Recomputes the same stripped constant as idString from paramValues[2].
                    String thirdParam = paramValues[2].substring(1, paramValues[2].length() - 1);
                    if (!ConditionValidateUtil.notHasNormalChars(thirdParam, characters)) { // 常量字段含有非法字符
                        success = false;
                        // This message appends the function name and raw parameter string rather
                        // than getFunctionText.
                        errorMsg = ResourceUtil.getString("workflow.branchValidate.34", 3, characters) + "    " + functionName + this.paramString;
                        return success;
                    }
                }
            }

        } else {
            // Any other operator, including in, fails with a message listing == and != as the
            // allowed values.
            success = false;
            errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "==、!=") + "    " + this.getFunctionText();
            return success;
        }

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

    /**
     * Reports 4 even though validate also accepts the three-parameter count.
     */
    @Override
    public int getParamNum() {
        return paramNum;
    }

}
