package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公式函数中的 like 函数 <br>
 * 表单字段值包含指定值
 * <pre>
 * 模糊匹配，包含在其中，  like(标题,精细)
 * </pre>
 * not_like（FormFormulaFunctionNotLike）以 isNot 为真调用同名方法。
 */
public class FormFormulaFunctionLike extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "like";
	}

	@Override
	public String getI18nName() {
		return "包含";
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
		return getTypeString("conditionType_noFunction", "conditionType_sql", "conditionType_BizCheck");
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.CONDITIONFUNCTION;
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)
			throws BusinessException {
		FormulaFunctionUitl.checkComma(exp);
		return true;
	}

	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {
		String[] params = formula.split(",");
		return params[0] + " 需要包含 " + Strings.toHTML(params[1].trim());
	}

	/**
	 * 文档推送及SQL转换公式：field0001,'精细' -> field0001 like '%精细%'
	 */
	@Override
	public String procFormulaStrForSQL(String sql) {
		return procFormulaStrForSQL(sql, false);
	}

	public String procFormulaStrForSQL(String sql, boolean isNot) {
		if (Strings.isBlank(sql) || sql.indexOf(",") < 0) {
			return "";
		}
		String fieldName = sql.substring(0, sql.indexOf(",")).trim();
		String value = unquote(sql.substring(sql.indexOf(",") + 1).trim());
		return " " + fieldName + (isNot ? " not like " : " like ") + "'%" + value.replace("\\", "\\\\").replace("'", "''") + "%' ";
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		return procFormulaStrForWhereClauseSQL(isNeedTableName, formBean, relationFormBean, formulaFunctionBean, formulaVarMap, false);
	}

	/**
	 * 参照公式：第一个参数为字段，第二个参数为值（作为参数传入）或字段（两列比较）
	 */
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap, boolean isNot) {
		List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
		String fieldName = ((FormFormulaBean.FormulaDataFieldBean) list.get(1)).getValue();
		String column = super.getFieldOwnerTableName(isNeedTableName, formBean, fieldName) + fieldName;
		String op = isNot ? " not like " : " like ";
		List<Object> params = new ArrayList<Object>();
		String sql;
		FormFormulaBean.FormulaBaseBean valueBean = list.get(3);
		if (valueBean instanceof FormFormulaBean.FormulaDataFieldBean) {
			String valueField = ((FormFormulaBean.FormulaDataFieldBean) valueBean).getValue();
			sql = " " + column + op + "concat('%'," + super.getFieldOwnerTableName(isNeedTableName, formBean, valueField) + valueField + ",'%') ";
		} else {
			sql = " " + column + op + "? ";
			params.add("%" + unquote(((FormFormulaBean.FormulaValueBean) valueBean).getValue()) + "%");
		}
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		whereClause.setAllSqlClause(sql);
		whereClause.setQueryParams(params);
		return whereClause;
	}

	private static String unquote(String value) {
		if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
