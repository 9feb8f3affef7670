/*
 * Defines sumif, the conditional counterpart of sum: it takes a sub-table field followed by
 * conditions and yields a number. It matches minif except for its id, label key and message texts.
 * Validation, Groovy conversion and business-import checks all go to the shared if-function
 * helpers of FormulaFunctionUitl, and no SQL where clause is built.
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
 * 公式中的sumif 函数 <br>
 * 多条件的求和函数，sumif(subform_sum,分类>=0,季节<3)<br>
 * 说明：<br>
 * 1、函数中的第一個参数必须是表单子表字段<br>
 * 2、可以有多个参数，但是第一个参数和条件中的参数必须是子表中同一个子表的字段 ，否则返回错误<br>
 */
public class FormFormulaFunctionSumif extends FormFormulaBaseFunction {
	
	@Override
	public String getId() {
		return "sumif";
	}
	
	@Override
	public String getI18nName() {
	    return "clacType.Duplicateform.sumif";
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
	public boolean validate(String exp, FormBean formBean,
			FormBean oFormBean, String formulaComponentType, String formulaType)
			throws BusinessException {
	    // Error texts for the conditions, in order: no sub-table field, mixed sub-tables, a
	    // non-repeating-table field, and a system variable. They are handed over as one array.
	    String[] msg = new String[] {
	            "sumif 条件参数中不存在子表字段！",
	            "sumif 条件参数存在不是同一个子表的字段",
	            "sumif 条件参数不能存在非重复表字段!",
	            "sumif 条件参数中不能存在系统变量!"};

		// The first-argument message and the requested formula type go to the same validator minif
		// uses, so any rule change there affects both functions.
		return FormulaFunctionUitl.validate4ifFunction(exp, formBean, oFormBean, "sumif 函数第一个参数必须是表单子表字段", msg, formulaType);
	}

	@Override
	public String procFormulaStrForGroovy(String formulaStr) {
		// The Groovy form of sumif comes entirely from the shared if-function converter.
		return FormulaFunctionUitl.procFormulaStr4Groovy4IfFunction(formulaStr);
	}

	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp,
			FormBean formBean) throws BusinessException {
		// Import-time problems come back as a list of result beans from the shared helper.
		return FormulaFunctionUitl.validateFormula4BizImport4ifFunction(exp, formBean);
	}

	@Override
	public boolean isSubFieldFunction() {
		return true;
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName , FormBean formBean,FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null: sumif adds no where clause.
		return null;
	}

}
