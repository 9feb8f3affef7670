/*
 * Defines the month formula function for formulas and conditions. Both SQL paths hand a date
 * expression to FormulaFunctionUitl.getYearMonthDay with the same selector, 2.
 * procFormulaStrForSQL passes the raw SQL text. procFormulaStrForWhereClauseSQL first resolves the
 * parsed argument into a quoted system-variable value, a table-qualified column or a literal.
 * Validation and the readable translation reuse shared localized labels with the month field label
 * filled in.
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

import java.util.List;
import java.util.Map;

/**
 * 公式中的month函数
 * <pre>
 * 取出指定日期的月份，例如 month(开发日期) 返回为1到12的数字 
 * </pre>
 */
public class FormFormulaFunctionMonth extends FormFormulaBaseFunction{
	
	@Override
	public String getId() {
		return "month";
	}
	
	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.mouth";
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
		// Month is allowed in five condition kinds, unlike the single conditionType_all used by
		// the other functions shown. The base getTypeString joins them into one string.
		return getTypeString(new String[]{
				"conditionType_all",
				"conditionType_noFunction",
				"conditionType_BizCheck",
				"conditionType_sql",
				"conditionType_formula_sub"
		});
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}

	@Override
	public String procFormulaStrForSQL(String sql) {
		// 查找其中的日期字段，取月份部分
		sql = FormulaFunctionUitl.getYearMonthDay(sql, 2);
		return sql;
	}

	@Override
	public boolean validate(String exp, FormBean formBean,
			FormBean oFormBean, String formulaComponentType, String formulaType)
			throws BusinessException {
		// The localized error text gets the month label inserted and a leading space.
		// validate4DatePart decides whether the expression is acceptable.
		return FormulaFunctionUitl.validate4DatePart(exp, formBean, oFormBean, 
				" "+ResourceUtil.getString("form.formulafunction.validate.error.label",ResourceUtil.getString("form.base.field.realtion.map.month.label")));
	}
	
	@Override
	public String translateFormula(String formula,FormBean formBean) throws BusinessException {
		// The localized description, with the month label filled in, is appended after the formula
		// text itself.
		return formula + " "+ResourceUtil.getString("form.formulafunction.desc.label",ResourceUtil.getString("form.base.field.realtion.map.month.label"));
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// The argument is read from index 1, so the bean list must hold at least two entries;
		// element 0 is not used.
		List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
		boolean isFirstField = list.get(1) instanceof FormFormulaBean.FormulaDataFieldBean;
		String time = "";
		// A field argument may name either a form field or a system variable. Any other argument
		// is cast to FormulaValueBean and its value is used unchanged.
		if(isFirstField){
			FormFormulaBean.FormulaDataFieldBean paramBean = (FormFormulaBean.FormulaDataFieldBean)list.get(1);
			time = paramBean.getValue();
			//判断参数是否是系统变量
            FormulaEnums.FormulaVar e1 = formulaVarMap.get(time);
            //不为空说明是系统变量
            if(null!=e1){
            	// The system variable's resolved value is wrapped in single quotes, so it reaches
            	// SQL as a string literal rather than a column.
            	time = e1.getValue();
            	time = "'"+time+"'";
            }else{
            	// A real field gets the owner table prefix from the base class, which depends on
            	// isNeedTableName.
            	String masterTableName = super.getFieldOwnerTableName(isNeedTableName,formBean, time);
            	time = masterTableName + time;
            }
		}else{
			FormFormulaBean.FormulaValueBean paramBean = (FormFormulaBean.FormulaValueBean)list.get(1);
			time = paramBean.getValue();
		}
		String sql = FormulaFunctionUitl.getYearMonthDay(time, 2);
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		// The whole where clause is the date-part expression; nothing else is set on it.
		whereClause.setAllSqlClause(sql);
		return whereClause;
	}
}
