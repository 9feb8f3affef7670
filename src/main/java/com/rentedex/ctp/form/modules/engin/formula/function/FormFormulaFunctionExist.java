/*
 * Declares the exist condition function for business-check and general conditions, which tests
 * sub-table fields and may not be nested. validate runs its checks in a fixed order and returns
 * the condition validation result. The expression is passed to Groovy as a quoted string, bulk
 * import uses the business-redirect validation, and translation builds a message from the first
 * field found. It has no where-clause SQL.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * exist判断是否存在，不支持嵌套函数
 */
public class FormFormulaFunctionExist extends FormFormulaBaseFunction {


	@Override
	public String getId() {
		return "exist";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.exist";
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
		return null;
	}

	@Override
	public String getConditionType() {
		return "conditionType_BizCheck,conditionType_all";
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.CONDITIONFUNCTION;
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)
			throws BusinessException {
		// Nesting and uniqueness of the exist call are checked first. Next, the fields must all
		// come from one repeating sub-table, with the three messages in the order the helper
		// expects. Only then is the condition itself validated.
		FormulaFunctionUitl.checkAllAndExsitNest(exp);
		FormulaFunctionUitl.checkExpIncludeUnique(exp, getId());
		String[] msg = new String[] { "exist 参数中不存在子表字段！", "exist 函数存在不是同一个子表的字段", "exist 函数不能存在非重复表字段!"};
		FormulaFunctionUitl.validateExpHasDifferentSubTableField(exp, formBean, oFormBean, false, true, msg);
		return FormulaValidate.validateCondition(exp, formBean, oFormBean, formulaType);
	}

	@Override
	public String procFormulaStrForGroovy(String formulaStr) {
		// Wraps the text in double quotes, so Groovy receives the expression as a string literal
		// rather than as code to evaluate.
		return "\"" + formulaStr + "\"";
	}

	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp, FormBean formBean) throws BusinessException {
		return FormulaValidate.validateFormula4BizRedirect(exp, formBean);
	}
	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {
		// When the expression names any field, the first one's display name fills the resource
		// message and the check-rule message is appended. Otherwise the base class translation is
		// used.
		List<FormFieldBean> fieldBeans = FormulaFunctionUitl.findFieldBeanFromExpression(formula, formBean, null);
		if (Strings.isNotEmpty(fieldBeans)){
			FormFieldBean formFieldBean = fieldBeans.get(0);
			return ResourceUtil.getString("form.formula.exsit.validate.msg",formFieldBean.getDisplay()) + FormulaValidate.getValidateErrorMSG4CheckRule(formula,formBean);
		}
		return super.translateFormula(formula, formBean);
	}
	/**
	 * 是否是子表字段，不支持默认值和计算公式使用
	 * 
	 * @return true: 是的
	 */
	@Override
    public boolean isSubFieldFunction() {
        return true;
    }

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, since this function has no SQL where clause.
		return null;
	}
}
