/*
 * Contract for one branch-condition function call. parse fills it from text, validate checks it
 * against a form's fields and sets getErrorMsg, and translateFunction renders it. The type getters
 * describe allowed parameter types and the result type, so calls can nest inside one another.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ExpressionElement;

import java.util.Map;

/**
 * 函数接口
 */
public interface ConditionFunction {
	
	public String getFunctionText();
	
	public boolean validate(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap);
	
	public String translateFunction(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap);
	
	public ParamType[][] getAllParamTypes();
	
	public Object[] getAllParams();
	
	public ParamType getReturnType();
	
	public String getErrorMsg();
	
	public void parse(String functionText);

	public void parse(String functionName, String paramText);

	public void parse(String functionName, String[] params);

	public ExpressionElement getExpressionElement();
	
	public void setExpressionElement(ExpressionElement element);
}
