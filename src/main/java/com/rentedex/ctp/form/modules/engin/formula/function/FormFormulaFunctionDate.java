/*
 * Provides the date function, which yields the date part of a date-time value in formulas and
 * conditions. validate accepts only a date-time field as the argument. Both SQL paths build the
 * expression with FormulaFunctionUitl.getYearMonthDay, passing 5. The where-clause path first
 * resolves the argument: a field name found in the variable map becomes a bound "?" carrying the
 * variable's value, another field gets its owner table prefix, and a literal value is used as is.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaBaseBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaDataFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaFunctionBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaValueBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormFormulaFunctionDate  extends FormFormulaBaseFunction  {
	
	public String getId(){
		return "date";
	}
	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.date";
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
		return "formulaType_varchar";
	}
	@Override
	public String getConditionType() {
		return super.getTypeString( "conditionType_all","conditionType_noFunction" ,"conditionType_BizCheck", "conditionType_sql");
	}	
	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_DATE;
	}
	@Override
	public String procFormulaStrForSQL(String formulaStr) {
		// Uses the same helper and argument as the where-clause path, applied to the unmodified
		// formula text.
		return FormulaFunctionUitl.getYearMonthDay(formulaStr, 5);
	}
	@Override
	public boolean validate(String paramStr, FormBean newMasterFormBean,FormBean oldMasterFormBean , String formulaComponentType , String formulaType) throws BusinessException {
		
		//验证 date 函数参数必须为日期时间字段
		FormulaFunctionUitl.isDateTimeField(paramStr, newMasterFormBean,oldMasterFormBean , true, "date 函数参数不是日期时间型字段！");
		return true;
	}
	
	@Override
	public String translateFormula(String formulaStr , FormBean masterFormBean) throws BusinessException {
		// Builds the readable text by appending a fixed Chinese suffix meaning "the date part of"
		// to the formula text.
		return formulaStr +" 的日期部分";
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName , FormBean masterFormBean, FormBean relationFormBean,
			FormulaFunctionBean formulaFunctionBean, Map<String, FormulaVar> formulaVarMap) { 
		List<FormulaBaseBean> list = formulaFunctionBean.getList();
		// The function's only argument is read from index 1 of the bean list.
		boolean isFirstField = list.get(1) instanceof FormulaDataFieldBean;
		String time = "";
		List<Object> queryParams = new ArrayList<Object>();
		if(isFirstField) {
			FormulaDataFieldBean paramBean = (FormulaDataFieldBean)list.get(1);
			time = paramBean.getValue();
			// The lookup is keyed by the field name. On a hit, the value is bound as a parameter
			// instead of being referenced as a column.
			FormulaVar formulaVar = formulaVarMap.get(time);
			if(formulaVar!=null) {
				//time 对应表单变量时，取变量的值作为查询参数
				queryParams.add(formulaVar.getValue());
				time = "?";
			}else {
				// When there is no matching variable, the column is qualified with its owner table
				// name.
				String masterTableName = super.getFieldOwnerTableName( isNeedTableName,masterFormBean, time);
				time = masterTableName+time;
			}
		}else {
			FormulaValueBean paramBean = (FormulaValueBean)list.get(1);
			time = paramBean.getValue();
		}
		// queryParams holds one element only when a variable was bound; otherwise it is empty.
		String sql = FormulaFunctionUitl.getYearMonthDay(time, 5);
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		whereClause.setAllSqlClause(sql);
		whereClause.setQueryParams(queryParams);
		return whereClause;
	}
}
