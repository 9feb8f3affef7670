/*
 * Defines the minif formula function, which takes a sub-table field followed by any number of
 * conditions and yields a number. It is usable in both formulas and conditions. Validation,
 * conversion to a Groovy expression and checks during business import all go to the shared
 * if-function helpers of FormulaFunctionUitl, the same ones sumif calls. No SQL where clause is
 * built, so minif is never turned into a query condition here.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.List;
import java.util.Map;

/**
 * 公式中的minif 函数 <br>
 * 多条件的最小值函数，minif(subform_sum,分类>=0,季节<3)<br>
 * 说明：<br>
 * 1、函数中的第一個参数必须是表单子表字段<br>
 * 2、可以有多个参数，但是第一个参数和条件中的参数必须是子表中同一个子表的字段 ，否则返回错误
 */
public class FormFormulaFunctionMinif extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "minif";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.minif";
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
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType,
			String formulaType) throws BusinessException {

		// Condition-side error texts, handed to the shared validator as one array. In order they
		// cover: no sub-table field in the conditions, fields from different sub-tables, a field
		// from a non-repeating table, and a system variable.
		String[] msg = new String[] {
				"minif 条件参数中不存在子表字段！",
				"minif 条件参数存在不是同一个子表的字段",
				"minif 条件参数不能存在非重复表字段!",
				"minif 条件参数中不能存在系统变量!"};

		// The separate message is used when the first argument is not a sub-table field. The
		// formula type is passed on as received.
		return FormulaFunctionUitl.validate4ifFunction(exp, formBean, oFormBean, "minif 函数第一个参数必须是表单子表字段", msg, formulaType);
	}

	@Override
	public String procFormulaStrForGroovy(String formulaStr) {
		// The Groovy form of minif comes entirely from the shared if-function converter.
		return FormulaFunctionUitl.procFormulaStr4Groovy4IfFunction(formulaStr);
	}

	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp,
			FormBean formBean) throws BusinessException {
		// Business-import checks return a list of result beans from the shared helper rather than
		// throwing here.
		return FormulaFunctionUitl.validateFormula4BizImport4ifFunction(exp, formBean);
	}

	@Override
	public boolean isSubFieldFunction() {
		return true;
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null: minif adds no where clause.
		return null;
	}
}
