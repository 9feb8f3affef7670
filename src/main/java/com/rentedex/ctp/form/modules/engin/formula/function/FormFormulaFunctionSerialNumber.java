/*
 * Declares serialNumber as a text formula function meant for formulas only. canUse returns false,
 * there is no condition type (null), validate accepts every expression, and no SQL where clause is
 * built.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;

import java.util.Map;

/**
 * 公式中的serialNumber 函数
 * <pre>
 * 取出流水号
 * </pre>
 */
public class FormFormulaFunctionSerialNumber extends FormFormulaBaseFunction {
	
	@Override
	public String getId() {
		return "serialNumber";
	}
	
	@Override
	public String getI18nName() {
		return "serialNumber";
	}

	@Override
	public boolean canUse() {
		// Returns false, unlike the other functions shown, which all return true.
		return false;
	}
	
	@Override
	public String getComponentType() {
		return "componentType_formula";
	}
	
	@Override
	public String getFormulaType() {
		return "formulaType_varchar";
	}
	
	@Override
	public String getConditionType() {
		// Returns null rather than a type string, so callers of getConditionType must allow for
		// null.
		return null;
	}
	
	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		// Accepts any expression without inspecting it, including null.
		return true;
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
	    return FormulaEnums.FunctionType.FORMULA_VARCHAR;
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// 不需要处理
		return null;
	}
}
