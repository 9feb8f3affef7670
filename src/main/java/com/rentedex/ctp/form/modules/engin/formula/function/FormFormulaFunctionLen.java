/*
 * Declares the len function, a number-valued function offered only in business-check conditions,
 * whose argument must be a form field. translateFormula places the formula text into a localized
 * message, and no SQL where clause is built.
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

public class FormFormulaFunctionLen extends FormFormulaBaseFunction {
	@Override
	public String getId() {
		return "len";
	}

	@Override
	public String getI18nName() {
		return "len";
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public String getComponentType() {
		return "componentType_condition";
	}

	@Override
	public String getFormulaType() {
		// No formula type is declared, and the component type above allows only conditions.
		return null;
	}

	@Override
	public String getConditionType() {
		return getTypeString("conditionType_BizCheck");
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		//只判断表单字段
		FormulaFunctionUitl.isOnlyFormField(exp, formBean, oFormBean, true);
		return true;
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}

	/**
	 * 用于groovy脚本
	 * @return 函数名
	 */
	public String getFunctionName4Groove() {
		return "len";
	}
	
	@Override
	public String translateFormula(String formula, FormBean formBean) {
		// The whole formula text, such as {field}, fills the message placeholder.
		return ResourceUtil.getString("form.formula.len.validate.msg", formula);	    	
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so no where clause is built.
		return null;
	}
}
