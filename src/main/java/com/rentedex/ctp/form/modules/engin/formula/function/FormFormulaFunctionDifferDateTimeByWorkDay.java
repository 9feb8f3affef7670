/*
 * Declares the differDateTimeByWorkDay function, a number-typed formula whose canUse returns
 * false. Its validation and text handling match differDateTime: the expression must be two
 * comma-separated date-time fields, replaceFieldWithValue substitutes values into both parts, and
 * translateFormula shows both parts as a difference. It produces no where-clause SQL.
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

import java.util.Map;

/**
 * 按工作日计算日期时间之差的函数，当前不可用。
 */
public class FormFormulaFunctionDifferDateTimeByWorkDay extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "differDateTimeByWorkDay";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.differDateTimeByWorkDay";
	}

	@Override
	public boolean canUse() {
		return false;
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
		// Exactly two comma-separated parts are required, and each is checked as a date-time field
		// with a message naming its position.
		String[] params = exp.split(",");
		if (params.length != 2) {
			throw new BusinessException("differDateTimeByWorkDay 函数参数数量不对！");
		}
		
		FormulaFunctionUitl.isDateTimeField(params[0], formBean, oFormBean, true, "differDateTimeByWorkDay 函数第一个参数不是日期时间型字段！");
		FormulaFunctionUitl.isDateTimeField(params[1], formBean, oFormBean, true, "differDateTimeByWorkDay 函数第二个参数不是日期时间型字段！");
		return true;
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// No SQL form is built, so callers receive null instead of a where clause.
		return null;
	}

	/**
	 * 替换公式中的字段为具体的值，在使用此公式的地方调用
	 */
	@Override
	public String replaceFieldWithValue(String formula, FormBean formBean, Map<String, Object> data) throws BusinessException {

		// The formula is split at its first comma, trimming only the second part. Values are
		// substituted only when both parts contain "f."; otherwise the text is returned unchanged.
		String firstParmeter  = formula.substring(0, formula.indexOf(",")) ;
		String secondeParmeter = formula.substring(formula.indexOf(",") + 1).trim() ;

		if (firstParmeter.contains("f.") && secondeParmeter.contains("f.")){
			return ExpressionUtil.replaceFieldWithValue(firstParmeter, formBean, data) + "," + ExpressionUtil.replaceFieldWithValue(secondeParmeter, formBean, data);
		}
		else {
			return formula ;
		}
	}


	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {
		// Display text joins the first two comma-separated parts as the difference of the first
		// and the second.
		String[] fields = formula.split(",");
		return fields[0] + " 与 "
				+ fields[1] + " 之差";

	}

}
