/*
 * Declares the calcDateTime formula function, a datetime-valued function for formula and condition
 * components that reports itself as unusable through canUse. It supplies only descriptive values:
 * no condition types, no argument checks and no WHERE-clause SQL.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;

import java.util.Map;

public class FormFormulaFunctioncalcDateTime  extends FormFormulaBaseFunction{

	@Override
	public String getId() {
		return "calcDateTime";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.calcDateTime";
	}

	@Override
	public boolean canUse() {
		// Returning false marks the function as not available for use.
		return false;
	}

	@Override
	public String getComponentType() {
		return "componentType_formula,componentType_condition";
	}
	
	@Override
	public String getFormulaType() {
		return "formulaType_datetime";
	}

	@Override
	public String getConditionType() {
		// Null rather than a type string, so no condition type is declared.
		return null;
	}
	
	@Override
	public boolean validate(String exp,FormBean masterForm,FormBean slaveForm,String formulaComponentType,String formulaType) throws BusinessException {
		// Accepts every expression without inspecting exp or either form.
		return true;
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_DATETIME;
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean mastForm, 
			FormBean relationForm, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, 
			Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// No WHERE clause is built, and callers receive null.
		return null;
	}

}
