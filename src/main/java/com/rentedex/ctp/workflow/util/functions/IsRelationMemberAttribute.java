/*
 * Checks and renders isRelationMemberAttribute, a four-argument condition. Its first argument
 * selects an attribute kind (0, 1 or 2), the third gives the comparison operator and the fourth
 * the value to compare. validate first runs the base checks for the argument count, then tests the
 * kind, then the operator allowed for that kind, and only then the value. It stops at the first
 * failure and leaves the reason in errorMsg. translate passes the function text to
 * processOrgManager and returns an empty string if that throws BPMException, and getBooleanParams
 * returns null since no argument is a flag.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

/**
 * @Description    判断跟关联成员相关的属性是否正确
 */
public class IsRelationMemberAttribute extends ConditionOrgBaseFunction{
	public static final ParamType[][] paramTypes = new ParamType[][] {{ParamType.string}, {ParamType.string_long}, {ParamType.string}, {ParamType.string}};
	public static final int paramNum = paramTypes.length;
	public static final ParamType returnType = ParamType.booleann; 
	public static final String functionName = "isRelationMemberAttribute";
	
	@Override
	public String getFunctionName() {
		return functionName;
	}

	@Override
	public String translate(int flag, String appName, 
			Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
        String str = "";
        try {
            str = processOrgManager.branchTranslateRelationMemberAttribute(getFunctionText(), "isRelationMemberAttribute(");
        } catch(BPMException e) {
            logger.error("", e);
        }
        return str;
	}
	
	@Override
	public boolean validate(String appName, Long formAppId, 
			Map<String, WorkflowFormFieldBO> fieldMap) {
		success = true;
		// a.参数个数
		success = super.validate(appName, formAppId, fieldMap, paramNum);
		// c.值有效性判断
        if(success) {
            // Each of the three values has its first and last character removed; the second
            // argument is not read in validate.
            String attribute = paramValues[0].substring(1, paramValues[0].length() - 1);
            String result = paramValues[2].substring(1, paramValues[2].length() - 1);
            String converValue = paramValues[3].substring(1, paramValues[3].length() - 1);
            // c.1 属性的有效性
            if(!Strings.isNotBlank(attribute) || (!"0".equals(attribute) && !"1".equals(attribute) && !"2".equals(attribute))) {
            			success = false;
            			errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "0,1,2") + "    " + getFunctionText();
            }// c.2判断比较符是否有效
            else if(("1".equals(attribute) || "2".equals(attribute)) && !"==".equals(result) && !"<>".equals(result)) {
            		success = false;
            		errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 3, "==、<>") + "    " + getFunctionText();
            } else if("0".equals(attribute) && !"==".equals(result) && !"<>".equals(result) && !"in".equals(result)) {
            		success = false;
	            	errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 3, "==、<>、in") + "    " + getFunctionText();
            }// c.3交换值有效性 
            else if("0".equals(attribute)) {
            			// Kind 0: the value is a comma-separated list of enum item ids, e.g.
            			// "12,34". Blank entries are skipped and a non-digit entry fails at once.
            			// Each remaining id must resolve through enumManagerNew, and a null item
            			// or a BusinessException counts as not found.
            			String[] strings = WorkflowUtil.splitString(converValue, ",");
            			for (String enumIdStr : strings) {
            				// 枚举判断
            				if(Strings.isNotBlank(enumIdStr) && !Strings.isDigits(enumIdStr)) {
            					success = false;
            	            		errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 4, "逗号分开的数字") + "    " + getFunctionText();
            	            		break;
            				}
            				if(Strings.isNotBlank(enumIdStr)) {
                				Long enumId = Long.parseLong(enumIdStr);
                				try {
                					CtpEnumItem ctpEnumItem =  enumManagerNew.getCtpEnumItem(enumId);
                					if(null == ctpEnumItem) {
                    					success = false;
                    	                errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", getFunctionText(), enumIdStr,"枚举");
                    	                break;
                					}
                				}catch(BusinessException e) {
                					success = false;
                	                errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", getFunctionText(), enumIdStr, "枚举");
                	                break;
                				}
            				}
            			}
            } else if("2".equals(attribute)) {
	            		// 部门id|isManager的有效性
            			String[] strings = WorkflowUtil.splitString(converValue, ",");
            			// Kind 2: each comma-separated entry must be departmentId|flag, e.g.
            			// 2784041469552838659|false. The split uses the regex [|] because a bare |
            			// would be alternation. The checks run in order: exactly two parts, a
            			// numeric id, an existing department, then a boolean flag after trimming.
            			for (String departmentIds : strings) {
							String[] temp = departmentIds.split("[|]");
							// split drops trailing empty strings, so "123|" gives one part and
							// fails here just like "123"; "1|2|3" gives three parts and fails too.
							if(temp == null || temp.length != 2 ||  temp[1] == null) {
								success = false;
								// 参数{0}的部门判断部门ID是否存在格式不正确，正确示例：2784041469552838659|false
								errorMsg = ResourceUtil.getString("workflow.branchValidate.30", 4) + "    " + getFunctionText();
								break;
							} else if(!ConditionValidateUtil.isLong(temp[0])) {
								success = false;
								errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 4) + "    " + getFunctionText();
								break;
							 } else if(!ConditionValidateUtil.isEntityExist("Department", Long.parseLong(temp[0]))) {
							success = false;
							String entityName = ResourceUtil.getString("workflow.branchGroup.2");
								errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, temp[0], entityName) + "    " + getFunctionText();
								break;
							} else if(!ConditionValidateUtil.isBoolean(temp[1].trim())) {
								success = false;
								// 参数{0}的部门判断部门ID是否存在格式不正确，正确示例：2784041469552838659|false
								errorMsg = ResourceUtil.getString("workflow.branchValidate.30", 4) + "    " + getFunctionText();
								break;
							}
						}
            } else {
	            	// 人员Id有效性
	            	if(Strings.isNotBlank(converValue) && !ConditionValidateUtil.isLong(converValue)) {
	            		success = false;
	            		errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 4) + "    " + getFunctionText();
	            	} else {
	            		try {
	            			Long memberId = Long.parseLong(converValue);
	            			// orgManager is fetched from AppContext by bean name on each call; any
	            			// exception from the lookup, not only a missing member, is reported as
	            			// member not found.
	            			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
	            			V3xOrgMember member = orgManager.getMemberById(memberId);
	                    if(null == member) {
	                        success = false;
	                        errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", getFunctionText(), converValue , "人员");
	                    } 
	            		}catch(Throwable e) {
	                    success = false;
	                    errorMsg = ResourceUtil.getString("workflow.branchTranslate.4", getFunctionText(), converValue, "人员");
	            		}
	            	} 
            }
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

	@Override
	public int getParamNum() {
		return paramNum;
	}

	@Override
	public String[] getBooleanParams() {
		return null;
	}

}
