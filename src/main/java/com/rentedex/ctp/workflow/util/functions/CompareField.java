/*
 * Handles an equality condition comparing a form field or function with another form field or a
 * quoted constant. translate turns the right-hand value into display text. For the office
 * application this goes by the extension field's real type. Otherwise it happens only when the
 * left field is start/end-like, through organisation name lookup for department fields or through
 * the form data-map manager. validate runs the inherited argument check and limits the operator to
 * ==, != or in. It then checks the right side according to the left field's type category and
 * returns as soon as one check fails, with success and errorMsg set.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormFieldComEnum;

import java.util.Map;

public class CompareField extends ConditionFormBaseFunction {
    /**
     * The three argument slots are a quoted operator, the left form field, and a right form field
     * or string constant, so paramNum is 3.
     */
    public static final ParamType[][] paramTypes = { { ParamType.string }, { ParamType.formField }, { ParamType.formField, ParamType.string } };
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
        String field1 = this.paramValues[1];//表单域名字
        String operator = this.paramValues[0].substring(1, this.paramValues[0].length() - 1);//操作符
        String field2 = this.paramValues[2];
        // For the office application, the left field's real type decides how the right value is
        // named. Member, department and level values go through getOrgFieldValueName, and select
        // values go through the enum item display value. Other types, or a missing extension
        // manager, keep the raw value.
        if(ApplicationCategoryEnum.office.name().equals(appName)){
        	WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
        	if(validateManager != null){
        		WorkflowFormFieldComEnum realType = validateManager.getRealType(field1);
        		switch (realType) {
        		case	EXTEND_MEMBER://人员
        			field2 = getOrgFieldValueName("Member",field2);
        			break;
        		case EXTEND_DEPARTMENT://部门
        			field2 = getOrgFieldValueName("Department",field2);
        			break;
        		case EXTEND_LEVEL://职务级别
        			field2 = getOrgFieldValueName("Level",field2);
        			break;
        		case SELECT:
        			field2 = getCtpEnumItemShowValue(field2);
        			break;
        		default:
        			break;
        		}
        	}
        }else if(ConditionValidateUtil.isStartEndLikeField(field1)){
            if(!ConditionValidateUtil.isStartEndLikeField(field2)){
                boolean isDept = false;

                if (!paramValueTypes[2].equals(ParamType.formField)) {
                    // A constant has its delimiters stripped. An empty one skips the department
                    // lookup and falls through to the data-map translation.
                    String idString = paramValues[2].substring(1, paramValues[2].length() - 1);
                    if (idString.length() > 0) {
                        String fieldName1 = paramValues[1];
                        String type = ConditionValidateUtil.getOrgFormFieldType(fieldName1, fieldMap);
                        if (null != type && type.equalsIgnoreCase("Department")) {
                            // The suffix is appended to the whole string, so 123 becomes 123|1
                            // while 123|0 stays as it is, and in 1,2 only the last id gets |1. The
                            // string is then split on commas so several departments can be named.
                            if (!(idString.endsWith("|1") || idString.endsWith("|0"))) {
                                idString = idString + "|1";
                            }
                            isDept = true;
                            String[] ids = WorkflowUtil.splitString(idString, ",");
                            if (ids != null && ids.length > 0) {
                                field2 = ConditionValidateUtil
                                        .getOrgFormFieldValueName(fieldName1, fieldMap, ids, type, false);
                            }
                        }
                    }
                }

                // Right-hand fields and non-department values go to the form data-map manager.
                // formAppId must be non-null on this path.
                if (!isDept) {
                    WorkflowFormDataMapManager workflowFormDataMapInvokeManager =
                            WorkflowFormDataMapInvokeManager.getAppManager("form");
                    field2 = workflowFormDataMapInvokeManager.translateFormFieldValieDisplayInfo(field1, field2,
                            formAppId.toString());
                }
            }

        }
        return field1 + " " + operator + " " + field2;

    }

    /**
     * 校验函数的合法性
     */
    @Override
    public boolean validate(String appName, Long formAppId,Map<String,WorkflowFormFieldBO> fieldMap) {
        success = true;
        // The base check receives both this class's argument count and CompareField2's; a failure
        // there returns at once with its message.
        success =  super.validate(appName, formAppId, fieldMap, paramNum, CompareField2.paramNum);
        if (!success)
            return success;

        String operator = paramValues[0].substring(1, paramValues[0].length()-1);
        // in is accepted alongside == and !=, but only against a select field, which is checked
        // below.
        if(!"==".equals(operator) && !"!=".equals(operator) && !"in".equals(operator)){
        	success = false;
            errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "==、!=") + "    " + this.getFunctionText();
        }else{
        	if (paramValueTypes[1].equals(ParamType.formField)) {//左边是表单域
        		String fieldName1 = paramValues[1]; 
        		WorkflowFormFieldBO fieldVO = fieldMap.get(fieldName1);
        		// A left field missing from fieldMap skips the select check instead of failing.
        		if(null != fieldVO){
        			if("in".equals(operator) && !"select".equals(fieldVO.getRealType())){
        				success = false;
                        errorMsg = ResourceUtil.getString("workflow.label.branch.compareFieldCheck") + "   " + this.getFunctionText();
                        return success;
        			}
        		}

        		if (paramValueTypes[2].equals(ParamType.formField)) { //右边是表单域:比较两个字段的类型一致
        			String fieldName2 = paramValues[2]; //右边是表单域
        			// Two fields must have matching types according to isEqual.
        			boolean result = ConditionValidateUtil.isEqual(fieldName1, fieldName2, fieldMap);        		
        			if (!result) { //两个字段类型不一致
        				success = false;
        				errorMsg = ResourceUtil.getString("workflow.branchValidate.5", paramValues[1], paramValues[2]) + "    " + this.getFunctionText();
        				return success;
        			}
        			
        		} else { //右边是常量:根据域类型，检查常量的合法性

        			String idString = paramValues[2].substring(1, paramValues[2].length()-1);
        			
        			// The first entry is the entity type and the second is the type category. The
        			// category picks which constant check applies, and for organisation fields the
        			// type picks the resource key that names the entity in errors.
        			String[] formFieldInfo = ConditionValidateUtil.getFormFieldInfo(fieldName1, fieldMap);
        			String type = formFieldInfo[0];  //Member、Account、Department
        			String typeCatagroy = formFieldInfo[1];  //org、text、select...
        			
        			String textType = "";
        			boolean isOrg = false;  
        			boolean isProject = false;
        			boolean isCheckbox = false;
        			if ("org".equals(typeCatagroy)) { //数据库字段是组织机构类型,idString放的人员id或部门id
        				isOrg = true;
        				
        				if (type.equals("Member")) { //人员
        					textType = "workflow.branchGroup.7"; //人员
        					
        				} else if (type.equals("Account")) { //单位
        					textType = "workflow.branchGroup.1"; //单位
        					
        				} else if (type.equals("Department")) { //部门
        					textType = "workflow.branchGroup.2"; //部门
        					
        				} else if (type.equals("Post")) { //岗位
        					textType = "workflow.branchGroup.4"; //岗位
        					
        				} else if (type.equals("Level")) { //职务级别
        					textType = "workflow.branchGroup.3"; //职务级别
        				}
        				
        			} else if ("project".equals(typeCatagroy)) {//数据库字段是项目类型,idString里放的项目id
        				isProject = true;
        				textType = "workflow.branchValidate.53";

        			} else if ("checkbox".equals(typeCatagroy)) { //判断是否复选框
        				isCheckbox = true;
        			}
        			
        			//没值当然合法，复选框除外
        			if(WorkflowUtil.isBlank(idString) && !isCheckbox){
        				return success;
        			}
        			
        			if (isOrg) { //数据库字段是组织机构类型
       			      // A department reference may carry a |0 or |1 suffix, as in 123|0 or -5|1.
       			      // Such values pass the numeric test below and are cut back to the bare id,
       			      // here 123 or -5, before the existence lookup.
       			      String regex = "^-?\\d+(\\|[01])$";
       			      boolean isDept = (idString!=null && idString.matches(regex));

        				if (!ConditionValidateUtil.isLong(idString) && !isDept) { //组织机构id不是数字且不是特殊的部门
        					success = false;
        					errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + this.getFunctionText();
        					return success;
        				}
        				
        				if (isDept) {  //是特殊部门则获取其正常的部门id
        					idString = idString.substring(0, idString.length() - 2);
        				}
        				
        				// The id must name an existing entity of the field's organisation type. A
        				// value reaching here passed isLong or the suffix pattern.
        				if (!ConditionValidateUtil.isEntityExist(type, Long.parseLong(idString))) { //给定id的组织机构不存在
        					success = false;
        					String entityName = ResourceUtil.getString(textType);
        					errorMsg = ResourceUtil.getString("workflow.branchValidate.39", idString, entityName) + this.getFunctionText();
        					return success;
        				}
        				
        			} else if (isProject) { //数据库字段是项目类型,是长整型，但项目不存在
        				// Project constants must be numeric and must name an existing project.
        				if (!ConditionValidateUtil.isLong(idString)) {
        					success = false;
        					errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + this.getFunctionText();
        					return success;
        				}
        				
        				if (!ConditionValidateUtil.isProjectExist(idString)) {
        					success = false;
        					String entityName = ResourceUtil.getString(textType);
        					errorMsg = ResourceUtil.getString("workflow.branchValidate.39", idString, entityName) + "    " + this.getFunctionText();
        					return success;
        				}
        				
        			} else if (isCheckbox) { //数据库字段是复选框类型
        				// Checkbox constants are limited to the strings 1 and 0.
        				if (!("1".equals(idString) || "0".equals(idString))) {
        					success = false;
        					errorMsg = ResourceUtil.getString("workflow.branchValidate.35", "3", "0,1") + "    " + this.getFunctionText();
        					return success;
        				}	
        				
        			} else { //数据库字段不是组织机构类型
        				// Any other field kind rejects a constant containing one of these
        				// punctuation characters. The message names argument 3 and lists the
        				// characters.
        				String characters = "~!@#$%^&*()_+={}[]\\/?|:'\"";
        				String thirdParam = paramValues[2].substring(1, paramValues[2].length() - 1);
        				if (!ConditionValidateUtil.notHasNormalChars(thirdParam, characters)) { //常量字段含有非法字符
        					success = false;
        					errorMsg = ResourceUtil.getString("workflow.branchValidate.34", 3, characters) + "    " + functionName + this.paramString;
        					return success;
        				}
        			}
        		}
        	} else if(paramValueTypes[1].equals(ParamType.function)) { //左边是函数
        		if (paramValueTypes[2].equals(ParamType.formField)) { //右边是表单域:比较两个字段的类型一致
        			// A right-hand field is judged only on its own type, through
        			// isSameTypeForCompareField.
        			boolean result = ConditionValidateUtil.isSameTypeForCompareField(paramValues[2], fieldMap);
        			if (!result) { //两个字段类型不一致
        				success = false;
        				errorMsg = ResourceUtil.getString("workflow.branchValidate.5", paramValues[1], paramValues[2]) + "    " + this.getFunctionText();
        				return success;
        			}
        			
        		} else { //右边是常量:检查常量的合法性(函数返回值只能是数字型，检查不得含有非法字符)
        			// A right-hand constant gets the same punctuation check as plain fields.
        			String characters = "~!@#$%^&*()_+={}[]\\/?|:'\"";
        			String thirdParam = paramValues[2].substring(1, paramValues[2].length() - 1);
        			if (!ConditionValidateUtil.notHasNormalChars(thirdParam, characters)) { //常量字段含有非法字符
        				success = false;
        				errorMsg = ResourceUtil.getString("workflow.branchValidate.34", 3, characters) + "    " + functionName + this.paramString;
        				return success;
        			}  
        		}
        	}
        }
        
        // Reached when no check failed, or when the left side is neither a form field nor a
        // function, in which case no further check runs.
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
