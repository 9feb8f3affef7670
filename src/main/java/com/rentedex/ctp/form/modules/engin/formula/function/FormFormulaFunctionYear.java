/*
 * Registers the year formula function, which yields the year of a date argument as a number, and
 * turns it into SQL. Getters give the engine its id, i18n key, component, formula and condition
 * types, and validate delegates the argument check to FormulaFunctionUitl.validate4DatePart. Both
 * SQL paths end in FormulaFunctionUitl.getYearMonthDay with part 1. procFormulaStrForSQL wraps an
 * SQL expression that is already built, while procFormulaStrForWhereClauseSQL first resolves the
 * parsed argument into a variable literal, a table-qualified column or a plain value.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.List;
import java.util.Map;

/**
 * 用于提取某一日期值的年份部分
 */
public class FormFormulaFunctionYear extends FormFormulaBaseFunction{

	@Override
	public String getId() {
		return "year";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.year";
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public String getComponentType() {
		// Comma-separated list, so the function is offered in both formula and condition
		// components.
		return "componentType_formula,componentType_condition";
	}

	@Override
	public String getFormulaType() {
		return "formulaType_number";
	}

	@Override
	public String getConditionType() {
		return getTypeString("conditionType_all", "conditionType_noFunction", "conditionType_BizCheck",
				"conditionType_sql", "conditionType_formula_sub");
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}

	@Override
	public String procFormulaStrForSQL(String sql) {
		// 1 表示取年部分
		return FormulaFunctionUitl.getYearMonthDay(sql,1);
	}
	
	@Override
	public boolean validate(String exp, FormBean masterForm,
			FormBean slaveForm, String formulaComponentType, String formulaType)
			throws BusinessException {
		return FormulaFunctionUitl.validate4DatePart(exp,masterForm,slaveForm,"year 函数参数不是日期、日期时间型字段或者日期变量！");
	}
	
    @Override
    public String translateFormula(String formula, FormBean masterForm) throws BusinessException {
        // Wording used when the formula is shown as text; the suffix means "the year part of" the
        // given formula.
        return formula + " 的年部分值";
    }
    
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean mastForm, FormBean slaveForm, 
    		FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap){
    	// The argument is read from index 1, so a list with fewer than two entries throws
    	// IndexOutOfBoundsException.
    	List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
    	
    	// 处理第一个参数
    	FormFormulaBean.FormulaDataFieldBean paramBean;
    	String time = "", tableName = "";
    	// 第一个是字段
    	if (list.get(1) instanceof FormFormulaBean.FormulaDataFieldBean) {
    		paramBean = (FormFormulaBean.FormulaDataFieldBean) list.get(1);
    		time = paramBean.getValue();
    		// 看是不是日期变量
    		FormulaEnums.FormulaVar formulaVar = formulaVarMap.get(time);
    		if (formulaVar != null) {
    			time = formulaVar.getValue();
    			// Quoted so the variable's value enters the SQL as a string literal: value v
    			// becomes 'v'.
    			time = "'" + time + "'";
    		} else {
				tableName = super.getFieldOwnerTableName(isNeedTableName, mastForm, time);
				// Otherwise the column is prefixed with whatever getFieldOwnerTableName returns
				// for isNeedTableName and the master form.
				time = tableName + time;
    		}
    	} else {
    		// Any non-field argument is cast to FormulaValueBean and its value is used unchanged;
    		// other bean types throw ClassCastException.
    		FormFormulaBean.FormulaValueBean paramDateBean = (FormFormulaBean.FormulaValueBean) list.get(1);
    		time = paramDateBean.getValue();
    	}
    	
    	String sql = FormulaFunctionUitl.getYearMonthDay(time, 1);
    	FormQueryWhereClause ret = new FormQueryWhereClause();
		// The whole year expression becomes the clause's full SQL.
		ret.setAllSqlClause(sql);
		return ret;
    }
}
