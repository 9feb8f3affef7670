/*
 * Declares maxif, a number-valued function whose first argument is a sub-table field and whose
 * further arguments form a condition. Validation, Groovy rewriting and business-import validation
 * are all handed to shared if-function helpers in FormulaFunctionUitl. The rules live in those
 * helpers, and this class only supplies its messages and type settings.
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

public class FormFormulaFunctionMaxif extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "maxif";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.maxif";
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
		// The four messages go to the helper in this order: no sub-table field in the condition,
		// fields from more than one sub-table, a field outside a repeating table, and a system
		// variable in the condition.
		String[] msg = new String[] {"maxif 条件参数中不存在子表字段！",
				"maxif 条件参数存在不是同一个子表的字段",
				"maxif 条件参数不能存在非重复表字段!",
				"maxif 条件参数中不能存在系统变量!" };
		// The separate message is used when the first argument is not a sub-table field.
		// formulaType is passed through to the helper.
		return FormulaFunctionUitl.validate4ifFunction(exp, formBean, oFormBean, "maxif 函数第一个参数必须是表单子表字段", msg, formulaType);
	}
	
	@Override
	public String procFormulaStrForGroovy(String formulaStr) {
		// Rewrites the formula for Groovy through the shared if-function helper instead of passing
		// it through unchanged.
		return FormulaFunctionUitl.procFormulaStr4Groovy4IfFunction(formulaStr);
	}
	
	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp, FormBean formBean) throws BusinessException {
		// Business-import validation returns the helper's list of results as they are.
		return FormulaFunctionUitl.validateFormula4BizImport4ifFunction(exp, formBean);
	}
	
	@Override
	public boolean isSubFieldFunction() {
		// Marks maxif as a function over sub-table fields.
		return true;
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so no where clause is built.
		return null;
	}
}
