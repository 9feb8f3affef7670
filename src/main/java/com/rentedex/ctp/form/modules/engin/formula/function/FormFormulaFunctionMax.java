/*
 * Declares the max function over a sub-table field, giving a number in formulas and in every
 * condition type. validate returns the isSubField result directly. translateFormula builds a
 * readable phrase from the first field found in the formula and falls back to the base-class
 * translation when none is found.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

public class FormFormulaFunctionMax extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "max";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.max";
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
		// The isSubField result becomes the validation result, and the given message covers an
		// argument that is not a sub-table field.
		return FormulaFunctionUitl.isSubField(exp, formBean, oFormBean, true, "max 函数参数非子表字段！");
	}

	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {

    	// Fields are looked up in formBean only; the related-form argument is null.
    	List<FormFieldBean> fieldBeans = FormulaFunctionUitl.findFieldBeanFromExpression(formula, formBean, null);
    	if (Strings.isNotEmpty(fieldBeans)) {
    		// Only the first field found is used. For example, a field displayed as Amount gives
    		// the dupform prefix, then {Amount}, then the max suffix.
    		FormFieldBean formFieldBean = fieldBeans.get(0);
    		return ResourceUtil.getString("form.formula.dupform.field.msg") +  "{" + formFieldBean.getDisplay() + //字段显示名
        			"}" + ResourceUtil.getString("form.formula.max.validate.msg");
    	}
    	// When no field is found, the base class translates the formula.
    	return super.translateFormula(formula, formBean);
	}
	
	@Override
	public boolean isSubFieldFunction() {
		// Marks max as a function over sub-table fields.
		return true;
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so no where clause is built.
		return null;
	}
}
