/*
 * Declares the getInt rounding function, which is number-typed and usable in formulas and in all
 * condition types. validate extracts the arithmetic parameters of the expression and checks them
 * as number fields. The SQL form wraps the expression in round.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.Map;
import java.util.Set;

/**
 * getInt 取整函数
 */
public class FormFormulaFunctionGetInt extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "getInt";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.getInt";
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public String getComponentType() {
		return "componentType_formula,componentType_condition";
	}

	@Override
	public String getFormulaType() {
		return "formulaType_number";
	}

	@Override
	public String getConditionType() {
		return "conditionType_all";
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		// The parameter set comes from parsing the expression under the getInt name, and the
		// number-field check's result is returned as the validation result.
		Set<String> paramSet = FormulaFunctionUitl.procArithmeticFunParam("getInt" , exp);

		return FormulaFunctionUitl.isNumberField(paramSet, formBean,oFormBean, true, ResourceUtil.getString("form.formula.validate.getint.parameter"));
	}

	/**
	 * SQL 形式：round(表达式,0)，四舍五入取整，与公式计算相同。
	 */
	@Override
	public String procFormulaStrForSQL(String sql) {
		// For example, the text a+b becomes round(a+b,0).
		return "round(" + sql + ",0)";
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// No where clause is built, and null is returned.
		return null;
	}


}
