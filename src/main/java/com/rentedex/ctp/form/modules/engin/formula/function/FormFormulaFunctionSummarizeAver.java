/*
 * Declares the summarizeAver formula function as metadata plus validation, with no value computed
 * in this class. The engine reads its id, i18n key, component, formula and condition types through
 * the getters, and checks an expression by handing it to FormulaFunctionUitl.isSubField through
 * validate. It reports a numeric result type and marks itself as a sub-field function. No method
 * reads or keeps state, so the methods can be called in any order.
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

/**
 * <p>Title       :  宏控件引擎公式定义</p>
 *
 */
public class FormFormulaFunctionSummarizeAver extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "summarizeAver";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.averif";
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public String getComponentType() {
		// Both allowed component types come back as one comma-separated string rather than a list.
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
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)
			throws BusinessException {
		// The message passed on is the id, a space, then the localized needSub tip, for example
		// "summarizeAver " followed by that tip. The boolean from isSubField is returned
		// unchanged.
		return FormulaFunctionUitl.isSubField(exp, formBean, oFormBean, true, getId()+" "+ResourceUtil.getString("form.formula.function.needSub.tips.label"));
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}
	
	@Override
	public boolean isSubFieldFunction() {
		return true;
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(
			boolean isNeedTableName, FormBean formBean,
			FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
			Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so this function yields no where-clause object and any caller building SQL
		// from it gets null.
		return null;
	}

}
