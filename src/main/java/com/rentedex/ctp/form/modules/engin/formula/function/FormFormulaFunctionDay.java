/*
 * Defines a numeric formula function with the id "day" that can be used in formula and condition
 * components. It checks that its argument is a date-type field or variable through a shared
 * helper, and builds SQL by passing an expression with selector 3 to
 * FormulaFunctionUitl.getYearMonthDay. For where clauses, the parameter at index 1 of the parsed
 * function bean is resolved first. A data field becomes either a known formula variable's value in
 * quotes or the field name prefixed by its owning table, while anything else is read as a literal
 * value bean.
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

public class FormFormulaFunctionDay extends FormFormulaBaseFunction {

    @Override
    public String getId() {
        return "day";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.day";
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
        // The five condition-type keys are joined by the inherited getTypeString into one string.
        return getTypeString("conditionType_all"
                , "conditionType_noFunction", "conditionType_BizCheck"
                , "conditionType_sql" , "conditionType_formula_sub");
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType() {
        return FormulaEnums.FunctionType.FORMULA_NUMBER;
    }

    @Override
    public String procFormulaStrForSQL(String sql) {
        return FormulaFunctionUitl.getYearMonthDay(sql, 3);
    }

    @Override
    public boolean validate(String exp , FormBean formBean , FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
        // The message is passed to the helper to report an argument that is not a date field, a
        // date-time field or a date variable.
        return FormulaFunctionUitl.validate4DatePart(exp , formBean , oFormBean, "day 函数参数不是日期、日期时间型字段或者日期变量！");
    }

    @Override
    public String translateFormula(String formula , FormBean formBean) throws BusinessException {
        // The suffix reads "'s day part value".
        return formula + " 的日期部分值";
    }

    @SuppressWarnings("unchecked")
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean , FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
                                                                Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
        List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
        // The list must hold at least two entries, or get(1) throws IndexOutOfBoundsException.
        boolean isFirstField = list.get(1) instanceof FormFormulaBean.FormulaDataFieldBean;
        String time = ""; //第1个参数
        if(isFirstField){
            FormFormulaBean.FormulaDataFieldBean paramBean = (FormFormulaBean.FormulaDataFieldBean)list.get(1);
            time = paramBean.getValue(); //第一个参数字段或变量
            FormulaEnums.FormulaVar formulaVar = formulaVarMap.get(time);
            // A variable's value is wrapped in single quotes so that SQL reads it as a string
            // literal.
            if(formulaVar!=null){
                time = formulaVar.getValue();
                time = "'"+time+"'";
            }else{
                //判断字段，应该绑定到哪张表上去
                String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, time);
                // The owner table name is concatenated directly before the field name, and no
                // separator is added here.
                time = masterTableName + time;
            }
        }else{
            // A parameter that is neither a field bean nor a value bean makes this cast throw
            // ClassCastException.
            FormFormulaBean.FormulaValueBean paramBean = (FormFormulaBean.FormulaValueBean)list.get(1);
            time = paramBean.getValue(); //第一个参数字段或变量
        }

    	String sql = FormulaFunctionUitl.getYearMonthDay(time, 3);
        FormQueryWhereClause whereClause = new FormQueryWhereClause();
        // The function's SQL expression becomes the whole clause.
        whereClause.setAllSqlClause(sql);
        return whereClause;
    }

}
