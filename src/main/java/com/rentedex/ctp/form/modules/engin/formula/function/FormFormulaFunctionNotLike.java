/*
 * Defines not_like as a negated variant of the like function. Both SQL paths call the inherited
 * overloads with a trailing true flag, so the matching logic stays in FormFormulaFunctionLike.
 * Only the display text and value substitution are specific to this class.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

/**
 * 公式函数中的 not_like 函数 <br>
 * 表单字段值不包含指定值
 * <pre>
 * 模糊匹配，不包含在其中，  not_like(标题,精细)
 * </pre>
 */
public class FormFormulaFunctionNotLike extends FormFormulaFunctionLike {
	
	@Override
	public String getId(){
		return "not_like";
	}
	
	@Override
	public String getI18nName() {
		return "不包含";
	}
	
	@Override
	public String procFormulaStrForSQL(String sql){
		return procFormulaStrForSQL(sql,true);
	}

	@Override
	public String translateFormula(String formula,FormBean formBean) {
		// Only the text before the first comma and the text between the first and second commas
		// are used. For "标题, 精细" the result is "标题 不能包含 精细", with the value HTML-escaped.
		String[] params = formula.split(",");
		String group2 = params[0];
	    String group3 = params[1].trim();
	    return group2 + " 不能包含 " + Strings.toHTML(group3);
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		return procFormulaStrForWhereClauseSQL(isNeedTableName, formBean, relationFormBean, formulaFunctionBean, formulaVarMap, true);
	}

	@Override
	public String replaceFieldWithValue(String formula, FormBean formBean, Map<String, Object> data) throws BusinessException{
		// The limit of 2 keeps any commas inside the value. Only the value part has field
		// references replaced from data; the field before the comma stays as written.
		String[] params = formula.split(",", 2);
		return params[0] + "," + ExpressionUtil.replaceFieldWithValue(params[1], formBean, data);
	}
}
