/*
 * Describes the sumif condition function: a quoted form-field name and a quoted sub-condition,
 * returning a number. validate checks the argument count, then, when a field map exists, requires
 * a decimal, non-master field, and last builds an Expression from the sub-condition and takes its
 * result. translate builds the same Expression and, if it validates, rewrites the call with the
 * translated condition; otherwise it returns the text as written. MaxIf and MinIf inherit this, so
 * the rebuilt call starts with getFunctionName().
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.util.condition.Expression;
import com.rentedex.ctp.workflow.util.condition.ExpressionFactory;

import java.util.Map;

/**
 * 对满足条件的字段值求和
 *
 */
public class SumIf extends ConditionBaseFunction {
	/**
	 * Unlike Sum, the field parameter is string_formField, and validate strips its quotes before
	 * parsing the name.
	 */
	public static final ParamType[][] paramTypes = {
		{ParamType.string_formField},
		{ParamType.string}
	};
	public static final int paramNum=paramTypes.length;
	public static final ParamType returnType=ParamType.number;
	public static final String functionName = "sumif";
	
	@Override
	public String getFunctionName() {
		return functionName;
	}
	
	public String translate(int flag, String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fields) {
		// Drops the surrounding quotes, so a second argument of "a>1" yields a>1.
		String subConditionString = paramValues[1].substring(1, paramValues[1].length() - 1);
		Expression e = ExpressionFactory.createExpression(subConditionString, fields);
		// Field type 3 is set here and in validate alike, so both judge the sub-condition the same
		// way.
		e.setFieldType(3);
		if (e != null && e.validate(appName, formAppId, fields)) {
			// For sumif("x","c") with c translating to T, the result is sumif("x","T"); the field
			// argument keeps its quotes, and subclasses put maxif or minif in front.
			return getFunctionName() + "(" + paramValues[0] + ",\"" + e.translate(1, appName, formAppId, fields) + "\")";
		}

		return getFunctionText();
	}

	@Override
	public boolean validate(String appName, Long formAppId,
			Map<String, WorkflowFormFieldBO> fields) {
		success = true;
		success = super.validate(appName, formAppId, fields, paramNum);
		if(!success)
			return success ;
		if (fields != null && fields.size() > 0) {
			// Unlike Sum, the quotes are stripped first, and both isDecimalFormField and the map
			// lookup get the parsed name.
			String fieldName = paramValues[0].substring(1, paramValues[0].length() - 1),
				fieldName11 = ConditionValidateUtil.parseFormFieldName(fieldName);
			boolean isDecimal = ConditionValidateUtil.isDecimalFormField(fieldName11, fields);
			if(!isDecimal){
				success = false;
				errorMsg = ResourceUtil.getString("workflow.branchValidate.37") + "    " + getFunctionText();
				// Each failed field check returns at once, so the sub-condition is not examined.
				return success ;
			}
			WorkflowFormFieldBO f = fields.get(fieldName11);
			if(f.isMasterField()){
				success = false;
				errorMsg = ResourceUtil.getString("workflow.branchValidate.37") + "    " + getFunctionText();
				return success ;
			}
				
		}
		
		String subConditionString = paramValues[1].substring(1, paramValues[1].length() - 1);
		// A blank or whitespace-only sub-condition fails without building an Expression.
		if (subConditionString != null && !"".equals(subConditionString.trim())) {
			Expression e = ExpressionFactory.createExpression(subConditionString, fields);
			e.setFieldType(3);
			if (e != null && e.validate(appName, formAppId, fields)) {
				// When the Expression validates, its own success flag and message replace this
				// function's.
				success = e.isSuccess();
				errorMsg = e.getErrorMsg();
			} else {
				success = false;
				// Failed sub-condition validation gives a message that names SumIf, also for the
				// MaxIf and MinIf subclasses.
				errorMsg = ResourceUtil.getString("workflow.label.branch.functionCheckError", "SumIf");
			}

		} else {
			success = false;
			errorMsg = ResourceUtil.getString("workflow.branchValidate.71", 2) + "    " + getFunctionText();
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
}
