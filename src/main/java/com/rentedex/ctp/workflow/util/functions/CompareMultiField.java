/*
 * Validates and renders compareMultiField conditions, which compare an organisation-type form
 * field with another field or with a comma-separated list of ids. validate checks the operator and
 * then takes one of two paths: in uses the single-value helpers, while ==, != and include use the
 * multi-value helpers. On either path it compares two fields through a ConditionValidateUtil match
 * code, or checks that every listed id exists for the field's org type. translate replaces a
 * literal id list with the text from getOrgFormFieldValueName, giving "left operator right".
 * Failures set the inherited success and errorMsg fields and stop at the first one.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.Map;

public class CompareMultiField extends ConditionFormBaseFunction {
    /**
     * The third position accepts a form field or a plain string literal; the literal holds
     * comma-separated ids.
     */
    public static final ParamType[][] paramTypes = {
            {ParamType.string}, {ParamType.formField},{ParamType.formField,ParamType.string}
    };

    public static final int paramNum = paramTypes.length;

    public static final ParamType returnType = ParamType.booleann;

    public static final String functionName = "compareMultiField";
    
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
    public boolean validate(String processId, Long processTemplateId, Map<String, WorkflowFormFieldBO> formfieldmap) {
        success = true;        
        // Uses the single-count overload of the inherited check, unlike the compareLevel classes.
        success = super.validate(processId, processTemplateId, formfieldmap, paramNum);
        if(!success)
        	return success;       
        
        
        // 检查表达式符号,==、!=、include、in
        String operator = paramValues[0].substring(1, paramValues[0].length() - 1);        
        if (!"==".equals(operator) && !"!=".equals(operator) && !"include".equals(operator) && !"in".equals(operator)) {            
            success = false;
        	errorMsg = ResourceUtil.getString("workflow.branchValidate.35", 1, "==、!=、include、in") + "    " + getFunctionText();
            return success;        	
        }        
                       
       
        // Every check below sits inside this test; when the second argument is not a form field,
        // validation ends with the inherited result.
        if (paramValueTypes[1].equals(ParamType.formField)) {
	        // 检查同类型的字段
	        String fieldName1 = paramValues[1];
	        // ==, != and include take this branch; in takes the one below, which uses message key
	        // 55 for code 2 and for an unresolved type.
	        if ("==".equals(operator) || "!=".equals(operator) || "include".equals(operator)) {
	            if (paramValueTypes[2].equals(ParamType.formField)) {
	                String fieldName2 = paramValues[2];
	                // The match code picks the message: -1 reports argument 3 (the second field)
	                // under key 54, 1 reports both field names under key 70, and 2 reports
	                // argument 2 under key 54. Any other code is accepted.
	                int isTypeMatched = ConditionValidateUtil.isTwoFormFieldMatched(fieldName1, fieldName2, formfieldmap);	                
	                if(isTypeMatched == -1) {	                    
	                	success = false;	                    
	                	String temp = "==、!=、include";	                		                
	                	errorMsg = ResourceUtil.getString("workflow.branchValidate.54", temp, 3, paramValues[2]) + "    " + getFunctionText();
	                	return success;                    
	                }else if(isTypeMatched == 1) {
	                	String d = paramValues[1];
	                    String e = paramValues[2];                    
	                    success = false;	                    
	                    errorMsg = ResourceUtil.getString("workflow.branchValidate.70", d, e) + "    " + getFunctionText();
	                    return success;
	                }else if(isTypeMatched == 2) {	                	
                		String temp = "==、!=、include";                		
                		String b = paramValues[1];                                        
                        success = false;        
                    	errorMsg = ResourceUtil.getString("workflow.branchValidate.54", temp, 2, b)+ "    " + getFunctionText();
                        return success;
                }	                
	                
	            }else {	            	
	            	// An empty literal after unwrapping skips every check, so an empty list
	            	// validates.
	            	String targetValue = paramValues[2].substring(1, paramValues[2].length() - 1);
	                if(targetValue.length() > 0){
	                	String typeString = "";
	                	// Only five types get a label key; any other non-null type leaves
	                	// typeString empty, and that value is later passed to ResourceUtil in the
	                	// not-found message.
	                	String type = ConditionValidateUtil.getMutiOrgFormFieldType(fieldName1, formfieldmap);
	                	if(null != type) {
	                		if(type.equals("Member")) {
		                        typeString = "workflow.branchGroup.7";
		                    }else if(type.equals("Account")) {
		                        typeString = "workflow.branchGroup.1";
		                    }else if(type.equals("Department")) {
		                        typeString = "workflow.branchGroup.2";
		                    }else if(type.equals("Post")) {
		                        typeString = "workflow.branchGroup.4";
		                    }else if(type.equals("Level")) {
		                        typeString = "workflow.branchGroup.3";
		                    }
	                	}else{
	                		// When no org type is found for the first field, the error is reported
	                		// against argument 2 under key 54.
	                		String temp = "==、!=、include";                		
	                		String b = paramValues[1];                                        
	                        success = false;        
	                    	errorMsg = ResourceUtil.getString("workflow.branchValidate.54", temp, 2, b)+ "    " + getFunctionText();
	                        return success;
	                	}	                	
	                	
	                	// Entries are checked in order, and the first bad one ends validation.
	                	String[] personalArrays = WorkflowUtil.splitString(targetValue, ",");
	                	if(personalArrays != null && personalArrays.length > 0) {
	                		for(String personalId : personalArrays) {
	                			// 去除|0,|1
	                            String realPersonalId = personalId;
										// Entries may carry a |0 or |1 suffix: "15|1" matches and
										// is later cut to "15", while "-7" fails the regex but
										// passes isLong.
										String regex="^-?\\d+(\\|[01])$";
	                            boolean  deptPersonExistTag = false;
	                            if(realPersonalId != null && realPersonalId.matches(regex)){
	                                deptPersonExistTag = true;
	                            }
	                            
	                            boolean isLong = ConditionValidateUtil.isLong(realPersonalId);	                            
	                            // An entry that is neither a long nor a suffixed long, such as
	                            // "abc" or "15|2", fails with message 29.
	                            if(!isLong && !deptPersonExistTag) {
	                                success = false;	                                	                                
	                                errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + getFunctionText();	                                
	                                return success;
	                            }
	                            
	                			if(deptPersonExistTag) {
	                				// Removes exactly the two-character suffix, so the existence
	                				// lookup gets the bare id.
	                				realPersonalId = realPersonalId.substring(0, realPersonalId.length() - 2);
	                			}
	                			boolean isExist = ConditionValidateUtil.isEntityExist(type, realPersonalId);	                			
		                        if(!isExist) {		                            
		                            success = false;
		                            String text = ResourceUtil.getString(typeString);	                            
		                            // The message names the stripped id and the localised label
		                            // for the field's type.
		                            errorMsg = ResourceUtil.getString("workflow.branchValidate.39", realPersonalId, text) + getFunctionText();
		                            return success;
		                        }
	                		} 
	                	}	                	
	                }
	            }
	        
	        }else if(("in").equals(operator)) {
	        	if (paramValueTypes[2].equals(ParamType.formField)) {
	                String fieldName2 = paramValues[2];
	                // The codes mean the same as in the ==/!=/include branch, except that code 2
	                // uses key 55 instead of 54.
	                int isTypeMatched = ConditionValidateUtil.isTwoFormFieldMatchedForInFunction(fieldName1, fieldName2, formfieldmap);	                
	                if(isTypeMatched == -1) {	                    
	                	success = false;	                    
	                	String temp = "in";	                		                
	                	errorMsg = ResourceUtil.getString("workflow.branchValidate.54", temp, 3, paramValues[2]) + "    " + getFunctionText();
	                	return success;                    
	                }else if(isTypeMatched == 1) {
	                	String d = paramValues[1];
	                    String e = paramValues[2];                    
	                    success = false;	                    
	                    errorMsg = ResourceUtil.getString("workflow.branchValidate.70", d, e) + "    " + getFunctionText();
	                    return success;
	                }else if(isTypeMatched == 2) {	                	
                		String temp = "in";                		
                		String b = paramValues[1];                                        
                        success = false;        
                    	errorMsg = ResourceUtil.getString("workflow.branchValidate.55", temp, 2, b)+ "    " + getFunctionText();
                        return success;
                }	                
	                
	            }else {	            	
	            	String targetValue = paramValues[2].substring(1, paramValues[2].length() - 1);
	                if(targetValue.length() > 0){
	                	String typeString = "";
	                	// The type comes from getSingleOrgFormFieldType here; otherwise the label
	                	// mapping and the per-entry checks mirror the multi-value branch.
	                	String type = ConditionValidateUtil.getSingleOrgFormFieldType(fieldName1, formfieldmap);
	                	if(null != type) {
	                		if(type.equals("Member")) {
		                        typeString = "workflow.branchGroup.7";
		                    }else if(type.equals("Account")) {
		                        typeString = "workflow.branchGroup.1";
		                    }else if(type.equals("Department")) {
		                        typeString = "workflow.branchGroup.2";
		                    }else if(type.equals("Post")) {
		                        typeString = "workflow.branchGroup.4";
		                    }else if(type.equals("Level")) {
		                        typeString = "workflow.branchGroup.3";
		                    }
	                	}else{
	                		String temp = "in";                		
	                		
	                		String b = paramValues[1];                                        
	                        success = false;        
	                    	errorMsg = ResourceUtil.getString("workflow.branchValidate.55", temp, 2, b)+ "    " + getFunctionText();
	                        return success;
	                	}	                	
	                	
	                	String[] personalArrays = WorkflowUtil.splitString(targetValue, ",");
	                	if(personalArrays != null && personalArrays.length > 0) {
	                		for(String personalId : personalArrays) {
	                			// 去除|0,|1
	                            String realPersonalId = personalId;
										String regex="^-?\\d+(\\|[01])$";
	                            boolean  deptPersonExistTag = false;
	                            if(realPersonalId != null && realPersonalId.matches(regex)){
	                                deptPersonExistTag = true;
	                            }
	                            
	                            boolean isLong = ConditionValidateUtil.isLong(realPersonalId);	                            
	                            if(!isLong && !deptPersonExistTag) {
	                                success = false;	                                	                                
	                                errorMsg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + getFunctionText();	                                
	                                return success;
	                            }
	                            
	                			if(deptPersonExistTag) {
	                				realPersonalId = realPersonalId.substring(0, realPersonalId.length() - 2);
	                			}
	                			boolean isExist = ConditionValidateUtil.isEntityExist(type, realPersonalId);	                			
		                        if(!isExist) {		                            
		                            success = false;
		                            String text = ResourceUtil.getString(typeString);	                            
		                            errorMsg = ResourceUtil.getString("workflow.branchValidate.39", realPersonalId, text) + getFunctionText();
		                            return success;
		                        }
	                		} 
	                	}	                	
	                }
	            }
	        }
        }
         
        

        // Reached when every check passed or was skipped, including an empty literal or a second
        // argument that is not a form field.
        return success;
    }

    @Override
    public String translate(int flag, String processId, Long processTemplateId, Map<String, WorkflowFormFieldBO> formfieldmap) {
    	// Only the operator is unwrapped; leftField and rightField keep the raw argument text, so
    	// field references and unresolved literals are emitted as given.
    	String leftField = paramValues[1];
		String operator = paramValues[0].substring(1, paramValues[0].length() - 1);
		String rightField = paramValues[2];
		
	    	// Only a non-empty literal on the right is resolved; a field on the right is printed
	    	// unchanged.
	    	if (!paramValueTypes[2].equals(ParamType.formField)) { 
	            String targetValue = paramValues[2].substring(1, paramValues[2].length() - 1);
	            if(targetValue.length() > 0){
	            	String leftFieldName = paramValues[1];
	            	// This uses getOrgFormFieldType, not the single- or multi-value lookups that
	            	// validate uses.
	            	String type = ConditionValidateUtil.getOrgFormFieldType(leftFieldName, formfieldmap);
	            	// Post and Level set searchAllDepartment for the name lookup; other types
	            	// leave it false.
	            	boolean searchAllDepartment = false;
	            	if(null != type) {
	            		if(type.equals("Post")) {
	            			searchAllDepartment = true;
	            		}else if(type.equals("Level")) {
	            			searchAllDepartment = true;
	            		}
	            	}else{
	            		// With no type the raw text is kept, e.g. left field F1, operator == and
	            		// the still-wrapped list 1,2.
	            		return leftField + " " + operator + " " + rightField;
	            	}	                	
	            	
	            	String[] personalArrays = WorkflowUtil.splitString(targetValue, ",");
	            	if(personalArrays != null && personalArrays.length > 0) {
	            		// The whole array of ids, with any |0/|1 suffixes still on, goes to
	            		// getOrgFormFieldValueName, and its result replaces the right side.
	            		rightField = ConditionValidateUtil.getOrgFormFieldValueName(leftFieldName, formfieldmap, personalArrays, type, searchAllDepartment);	                		
	            	}	                	
	            }
	    	}
	    		    	
		// Parts are joined with single spaces, e.g. left field F1, operator in and resolved text R
		// give "F1 in R".
		return leftField + " " + operator + " " + rightField;
    }
}
