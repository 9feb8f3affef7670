/*
 * Defines sum, which totals a sub-table field and yields a number, for both formulas and
 * conditions. Validation only checks that the expression is a sub-table field of the form. The
 * translation names the first field found. isSubFieldFunction reports true, and the where-clause
 * builder returns null.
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

/**
 * 公式中的 sum 函数 <br>
 * 对子表字段的值求和，参数必须是子表字段
 */
public class FormFormulaFunctionSum extends FormFormulaBaseFunction {
	
	@Override
	public String getId() {
		return "sum";
	}
	
	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.Total";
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
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}
	
	@Override
	public String getConditionType() {
		return "conditionType_all";
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType,
			String formulaType) throws BusinessException {
		// The error text starts with the function id, so a failure reads "sum " followed by the
		// localized tip asking for a sub-table field.
		return FormulaFunctionUitl.isSubField(exp, formBean, oFormBean, true, getId()+" "+ResourceUtil.getString("form.formula.function.needSub.tips.label"));
	}
	
	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {
		// Only the first field found is described, as the localized prefix, then {display}, then
		// the localized sum text. Without a field, the base translation is returned.
		List<FormFieldBean> fieldBeans = FormulaFunctionUitl.findFieldBeanFromExpression(formula, formBean, null);
		if (Strings.isNotEmpty(fieldBeans)) {
			FormFieldBean formFieldBean = fieldBeans.get(0);
			return ResourceUtil.getString("form.formula.dupform.field.msg")+"{"+formFieldBean.getDisplay()+"}"
			+ResourceUtil.getString("form.formula.sum.validate.msg");
		}
		return super.translateFormula(formula, formBean);
	}

	@Override
	public boolean isSubFieldFunction() {
		return true;
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName , FormBean formBean,FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null: sum adds no where clause.
		return null;
	}

}
