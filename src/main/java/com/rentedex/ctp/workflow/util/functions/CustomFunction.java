/*
 * Represents a call to a function whose name is not in the ConditionFunctionName catalog. It keeps
 * the name and parameter types given at construction and always reports a boolean return after
 * parsing. translate renders the call by swapping field keys in the raw argument text for their
 * display names. validate uses its own rules instead of the base ones: the name must be a
 * registered user function, no known function may be called inside the arguments, quoted strings
 * may not contain quotes, and braced field references must exist in the field map.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ExpressionUtil;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class CustomFunction extends ConditionBaseFunction {
	private ParamType[][] paramTypes;
	private int paramNum;
	private ParamType returnType;
	private String functionName;
	
	/**
	 * A null paramTypes leaves paramNum at zero.
	 */
	public CustomFunction(ParamType[][] paramTypes,ParamType returnType,String functionName){
		this.paramTypes = paramTypes;
		this.returnType = returnType;
		this.functionName = functionName;
		if(paramTypes != null){
			this.paramNum = paramTypes.length;
		}
		
	}
	@Override
	public void parse(String functionName,String[] params) {
		super.parse(functionName,params);
		// Set after the base parse, so the reported return type stays boolean whatever that parse
		// does.
		returnType = ParamType.booleann;
	}

	@Override
	public ParamType[][] getAllParamTypes() {
		return paramTypes;
	}

	@Override
	public String getFunctionName() {
		return this.functionName;
	}

	@Override
	public int getParamNum() {
		return paramNum;
	}

	@Override
	public ParamType getReturnType() {
		return returnType;
	}

	@Override
	public String translate(int flag,String appName,Long formAppId,Map<String, WorkflowFormFieldBO> fieldMap) {
		String functionName = this.functionName;
		String functionBody = paramString;
		
		// A null field map blanks the body too, so the result is then "name()" even when arguments
		// exist.
		if(Strings.isNotBlank(functionBody) && null != fieldMap){
			Set<String> edocFieldSet = fieldMap.keySet();
			for (String edocField : edocFieldSet) {
				// Each field key is used as a regular expression and every match is replaced,
				// while quoteReplacement keeps "$" and "\" in display names literal. Keys are
				// visited in the map's own order, so a key that is part of a longer key can
				// rewrite that longer key first.
				functionBody = functionBody.replaceAll(edocField, Matcher.quoteReplacement(fieldMap.get(edocField).getDisplay()));
			}
		} else {
			functionBody = "";
		}
		
		return functionName + "("+ functionBody + ")";
	}

	@Override
	public boolean validate(String appName,Long formAppId,Map<String, WorkflowFormFieldBO> fieldMap) {
		/*
		 * 用户自定义函数校验函数名合法性、参数中不能嵌套函数以及参数格式和表单字段是否存在
		 */
		if(!UserDefinedFunctionUtil.isUserDefinedFunction(functionName)){
			errorMsg = ResourceUtil.getString("workflow.branchValidate.38") + " : " + this.functionName + paramString;
			return false;
		}

		// Marked validated as soon as the name check passes, even if a later check fails.
		this.validated = true;
		
		//所有函数名集合
		Map<String, Boolean> allFunction = ExpressionUtil.getAllMethodNameMap();
		
		//判断表达式中不能再含有函数
		if(null != allFunction && Strings.isNotBlank(paramString)){
			Set<String> allFunctionNames = allFunction.keySet();
			// Plain substring test: a known name followed by "(" anywhere in the arguments fails
			// the call. So if "sum" is known, "mysum(" in the arguments also fails.
			for (String allFunctionName : allFunctionNames) {
				String allFunctionName1 = allFunctionName + "(";
				if(paramString.indexOf(allFunctionName1) >= 0){
					errorMsg = ResourceUtil.getString("workflow.branchValidate.99",this.functionName,allFunctionName);
					return false;
				}
			}
		}
		
		/*
		 * 普通字符串参数用单引号括起来，内容中不能再含单引号
		 * 字段参数只能用大括号{}将里面的内容括起来
		 */
		String[] functionParamValues = this.paramValues;
		// The argument format checks run only when a non-empty field map is given.
		if(null != functionParamValues && functionParamValues.length > 0 && null != fieldMap && !fieldMap.isEmpty()){
			for (String functionParamValue : functionParamValues) {
				//String 格式校验
				functionParamValue = functionParamValue.trim();
				if(Strings.isNotBlank(functionParamValue)){
					if(functionParamValue.startsWith("'") && functionParamValue.endsWith("'")){
						String functionParamValue1 = functionParamValue.substring(1,functionParamValue.length() - 1);
						// For example, "'a'b'" fails because its inner text "a'b" holds a quote.
						if(functionParamValue1.indexOf("'") >= 0){
							errorMsg = ResourceUtil.getString("workflow.branchTranslate.3") + " : " + functionParamValue1;
							return false;
						}
					}
				}
				//含有getVar(的参数不做字段校验
				if(functionParamValue.contains("getVar(")) {
					continue;
				}
				
				// "{field1}" passes only if "field1" is a key of fieldMap; a brace on only one
				// side fails.
				if(functionParamValue.startsWith("{") && functionParamValue.endsWith("}")){
					String functionParamValue1 = functionParamValue.substring(1,functionParamValue.length() - 1);
					if(null == fieldMap.get(functionParamValue1)){
						errorMsg = ResourceUtil.getString("workflow.branchValidate.0", functionParamValue);
						return false;
					}
				} else if(functionParamValue.startsWith("{") && !functionParamValue.endsWith("}")){
					errorMsg = ResourceUtil.getString("workflow.branchTranslate.3") + " : " + functionParamValue;
					return false;
				} else if(!functionParamValue.startsWith("{") && functionParamValue.endsWith("}")){
					errorMsg = ResourceUtil.getString("workflow.branchTranslate.3") + " : " + functionParamValue;
					return false;
				}
			}
		}
		
		return true;
	}

}
