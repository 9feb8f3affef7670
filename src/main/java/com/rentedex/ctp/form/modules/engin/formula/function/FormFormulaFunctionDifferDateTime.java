/*
 * Turns a two-operand differDateTime formula into SQL that subtracts the second date-time from the
 * first, choosing the expression by JDBCAgent.getDBType(). procFormulaStrForWhereClauseSQL works
 * from a parsed function bean and procFormulaStrForSQL from raw text. Both send each operand
 * through getFormulaVar, which prefixes column names with their owner table and, on Oracle or DM,
 * turns operands into DATE values. validate, replaceFieldWithValue and translateFormula all work
 * on the same comma-separated two-part text.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.JDBCAgent;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormFormulaFunctionDifferDateTime extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "differDateTime";
	}

	@Override
	public String getI18nName() {
		return "form.compute.differDatetime.label";
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public String getComponentType() {
		return "componentType_formula";
	}

	@Override
	public String getFormulaType() {
		return "formulaType_number";
	}

	@Override
	public String getConditionType() {
		return null;
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		// The expression must split on commas into exactly two parts, and each part is checked as
		// a date-time field with a message naming its position.
		String[] params = exp.split(",");
		if (params.length != 2) {
			throw new BusinessException("differDateTime 函数参数数量不对！");
		}
		
		FormulaFunctionUitl.isDateTimeField(params[0], formBean, oFormBean, true, "differDateTime 函数第一个参数不是日期时间型字段！");
		FormulaFunctionUitl.isDateTimeField(params[1], formBean, oFormBean, true, "differDateTime 函数第二个参数不是日期时间型字段！");
		return true;
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		
		// Only positions 1 and 3 of the list are read as operands. Each is a data field bean or,
		// failing that, is cast to a value bean, and both kinds supply the text passed to
		// getFormulaVar.
		List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
		boolean isFirstField = false;
		boolean isThirdField = false;
		FormFormulaBean.FormulaDataFieldBean param0 = null;
		FormFormulaBean.FormulaDataFieldBean param1 = null;
		
		
		String param0Value = "";
		String param1Value = "";
		
		if (list.get(1) instanceof FormFormulaBean.FormulaDataFieldBean) {
			isFirstField = true;
		}
		if (list.get(3) instanceof FormFormulaBean.FormulaDataFieldBean) {
			isThirdField = true;
		}
		
		if (isFirstField) {
			param0 = (FormFormulaBean.FormulaDataFieldBean)list.get(1);
			param0Value = param0.getValue();
		} else {
			FormFormulaBean.FormulaValueBean param0B = (FormFormulaBean.FormulaValueBean)list.get(1);
			param0Value = param0B.getValue();
		}
		
		if (isThirdField) {
			param1 = (FormFormulaBean.FormulaDataFieldBean)list.get(3);
			param1Value = param1.getValue();
		} else {
			FormFormulaBean.FormulaValueBean param1B = (FormFormulaBean.FormulaValueBean)list.get(3);
			param1Value = param1B.getValue();
		}

		String value1 = getFormulaVar(param0Value, isNeedTableName, formBean);
		String value2 = getFormulaVar(param1Value, isNeedTableName, formBean);
		
		String sql = "";
		// Oracle and DM subtract directly, MySQL uses datediff and PostgreSQL age, each with the
		// first operand first. For example, on MySQL resolved operands A and B give datediff(A,B);
		// if no branch matches, the clause is built from an empty string.
		if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
			sql = "(" + value1 + "-" + value2 + ")";
		} else if ("mysql".equals(JDBCAgent.getDBType())) {
			sql = "datediff(" + value1 + "," + value2 + ")";
		} else if ("postgresql".equals(JDBCAgent.getDBType())) {
			sql = "age(" + value1 + "," + value2 + ")";
		} else if (JDBCAgent.getDBType().indexOf("server") != -1) {
			// Any type containing "server" uses DATEDIFF in days with the operands swapped,
			// because that function subtracts its second date argument from its third, which keeps
			// the first-minus-second order.
			sql = "DATEDIFF(dd," + value2 + "," + value1 + ")";
		}
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		whereClause.setAllSqlClause(sql);
		return whereClause;
	}

	@Override
	public String procFormulaStrForSQL(String sql) {
		// Operands are resolved with no table name and no form, and then the same dialect choice
		// applies; an unmatched type returns the input text unchanged.
		String[] param = sql.split(",");
		param[0] = param[0].trim();
		param[1] = param[1].trim();
		String value1 = getFormulaVar(param[0], false,null);
		String value2 = getFormulaVar(param[1], false,null);
		if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
			return "(" + value1 + "-" + value2 + ")";
		} else if ("mysql".equals(JDBCAgent.getDBType())) {
			return "datediff(" + value1 + "," + value2 + ")";
		} else if ("postgresql".equals(JDBCAgent.getDBType())) {
			return "age(" + value1 + "," + value2 + ")";
		} else if (JDBCAgent.getDBType().indexOf("server") != -1) {
			return "DATEDIFF(dd," + value2 + "," + value1 + ")";
		}
		return sql;
	}

	private String getFormulaVar(String fomulaVarKey, boolean isNeedTableName, FormBean formBean) {
		FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(fomulaVarKey);
		if (var != null) {
			fomulaVarKey = "'" + var.getValue() + "'";
		}
		
		boolean isField = false;
		// Text containing "field" or the start_date or modify_date keys counts as a column and
		// gets the owner table prefix from the base class. isField is then set, so the last Oracle
		// wrapping step skips it.
		if (fomulaVarKey.indexOf("field") >= 0 || fomulaVarKey.indexOf(Enums.MasterTableField.start_date.getKey()) >= 0 || fomulaVarKey.indexOf(Enums.MasterTableField.modify_date.getKey()) >= 0) {
			String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, fomulaVarKey);
			fomulaVarKey = masterTableName + fomulaVarKey;
			if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
				// Round-tripping through to_char with the seconds-precision format gives a DATE
				// without fractional seconds, so the callers' subtraction works on DATE values.
				fomulaVarKey = FormulaEnums.FunctionSymbol.to_date.getKey() + "(to_char(" + fomulaVarKey + ",'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS')";
			}
			isField = true;
		} 
		
		if (fomulaVarKey.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey()) >= 0) {
			// The pattern accepts no parentheses inside the call, so a call whose argument is
			// itself a call, such as the wrapper built above, is left as it is.
			Pattern pattern = Pattern.compile("to_date\\(([^()]*)\\)");
			Matcher matcher = pattern.matcher(fomulaVarKey);
	        StringBuffer sb = new StringBuffer();
	        while (matcher.find()) {
	        	String group1 = matcher.group(1);
	        	// On Oracle and DM the argument is prefixed if it names a column and is wrapped
	        	// again as to_date with the seconds-precision format.
	        	if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
	        		String fmt = "'YYYY-MM-DD HH24:MI:SS'";
		           if (group1.indexOf("field") >= 0 || group1.indexOf(Enums.MasterTableField.start_date.getKey()) >= 0 || group1.indexOf(Enums.MasterTableField.modify_date.getKey()) >= 0) {
			        	String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, group1);
			        	group1 = masterTableName + group1;
			        }
		            group1 =  FormulaEnums.FunctionSymbol.to_date.getKey() + "(" + group1 +"," + fmt + ")";
	        	} else {
		        	 // On other databases the to_date wrapper is dropped, keeping only its
		        	 // argument, prefixed when it names a column.
		        	 if (group1.indexOf("field") >= 0 || group1.indexOf(Enums.MasterTableField.start_date.getKey()) >= 0 || group1.indexOf(Enums.MasterTableField.modify_date.getKey()) >= 0) {
			        	String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, group1);
			        	group1 = masterTableName + group1;
			        }
	        	}

	        	matcher.appendReplacement(sb, group1);
	        }
	        matcher.appendTail(sb);
	        fomulaVarKey = sb.toString();
		}
		// On Oracle and DM, a non-column operand with no to_date call yet, such as a quoted
		// variable value, is wrapped in to_date so both sides of the subtraction are dates.
		if (!isField && ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType()))) {
			String fmt = "'YYYY-MM-DD HH24:MI:SS'";
        	if (fomulaVarKey.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey()) < 0) {
        		fomulaVarKey =  FormulaEnums.FunctionSymbol.to_date.getKey() + "(" + fomulaVarKey + "," + fmt + ")";
        	}
		}
		
		return fomulaVarKey;
	}




	/**
	 * 替换公式中的字段为具体的值，在使用此公式的地方调用
	 *
	 * @param formula  两个参数以逗号分隔的公式
	 * @param formBean  主表或子表
	 * @param data      字段对应的数据
	 */
	@Override
	public String replaceFieldWithValue(String formula, FormBean formBean, Map<String, Object> data) throws BusinessException {

		String firstParmeter  = formula.substring(0, formula.indexOf(",")) ;
		String secondeParmeter = formula.substring(formula.indexOf(",") + 1).trim() ;

		// The text is cut at its first comma, and only the second part is trimmed. Values are
		// substituted only when both parts contain "f."; otherwise the formula is returned exactly
		// as given.
		if (firstParmeter.contains("f.") && secondeParmeter.contains("f.")){

			return ExpressionUtil.replaceFieldWithValue(firstParmeter, formBean, data) + "," + ExpressionUtil.replaceFieldWithValue(secondeParmeter, formBean, data);
		}
		else {
			return formula ;
		}

	}


	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {
		// Builds display text that names the first and second parts as a difference.
		String[] fields = formula.split(",");
		return fields[0] + " 与 "
				+ fields[1] + " 之差";

	}

}
